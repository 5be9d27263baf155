package com.valmezo.netphone.services;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.galnefen.connectevent.sdk.GalnefenConnEvtJni;
import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.NpTest;
import com.valmezo.netphone.preference.DaoPreference.PrefType;
import com.valmezo.sip.constant.CallManageConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * SipMessageReceiver's SN_ACTION, in a JVM of its own: the call device stand-in lives as long as the
 * JVM, and the other tests' logins and logouts would leave it in their state.
 */
@RunWith(RobolectricTestRunner.class)
public class SipShortMessageTest {

	/** SN_ACTION: the short message goes through the call SDK to each number, which its device gets. */
	@Test
	public void shortMessageReachesEachNumber() throws Exception {
		NpTest.loggedInUser("abc123");
		String me = NetPhoneApplication.getPreference().getKeyValue(PrefType.LOGIN_NUBENUMBER, "");
		NpTest.waitFor(() -> GalnefenConnEvtJni.GetGalnefenConnStatus().contains("\"connStatus\":3"));
		Intent sn = new Intent(CallManageConstant.SN_ACTION);
		sn.putExtra("number", "50000001;50000002");
		sn.putExtra("content", "SM3OK:");
		RuntimeEnvironment.getApplication().sendBroadcast(sn);

		for (String vet : new String[] { "50000001", "50000002" }) {
			String events = NpTest.waitFor(() -> {
				String e = NpTest.get("/device/poll?videoNum=" + vet);
				return e.contains("shortMsg") ? e : null;
			});
			assertTrue(events, events.contains("\"sender\":\"" + me + "\"") && events.contains("\"message\":\"SM3OK:\""));
		}
	}
}
