/*
 * Checks that autoLogin for a stored logged-in user ends with canCall true and the app's call
 * number equal to the user's video number. The static UI and login-state fields are set before the
 * manager is built.
 */
package com.valmezo.shouyiwang.communication.galnefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valmezo.shouyiwang.NetPhoneApplication;
import com.valmezo.shouyiwang.UserUtil;
import com.valmezo.shouyiwang.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Call login through the real GalnefenConnEvtJni and the device stand-in (stubs/native).
 */
@RunWith(RobolectricTestRunner.class)
public class AppP2PAgentManagerTest {

	@Test
	public void autoLoginOfLoggedInUserReachesCanCall() throws Exception {
		UserInfo user = new UserInfo();
		user.setUid("20001");
		user.setAppkey("syw-appkey");
		user.setVideoNum("60000001");
		user.setName("张三");
		user.setPhone("13800000001");
		user.setIslogin("1");
		UserUtil.setUserInfo(user);
		AppP2PAgentManager.setCurUI(null);
		AppP2PAgentManager.setStatesLogin(1);
		AppP2PAgentManager mgr = new AppP2PAgentManager(RuntimeEnvironment.getApplication());

		mgr.autoLogin();
		// Up to 1500 rounds of 20 ms, about 30 s. Each round drains the main looper so that login
		// callbacks posted there can run.
		for (int i = 0; i < 1500 && !mgr.canCall(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}

		assertTrue(mgr.canCall());
		assertEquals("60000001", NetPhoneApplication.getNubeNum());
	}
}
