/*
 * Checks that TvSettingActivity's switches take their state from the server's record of the bound
 * device. A change is written to both the local DeviceDao row and the server, and a refused save
 * puts the switch back. served reads the server record from /stub/store, keyed first by the
 * account's LOGIN_NUBENUMBER and then by the device number.
 */
package com.valmezo.netphone.ui.activity.monitorTv;

import static com.valmezo.netphone.DeviceStub.loggedInWithTv;
import static com.valmezo.netphone.DeviceStub.newDevice;
import static com.valmezo.netphone.DeviceStub.stub;
import static com.valmezo.netphone.NpTest.get;
import static com.valmezo.netphone.NpTest.post;
import static com.valmezo.netphone.NpTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.dao.DeviceDao;
import com.valmezo.netphone.preference.DaoPreference.PrefType;
import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.view.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A device's switches: read from house keeping, saved there, and put back when the save is refused. */
@RunWith(RobolectricTestRunner.class)
public class TvSettingActivityTest {

	@Test
	public void switchesFollowAndSaveOnHouseKeeping() throws Exception {
				String device = newDevice();
		String phone = loggedInWithTv(device, "autoDetect", "0");
		// Only the server copy changes after the login, so the local row still holds 0; the switch
		// turning on shows the screen reads the server.
		stub("bindDevice", "phone", phone, "device", device, "autoDetect", "1"); // turned on at the TV
		DeviceDao dao = new DeviceDao(NetPhoneApplication.getContext());

		TvSettingActivity a = Robolectric.buildActivity(TvSettingActivity.class,
				new Intent().putExtra("device_nube_number", device)).setup().get();
		SwitchButton auto = a.findViewById(R.id.auto_monitor_sw);
		SwitchButton alerts = a.findViewById(R.id.receive_alert_sw);
		waitFor(auto::isChecked);
		// The fetched value is also written into the local row.
		assertEquals(1, dao.queryDeviceByNubeNum(device).getAutoDetect());
		assertTrue(alerts.isChecked());

		// Turning alerts off must set 0 both in the local row and on the server.
		alerts.performClick();
		waitFor(() -> a.getString(R.string.device_setting_save_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, dao.queryDeviceByNubeNum(device).getReceiveAlerts());
		assertEquals(0, served(device).get("receiveAlerts").getAsInt());

		post("/syapi/SyUser/login", "phone", phone, "password", "abc123"); // another device: this token is no longer current
		auto.performClick();
		waitFor(() -> a.getString(R.string.device_setting_save_fail).equals(ShadowToast.getTextOfLatestToast()));
		// After the refused save the switch is back on, neither copy drops to 0, and the screen
		// stays open.
		assertTrue(auto.isChecked());
		assertEquals(1, dao.queryDeviceByNubeNum(device).getAutoDetect());
		assertEquals(1, served(device).get("autoDetect").getAsInt());
		assertFalse(a.isFinishing());
	}

	/** The device as the stand-in keeps it for the account. */
	private static JsonObject served(String device) throws Exception {
		// A missing level makes getAsJsonObject return null, so the next call in the chain throws
		// NullPointerException.
		String nube = NetPhoneApplication.getPreference().getKeyValue(PrefType.LOGIN_NUBENUMBER, "");
		return JsonParser.parseString(get("/stub/store")).getAsJsonObject().getAsJsonObject("netphone")
				.getAsJsonObject("housekeeping").getAsJsonObject(nube).getAsJsonObject(device);
	}
}
