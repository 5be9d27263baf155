/*
 * Registers a new account on an AppServer, logs push in for a given platform type, then uses the
 * server's /stub endpoints to push and to change doctor status. Two tests check that a
 * doctor-status push updates an open doctor list and detail screen, and that pushes stop being
 * delivered after logout. The third checks that a push raises a notification only when another
 * package's activity is on top. The server starts once for the class, and each test uses its own
 * phone number. Waits pair a short sleep with a main-looper drain.
 */
package com.valmezo.shouyiwang.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.valmezo.shouyiwang.NetPhoneApplication;
import com.valmezo.shouyiwang.UserUtil;
import com.valmezo.shouyiwang.model.UserInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Scanner;

import serverstandin.AppServer;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.HeaderViewListAdapter;

import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.activity.DoctoryDetailActivity;
import com.valmezo.shouyiwang.activity.MainFragmentActivity;
import com.valmezo.shouyiwang.adapter.DoctorsAdapter;
import com.valmezo.shouyiwang.data.DoctorsData;
import com.valmezo.shouyiwang.view.PullRefreshListView;

import org.robolectric.Robolectric;

/** Push on each platform: the token reaches /user/report, a server push reaches the open doctor list and detail;
 * with the app in the background a push also raises the notification that opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	@BeforeClass
	public static void server() {
		AppServer.start(8080);
	}

	@Test
	public void xinGePushRefreshesDoctors() throws Exception {
		pushReachesBroadcast("1", "13800000101");
	}

	@Test
	public void xiaoMiPushRefreshesDoctors() throws Exception {
		pushReachesBroadcast("2", "13800000102");
	}

	@Test
	public void backgroundPushRaisesNotification() throws Exception {
		loggedIn("2", "13800000103");
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// the app's screen is on top: the push stays a broadcast
		onTop(new ComponentName(app, MainFragmentActivity.class));
		http("/stub/push", "phone=13800000103&msgType=1");
		// Polls up to 100 rounds of at least 50 ms for the refresh broadcast.
		for (int i = 0; i < 100 && !broadcast(app, PushMessageUtil.ACTION_DOCTORS_REFRESH); i++) {
			idle();
		}
		assertTrue(broadcast(app, PushMessageUtil.ACTION_DOCTORS_REFRESH));
		// No notification is posted while the app is in front.
		assertEquals(0, shadowOf(nm).size());

		// the home screen is on top: the same push raises the notification, whose tap opens tab 1
		onTop(new ComponentName("com.android.launcher3", "com.android.launcher3.Launcher"));
		http("/stub/push", "phone=13800000103&msgType=1");
		for (int i = 0; i < 100 && shadowOf(nm).size() == 0; i++) {
			idle();
		}
		// The first posted notification carries the push payload as its text.
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("{\"msgType\":1}", shadowOf(n).getContentText().toString());
		// Sending the content intent records an activity start on the shadow application, which is
		// read next.
		n.contentIntent.send();
		Intent tap = shadowOf(app).getNextStartedActivity();
		assertEquals(MainFragmentActivity.class.getName(), tap.getComponent().getClassName());
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, tap).setup().get();
		// The tap's intent must bring up the main screen on tab index 1.
		assertEquals(1, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
		// Push is logged out so the next test starts without a push session.
		NetPhoneApplication.ps.autoLogout();
	}

	private static void onTop(ComponentName top) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = top;
		// Replaces the whole task list with this single task.
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
	}

	private static boolean broadcast(Application app, String action) {
		// Checks every broadcast sent so far in this test, not only the latest.
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				return true;
			}
		}
		return false;
	}

	private static void loggedIn(String platform, String phone) throws Exception {
		// The server is told which push platform to use before the account registers.
		http("/stub/platform", "platform=" + platform);
		http("/syapi/SyUser/sendCode", "phone=" + phone + "&type=register");
		String code = http("/stub/code?phone=" + phone, null);
		JsonObject data = new Gson().fromJson(http("/syapi/SyUser/register", "phone=" + phone + "&verifycode=" + code
				+ "&password=abc123"), JsonObject.class).getAsJsonObject("data").getAsJsonObject("userInfo");
		UserInfo user = new Gson().fromJson(data, UserInfo.class);
		user.setIslogin("1");
		UserUtil.setUserInfo(user);
		UserUtil.saveUserInfo();

		// The app is set to the same platform before autoLogin, so its token is reported for that
		// platform.
		PushManager.setPlatformType(platform);
		NetPhoneApplication.ps.autoLogin();
		// Waits up to 600 rounds for the token to reach the server.
		for (int i = 0; i < 600 && !NetPhoneApplication.ps.isReportPush(); i++) {
			idle();
		}
		assertTrue("token reported", NetPhoneApplication.ps.isReportPush());
	}

	private void pushReachesBroadcast(String platform, String phone) throws Exception {
		loggedIn(platform, phone);

		// the doctor list (tab 1) and a doctor's detail are open when the vet goes offline: the
		// server pushes "doctor offline" (7) and both show it
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class,
				new Intent().putExtra(MainFragmentActivity.TAB_INDICATOR_INDEX, 1)).setup().get();
		PullRefreshListView list = (PullRefreshListView) main.findViewById(R.id.prlv_doctors);
		DoctorsAdapter doctors = (DoctorsAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// The list loads from the server asynchronously. The first doctor is used once any have
		// arrived.
		for (int i = 0; i < 600 && doctors.getCount() == 0; i++) {
			idle();
		}
		DoctorsData vet = (DoctorsData) doctors.getItem(0);
		Activity detail = Robolectric.buildActivity(DoctoryDetailActivity.class,
				new Intent().putExtra("DOCTORYDETAIL_CONTENT", new Gson().toJson(vet))).setup().get();
		// One round lets the detail screen run its first posted work before its button is checked.
		idle();
		assertTrue(detail.findViewById(R.id.ll_videoconsult).isEnabled());
		try {
			// Status 0 makes the server push the offline message. The finally block sets status 1
			// back even when an assert fails.
			http("/stub/doctorStatus", "doctorId=" + vet.getDoctorId() + "&status=0");
			// Loops until the detail's consult button is disabled and the list's first doctor
			// shows status "0", or until 600 rounds pass.
			for (int i = 0; i < 600 && (detail.findViewById(R.id.ll_videoconsult).isEnabled()
					|| !"0".equals(((DoctorsData) doctors.getItem(0)).getStatus())); i++) {
				idle();
			}
			assertFalse(detail.findViewById(R.id.ll_videoconsult).isEnabled());
			assertEquals("0", ((DoctorsData) doctors.getItem(0)).getStatus());
		} finally {
			http("/stub/doctorStatus", "doctorId=" + vet.getDoctorId() + "&status=1");
		}

		NetPhoneApplication.ps.autoLogout(); // the token is dropped: the server has nowhere to push
		// Starts true so the loop runs. Pushing repeats until the server reports a push as not
		// delivered, which gives the logout up to 100 rounds to reach the server.
		boolean delivered = true;
		for (int i = 0; i < 100 && delivered; i++) {
			idle();
			delivered = http("/stub/push", "phone=" + phone + "&msgType=1").contains("\"delivered\":true");
		}
		assertFalse(delivered);
	}

	private static void idle() throws InterruptedException {
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String http(String path, String form) throws Exception {
		// A non-null form makes this a POST with that body; the \A delimiter makes next() return
		// the whole response.
		HttpURLConnection c = (HttpURLConnection) new URL("http://server.example:8080" + path).openConnection();
		if (form != null) {
			c.setDoOutput(true);
			OutputStream out = c.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
		}
		InputStream in = c.getInputStream();
		return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
	}
}
