/*
 * Exercises the maintenance screen against the local server that NpTest starts. The first test
 * launches the app and waits until the stored passport URL points at that server. It then taps the
 * title to reveal the hidden switch entry, which is refused for a non-http address. Next it points
 * the switch at a second local HttpServer that relays to the test server and counts hits, checking
 * that only the first of two later launches queries it. It ends with log upload and reset. The
 * second test waits for the debug-info window to show this account's number. The helpers nps and
 * click drain the main looper so that dialogs and toasts exist before anything is asserted.
 */
package com.valmezo.netphone.ui.activity;

import static com.valmezo.netphone.NpTest.startServer;
import static com.valmezo.netphone.NpTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.valmezo.netphone.NpTest;
import com.valmezo.netphone.constant.UrlConstant;
import com.valmezo.netphone.preference.DaoPreference.PrefType;
import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.StartApp;
import com.valmezo.shouyiwang.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

/** The app's start queries the address service; the maintenance menu: the hidden NPS switch (the address the next start queries), log upload, reset, the SDK's debug info. */
@RunWith(RobolectricTestRunner.class)
public class MijiActivityTest {

	@Test
	public void theStartQueriesTheAddressServiceTheMenuSwitchesItUploadsTheLogAndResets() throws Exception {
		startServer();
		StartApp.launch(); // a fresh install: its start stores the address service's answer
		// The answer arrives asynchronously, so this polls until the stored passport URL carries
		// the test server's prefix.
		waitFor(() -> UrlConstant.getCommUrl(PrefType.KEY_BAIKU_PASSPORT_URL).startsWith(NpTest.SERVER + "/np/"));
		MijiActivity a = Robolectric.buildActivity(MijiActivity.class).setup().get();
		ListView menu = a.findViewById(R.id.mijiview);
		// Positions count from this list: while the switch is hidden, item 4 is debug info (as in
		// the second test); once it is shown at 3, upload is 4 and reset is 6.
		assertEquals(6, menu.getAdapter().getCount()); // the NPS switch is hidden
		// Fifteen taps on the title, with a short pause before each, reveal the switch entry at
		// position 3.
		for (int i = 0; i < 15; i++) {
			Thread.sleep(2);
			a.findViewById(R.id.title_txt).performClick();
		}
		assertEquals("切换NPS环境", menu.getAdapter().getItem(3));

		nps(menu, "ftp://nps.example/nps"); // not http
		assertTrue(ShadowToast.showedToast(a.getString(R.string.butelconnect_nps_input_error)));
		AtomicInteger queries = new AtomicInteger();
		// Port 0 lets the system pick a free port, which is read back with getAddress().getPort()
		// when the address is typed in.
		HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0); // another address service
		// The request body is sent to the same path on the test server and its reply bytes are
		// returned unchanged, so the app gets a real answer while each hit is counted.
		other.createContext("/nps", x -> { // counts the queries, answers as the stand-in's
			queries.incrementAndGet();
			HttpURLConnection c = (HttpURLConnection) new URL(NpTest.SERVER + x.getRequestURI().getPath()).openConnection();
			c.setDoOutput(true);
			c.getOutputStream().write(x.getRequestBody().readAllBytes());
			byte[] answer = c.getInputStream().readAllBytes();
			x.sendResponseHeaders(200, answer.length);
			x.getResponseBody().write(answer);
			x.close();
		});
		other.start();
		nps(menu, "http://localhost:" + other.getAddress().getPort() + "/nps");
		StartApp.launch(); // the next start queries the new address
		// Both must hold: one counted query and a non-empty success time in preferences, which the
		// next launch finds within its interval.
		waitFor(() -> queries.get() == 1 && !successTime().isEmpty());
		StartApp.launch(); // within the interval: no query
		AsyncTask<Void, Void, Void> after = new AsyncTask<Void, Void, Void>() { // runs after any task that start began
			protected Void doInBackground(Void... none) {
				return null;
			}
		}.execute();
		// execute() queues on AsyncTask's serial executor, so this task finishes only after tasks
		// queued before it; had the second launch queried, the count below would be 2.
		waitFor(() -> after.getStatus() == AsyncTask.Status.FINISHED);
		assertEquals(1, queries.get());
		// Stops the relay at once, with no grace period.
		other.stop(0);

		click(menu, 4); // log upload (a dialog first when not on Wi-Fi)
		// The latest dialog may be the already dismissed switch dialog, so the confirm button is
		// pressed only when a dialog is actually showing.
		if (ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()) {
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		waitFor(() -> ShadowToast.showedToast("上传日志文件成功"));

		click(menu, 6); // reset
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.showedToast("恢复设置成功"));
		// The reset leaves the config entry read with key 4 empty.
		assertEquals("", SharedPreferencesUtils.getConfig(a, 4));
	}

	@Test
	public void showsTheDebugInfoTheCallSdkReports() throws Exception {
		NpTest.loggedInUser("abc123");
		OtherAccount.callLoggedIn();
		MijiActivity a = Robolectric.buildActivity(MijiActivity.class).setup().get();
		click(a.findViewById(R.id.mijiview), 4); // 显示调试信息 (the NPS switch hidden)
		// The info window is added to the window manager rather than to the activity's layout, so
		// the lambda scans the shadow window manager's views and yields null until one holding
		// info_textview appears.
		TextView info = waitFor(() -> ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews()
				.stream().map(v -> (TextView) v.findViewById(R.id.info_textview)).filter(v -> v != null).findFirst().orElse(null));
		waitFor(() -> info.getText().toString().contains(OtherAccount.myNube())); // the call device's state
	}

	private static String successTime() {
		// Empty when no query has succeeded yet.
		return com.valmezo.netphone.NetPhoneApplication.getPreference().getKeyValue(PrefType.KEY_GET_NPS_SUCCESS_TIME, "");
	}

	/**
	 * Position 3 is the switch only after the title taps have revealed it; idling after confirming
	 * lets the validation toast or the saved address take effect before returning.
	 */
	private static void nps(ListView menu, String address) {
		click(menu, 3);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.edtInput)).setText(address);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void click(ListView menu, int position) {
		// The adapter builds the row view, and the position doubles as the id; idling runs
		// whatever the click handler posted.
		menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
