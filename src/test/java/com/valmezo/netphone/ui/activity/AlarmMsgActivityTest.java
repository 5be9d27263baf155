/*
 * Runs a TV's alarm flow from the device to the screens. DeviceStub makes a device and a user
 * logged in with it, the test server raises two alarms of two photos each, and a
 * MessageReceiveAsyncTask on the app's pool downloads them into AlarmMsgDao. The TV card, its menu
 * and AlarmMsgActivity are then built one after another from the intent each screen starts,
 * because Robolectric only records those starts. The test checks the unread badge, that opening
 * the list marks the alarms read, the photo viewer, a delete by long click, and 清空 clearing the
 * rest.
 */
package com.valmezo.netphone.ui.activity;

import static com.valmezo.netphone.DeviceStub.loggedInWithTv;
import static com.valmezo.netphone.DeviceStub.newDevice;
import static com.valmezo.netphone.DeviceStub.stub;
import static com.valmezo.netphone.NpTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valmezo.biz.work.MessageReceiveAsyncTask;
import com.valmezo.netphone.commom.ThreadPoolManger;
import com.valmezo.netphone.dao.AlarmMsgDao;
import com.valmezo.netphone.ui.activity.monitorTv.TvDeviceActivity;
import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.chat.ViewPhotosActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** A TV's alarms, raised on the stand-in and downloaded as messages: badge, list, photos, delete and, back from the photos, 清空. */
@RunWith(RobolectricTestRunner.class)
public class AlarmMsgActivityTest {

	@Test
	public void alarmArrivesShowsItsPhotosAndIsDeleted() throws Exception {
				String device = newDevice();
		String phone = loggedInWithTv(device, "autoDetect", "0");
		// Each call raises one alarm with two photos; that gives the badge of 2, the row's "1/2"
		// and the viewer's 2 pages.
		stub("raiseAlarm", "device", device, "photos", "2");
		stub("raiseAlarm", "device", device, "photos", "2");
		// Runs off the main thread; waitFor below turns the looper until both alarms are stored
		// unread.
		new MessageReceiveAsyncTask().executeOnExecutor(ThreadPoolManger.THREAD_POOL_EXECUTOR, "");
		AlarmMsgDao dao = new AlarmMsgDao(com.valmezo.netphone.NetPhoneApplication.getContext());
		waitFor(() -> dao.queryAlarmNumber(device) == 2);

		TvDeviceActivity card = Robolectric.buildActivity(TvDeviceActivity.class,
				new Intent().putExtra(TvDeviceActivity.DEVICE_NUBE_NUMBER, device)).setup().get();
		assertEquals("2", ((TextView) card.findViewById(R.id.galnefen_alert_info_number)).getText().toString());
		card.findViewById(R.id.galnefen_contact_more).performClick();
		// The menu is built from the intent the card's more button started.
		Activity menu = Robolectric.buildActivity(PopDialogActivity.class, shadowOf(card).getNextStartedActivity()).setup().get();
		clickText(menu, "报警信息");
		// auto-detect is off on this TV: the prompt, whose "later" still opens the alarms
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
		Intent open = shadowOf(card).getNextStartedActivity();
		assertEquals(AlarmMsgActivity.class.getName(), open.getComponent().getClassName());

		// The controller is kept so the screen can be paused and stopped for the viewer and then
		// restarted as if the user came back.
		ActivityController<AlarmMsgActivity> c = Robolectric.buildActivity(AlarmMsgActivity.class, open).setup();
		AlarmMsgActivity a = c.get();
		ListView list = a.findViewById(R.id.alert_list);
		waitFor(() -> list.getChildCount() == 2);
		// Showing the list marks the device's alarms read, so its unread count drops from 2 to 0.
		assertEquals(0, dao.queryAlarmNumber(device)); // read now
		View row = list.getChildAt(0);
		assertEquals("1/2", ((TextView) row.findViewById(R.id.photo_count)).getText().toString());
		row.findViewById(R.id.msg_field).performClick();
		Intent photos = shadowOf(a).getNextStartedActivity();
		c.pause().stop();
		ViewPhotosActivity viewer = Robolectric.buildActivity(ViewPhotosActivity.class, photos).setup().get();
		assertEquals(2, ((ViewPager) viewer.findViewById(R.id.viewpager)).getAdapter().getCount());
		c.restart().resume(); // back from the viewer

		row.findViewById(R.id.msg_field).performLongClick();
		// The delete entry is found on the long-click dialog by its string resource text.
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), a.getString(R.string.del_msg));
		waitFor(() -> list.getChildCount() == 1);
		a.findViewById(R.id.right_btn).performClick(); // 清空
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		waitFor(() -> a.findViewById(R.id.no_alarm).getVisibility() == View.VISIBLE);
		assertEquals(0, list.getAdapter().getCount());
		// Cleared on screen, in the adapter and in the database.
		assertTrue(dao.getAllAlertInfoByDeveiceNube(device).getCount() == 0);
	}

	private static void clickText(Activity a, String text) {
		clickText(a.getWindow().getDecorView(), text);
	}

	/**
	 * Clicks the first view showing the text; when no view shows it, found.get(0) throws and the
	 * test fails there.
	 */
	private static void clickText(View root, String text) {
		ArrayList<View> found = new ArrayList<>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}
}
