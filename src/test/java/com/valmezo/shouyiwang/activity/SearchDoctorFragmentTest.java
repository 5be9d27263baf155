/*
 * Checks the doctor tab of MainFragmentActivity under Robolectric against AppServer. It waits for
 * DoctorsAdapter to fill and checks the rows it binds, then clicks one and checks the detail
 * screen's intent. Next it changes a doctor's status on the server and checks that each of two
 * broadcasts, and a pull on the list, loads the list again. The status changes are shared server
 * state, so the finally block sets doctor 1 back online.
 */
package com.valmezo.shouyiwang.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.adapter.DoctorsAdapter;
import com.valmezo.shouyiwang.data.DoctorsData;
import com.valmezo.shouyiwang.view.PullRefreshListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import serverstandin.AppServer;

/** The doctor list (main screen, tab 1) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SearchDoctorFragmentTest {

	/**
	 * Runs once before any test in the class, because the activity starts loading as soon as
	 * setup() creates it.
	 */
	@BeforeClass
	public static void startServer() {
		// The port must match the 8080 in doctorStatus's URL.
		AppServer.start(8080);
	}

	@Test
	public void listShowsTheDoctorsOpensOneAndReloads() throws Exception {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true); // as on a phone, where the list lays out in touch mode
		// Extra value 1 selects the doctor tab; setup() takes the activity through create, start
		// and resume, so the list exists before findViewById.
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class,
				new Intent().putExtra(MainFragmentActivity.TAB_INDICATOR_INDEX, 1)).setup().get();
		PullRefreshListView list = main.findViewById(R.id.prlv_doctors);
		// The list wraps its adapter in a HeaderViewListAdapter, so the DoctorsAdapter is reached
		// through getWrappedAdapter.
		DoctorsAdapter doctors = (DoctorsAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// The load is asynchronous, so waitFor idles the main looper until all four doctors from
		// the server are in the adapter.
		waitFor(() -> doctors.getCount() == 4);
		// Rows are found by doctor id rather than by position, so the order the server returns
		// does not matter.
		assertEquals("王建国", text(row(doctors, list, "1"), R.id.tv_name));
		assertEquals("在线", text(row(doctors, list, "1"), R.id.iv_state));
		assertEquals("离线", text(row(doctors, list, "4"), R.id.iv_state)); // doctors.json's offline vet

		Thread.sleep(850); // the app's double-click guard
		// The view comes from getView and is not on screen, so only a listener that getView
		// attached can start the detail screen.
		row(doctors, list, "4").performClick();
		// getNextStartedActivity removes the intent it returns, so a second call would not see the
		// same one.
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(DoctoryDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail screen gets the whole doctor as JSON; decoding it shows that doctor 4's data
		// was sent.
		assertEquals("赵明", new Gson().fromJson(detail.getStringExtra("DOCTORYDETAIL_CONTENT"), DoctorsData.class).getName());

		try { // each of the two broadcasts and pull to refresh loads the list again
			// The server's value changes before each trigger, so a check can only pass after a
			// fresh load.
			doctorStatus("1", "0");
			main.sendBroadcast(new Intent("action_galnefen_doctor_offline"));
			waitFor(() -> "离线".equals(text(row(doctors, list, "1"), R.id.iv_state)));
			doctorStatus("1", "1");
			main.sendBroadcast(new Intent("action_doctors_refresh"));
			waitFor(() -> "在线".equals(text(row(doctors, list, "1"), R.id.iv_state)));
			doctorStatus("1", "0");
			// One downTime t for all three events, with an 800-pixel drag down from y=0, passed
			// straight to the list's onTouchEvent.
			long t = SystemClock.uptimeMillis();
			list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
			list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 800, 0));
			list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 800, 0));
			waitFor(() -> "离线".equals(text(row(doctors, list, "1"), R.id.iv_state)));
		} finally {
			// Runs even if a wait times out, so later tests find doctor 1 online.
			doctorStatus("1", "1");
		}

		// a failed load shows DefaultView's error state in place of the list
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		main.sendBroadcast(new Intent("action_doctors_refresh"));
		// A single idle is used here, and the asserts assume the error state is set within that
		// one pass.
		shadowOf(Looper.getMainLooper()).idle();
		// The error view is a sibling of the list, so it is looked up from the list's parent.
		View state = ((View) list.getParent()).findViewById(R.id.def_view);
		assertEquals(View.VISIBLE, state.getVisibility());
		assertEquals(View.GONE, list.getVisibility());
		assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
	}

	/** The row DoctorsAdapter binds for the doctor with this id. */
	private static View row(DoctorsAdapter doctors, PullRefreshListView list, String doctorId) {
		for (int i = 0; i < doctors.getCount(); i++) {
			if (doctorId.equals(((DoctorsData) doctors.getItem(i)).getDoctorId())) {
				// A null convertView makes a fresh view each call, bound from the adapter's
				// current items, so no stale view is read.
				return doctors.getView(i, null, list);
			}
		}
		// An AssertionError thrown inside a waitFor callable is not caught there, so it fails the
		// test at once instead of being retried.
		throw new AssertionError("no doctor " + doctorId);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The server stand-in's vet goes offline ("0") or online ("1"). */
	private static void doctorStatus(String doctorId, String status) throws Exception {
		// setDoOutput makes this a POST, with a form-encoded body.
		HttpURLConnection c = (HttpURLConnection) new URL("http://server.example:8080/stub/doctorStatus").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("doctorId=" + doctorId + "&status=" + status).getBytes("UTF-8"));
		// getResponseCode sends the request and waits for the reply, so the status has changed on
		// the server before the next broadcast.
		assertEquals(200, c.getResponseCode());
		c.disconnect();
	}

	/** Runs the main looper until the value is true (30 s at most). */
	private static void waitFor(Callable<Boolean> done) throws Exception {
		// 1500 rounds of 20 ms give 30 s of sleep, plus the time spent idling the looper.
		for (int i = 0; i < 1500; i++) {
			// Runs every task posted to the main thread before each check, so the results of
			// background loads reach the adapter.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}
}
