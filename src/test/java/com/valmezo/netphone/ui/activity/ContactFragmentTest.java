/*
 * Checks the contact list's pull to refresh. A user is logged in, a friend is stored on the server
 * for that account through the unified service, and ContactFragment is added to a plain
 * FragmentActivity. A pull with no active network must only show a toast. With the network back, a
 * pull syncs the friend in, its row is found by nube number, and clicking the row must start the
 * contact detail screen with that number.
 */
package com.valmezo.netphone.ui.activity;

import static com.valmezo.netphone.NpTest.loggedInUser;
import static com.valmezo.netphone.NpTest.post;
import static com.valmezo.netphone.NpTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.preference.DaoPreference.PrefType;
import com.valmezo.netphone.ui.activity.NubeContacts.GalnefenContactDetailActivity;
import com.valmezo.shouyiwang.R;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The contact list, hosted by a plain FragmentActivity: pull to refresh syncs the friends in. */
@RunWith(RobolectricTestRunner.class)
public class ContactFragmentTest {

	@Test
	public void pullToRefreshSyncsAFriendIntoTheList() throws Exception {
		loggedInUser("pw1111");
		OtherAccount b = new OtherAccount();
		// the friend this account has on the server (added from its other phone)
		String myToken = NetPhoneApplication.getPreference().getKeyValue(PrefType.LOGIN_ACCESSTOKENID, "");
		// params carries the contact list as a JSON string, holding one contact for b under the
		// name 老王.
		post("/np/unified", "service", "uploadContactsData", "accessToken", myToken, "params", new JSONObject().put(
				"contacts", new JSONArray().put(new JSONObject().put("contactId", "c-b").put("nubeNumber", b.nube)
						.put("nickname", "老王").put("headUrl", "").put("isMutualTrust", "1").put("isDeleted", "0"))).toString());
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ContactFragment()).commit();
		// The fragment transaction runs only when the looper does, so the list view is null until
		// waitFor has idled it in.
		ListView list = waitFor(() -> (ListView) host.findViewById(R.id.contact_listview));

		ConnectivityManager cm = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is saved so it can be put back after the offline pull.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		pull(list);
		assertEquals(host.getString(R.string.no_network_connect), ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(network);

		pull(list);
		// rowOf answers null until the synced row shows, so every round of waitFor moves the clock
		// another 600 ms and looks again.
		int row = waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // the list re-queries 500 ms after a change
			return rowOf(list, b.nube);
		});
		// A row built fresh from the adapter, with no recycled view, is the one whose name is
		// checked and then clicked.
		View v = list.getAdapter().getView(row, null, list);
		assertEquals("老王", ((TextView) v.findViewById(R.id.txt_contact_name)).getText().toString());
		Thread.sleep(850); // later than the app's double-click guard
		list.performItemClick(v, row, list.getAdapter().getItemId(row));
		Intent detail = shadowOf(host).getNextStartedActivity();
		assertEquals(GalnefenContactDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail screen gets the friend's nube number under the "nube_number" extra.
		assertEquals(b.nube, detail.getStringExtra("nube_number"));
	}

	/** The list position of the contact row showing this nube number, or null. */
	private static Integer rowOf(ListView list, String nube) {
		// Each row is built fresh from the adapter; rows without a phone field are skipped.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView phone = list.getAdapter().getView(i, null, list).findViewById(R.id.txt_phone);
			if (phone != null && nube.equals(phone.getText().toString())) {
				return i;
			}
		}
		return null;
	}

	/** A finger pulls the list down from its top and lets go. */
	private static void pull(ListView list) {
		// One gesture, all sharing down time t: down at y 10, a move 100 ms later to y 600, then
		// the finger lifts at t + 200, dragging 590 px downward at x 100.
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 600, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 600, 0));
	}
}
