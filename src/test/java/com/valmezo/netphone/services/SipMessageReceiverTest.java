package com.valmezo.netphone.services;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.valmezo.netphone.NpTest;
import com.valmezo.shouyiwang.UserUtil;
import com.valmezo.shouyiwang.communication.galnefen.AppP2PAgentManager;
import com.valmezo.shouyiwang.model.UserInfo;
import com.valmezo.sip.constant.CallManageConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * SipMessageReceiver as Android starts it: each action arrives as a broadcast from its sender (the app,
 * the call SDK or the message download) and does its job against the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class SipMessageReceiverTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** SN_ACTION: the short message goes through the call SDK to each number, which its device gets. */
	@Test
	public void shortMessageReachesEachNumber() throws Exception {
		NpTest.startServer();
		callLogin("60000001");
		Intent sn = new Intent(CallManageConstant.SN_ACTION);
		sn.putExtra("number", "50000001;50000002");
		sn.putExtra("content", "SM3OK:");
		app.sendBroadcast(sn);

		for (String vet : new String[] { "50000001", "50000002" }) {
			String events = NpTest.waitFor(() -> {
				String e = NpTest.get("/device/poll?videoNum=" + vet);
				return e.contains("shortMsg") ? e : null;
			});
			assertTrue(events, events.contains("\"sender\":\"60000001\"") && events.contains("\"message\":\"SM3OK:\""));
		}
	}

	/** The app's call login on the device stand-in, as the app does it for its logged-in user. */
	private static void callLogin(String videoNum) throws Exception {
		UserInfo user = new UserInfo();
		user.setUid("20001");
		user.setAppkey("syw-appkey");
		user.setVideoNum(videoNum);
		user.setName("张三");
		user.setPhone("13800000001");
		user.setIslogin("1");
		UserUtil.setUserInfo(user);
		AppP2PAgentManager.setCurUI(null);
		AppP2PAgentManager.setStatesLogin(1);
		AppP2PAgentManager mgr = new AppP2PAgentManager(RuntimeEnvironment.getApplication());
		mgr.autoLogin();
		NpTest.waitFor(mgr::canCall);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
