/*
 * Opens TvDeviceActivity for a new device that DeviceStub binds to a logged-in account. One test
 * types the four-digit PIN for a monitor call and lets CallScreen watch the call connect and hang
 * up. The other unbinds the device through the more menu and its confirm dialog, then checks the
 * device row is gone from DeviceDao. The monitor test first ends any earlier call login and waits
 * out the call SDK's spacing twice, so it does not depend on the tests that ran before it.
 */
package com.valmezo.netphone.ui.activity.monitorTv;

import static com.valmezo.netphone.DeviceStub.loggedInWithTv;
import static com.valmezo.netphone.DeviceStub.newDevice;
import static com.valmezo.netphone.NpTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.valmezo.netphone.CallScreen;
import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.dao.DeviceDao;
import com.valmezo.netphone.preference.DaoPreference.PrefType;
import com.valmezo.netphone.ui.activity.PopDialogActivity;
import com.valmezo.shouyiwang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** A bound TV's card: the monitor call behind the PIN, and unbinding on house keeping. */
@RunWith(RobolectricTestRunner.class)
public class TvDeviceActivityTest {

	private static TvDeviceActivity open(String device) {
		// setup() runs the activity's lifecycle, so its views exist once this returns; the device
		// number is passed in the DEVICE_NUBE_NUMBER extra.
		return Robolectric.buildActivity(TvDeviceActivity.class,
				new Intent().putExtra(TvDeviceActivity.DEVICE_NUBE_NUMBER, device)).setup().get();
	}

	@Test
	public void monitorCallTakesTheFourDigitPin() throws Exception {
		Thread.sleep(2100); // the call SDK takes a call only 2 s after the last
		// The order matters: wait out the spacing, log the call agent out, wait until it can no
		// longer call, then wait again before the new login made by loggedInWithTv.
		com.valmezo.shouyiwang.NetPhoneApplication.p2pAgentMgr.autoLogOut(); // an earlier test's call login ends
		waitFor(() -> !com.valmezo.shouyiwang.NetPhoneApplication.p2pAgentMgr.canCall());
		Thread.sleep(2100);
				String device = newDevice();
		// The extra pair passes houseKeeping as 1 to the device setup.
		String phone = loggedInWithTv(device, "houseKeeping", "1");
		// the app's login (LoginActivity) logged the call device in too
		waitFor(() -> "true".equals(NetPhoneApplication.getPreference().getKeyValue(PrefType.KEY_FOR_SIP_REG_OK, "")));
		Context app = RuntimeEnvironment.getApplication();
		// The active network is set to connected Wi-Fi before the activity opens, so the screen
		// finds a network when it checks for one.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
						true, NetworkInfo.State.CONNECTED));

		TvDeviceActivity a = open(device);
		assertEquals(device, ((TextView) a.findViewById(R.id.galnefen_contact_nubenumber)).getText().toString());
		a.findViewById(R.id.galnefen_house_keeping_btn).performClick();
		Dialog pin = ShadowDialog.getLatestDialog();
		((EditText) pin.findViewById(R.id.x1_psd_1)).setText("1");
		((EditText) pin.findViewById(R.id.x1_psd_2)).setText("2");
		// With only two of the four fields filled, the confirm is refused with the
		// secrecy_alert_tip toast and the dialog stays open.
		pin.findViewById(R.id.btn_confirm).performClick(); // two digits only
		assertEquals(a.getString(R.string.secrecy_alert_tip), ShadowToast.getTextOfLatestToast());
		assertTrue(pin.isShowing());

		((EditText) pin.findViewById(R.id.x1_psd_3)).setText("3");
		((EditText) pin.findViewById(R.id.x1_psd_4)).setText("4"); // the fourth digit sends it
		// No confirm click follows; connectsAndHangsUp returns after the call ends, and only then
		// is the PIN dialog checked as dismissed.
		CallScreen.connectsAndHangsUp(device); // the TV answers the monitor call
		assertTrue(!pin.isShowing());
	}

	@Test
	public void unbindsOnHouseKeeping() throws Exception {
				String device = newDevice();
		String phone = loggedInWithTv(device);
		TvDeviceActivity a = open(device);

		a.findViewById(R.id.galnefen_contact_more).performClick();
		// The more button starts PopDialogActivity rather than showing a popup, so the menu is
		// reached by building that activity from the started intent.
		Intent menu = shadowOf(a).getNextStartedActivity();
		PopDialogActivity pop = Robolectric.buildActivity(PopDialogActivity.class, menu).setup().get();
		clickText(pop, "解除关联");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		// The card finishes once the unbind is done, and only then is the local device row checked
		// as deleted.
		waitFor(a::isFinishing);
		assertNull(new DeviceDao(a).queryDeviceByNubeNum(device));
		assertEquals("取消关联成功", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Searches the whole decor view for views whose text matches and clicks the first one; if
	 * nothing matches, get(0) throws IndexOutOfBoundsException.
	 */
	private static void clickText(android.app.Activity a, String text) {
		java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
		a.getWindow().getDecorView().findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}
}
