package com.valmezo.netphone.ui.activity;

import static com.valmezo.netphone.NpTest.login;
import static com.valmezo.netphone.NpTest.newPhone;
import static com.valmezo.netphone.NpTest.register;
import static com.valmezo.netphone.NpTest.startServer;
import static com.valmezo.netphone.NpTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.valmezo.netphone.CallScreen;
import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.preference.DaoPreference.PrefType;
import com.valmezo.netphone.ui.activity.recorder.AudioDetectActivity;
import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.UserUtil;
import com.valmezo.shouyiwang.activity.MainFragmentActivity;
import com.valmezo.shouyiwang.communication.galnefen.OutCallUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The older settings screen: password change, audio detection, and logging off; during a call neither the log off nor the main screen's exit goes on. */
@RunWith(RobolectricTestRunner.class)
public class SettingSetActivityTest {

	@Test
	public void opensItsScreensAndLogsOff() throws Exception {
		startServer();
		String phone = newPhone();
		register(phone, "abc123");
		login(phone, "abc123");
		assertFalse(token().isEmpty());
		SettingSetActivity a = Robolectric.buildActivity(SettingSetActivity.class).setup().get();
		a.findViewById(R.id.lt_update_password).performClick();
		assertEquals(PasswordUpdateActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.lt_voice_test).performClick();
		assertEquals(AudioDetectActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		OtherAccount.callLoggedIn();
		OtherAccount b = new OtherAccount();
		DialpadFragment dial = DialpadFragmentTest.dialPad();
		DialpadFragmentTest.key(dial.getActivity(), b.nube);
		Thread.sleep(2100); // the call SDK refuses a call within 2 s of its last call (the login)
		dial.callAudio();
		CallScreen.connectsAndHangsUp(b.nube, () -> { // b answers
			backTwice(main);
			assertTrue(ShadowToast.showedToast(main.getString(R.string.on_calling_handup_first)));
			assertFalse(main.isFinishing());
			logOff(a);
			assertTrue(ShadowToast.showedToast(a.getString(R.string.login_off_tips)));
			assertFalse(token().isEmpty());
			assertTrue(UserUtil.hasLogin());
		});
		waitFor(() -> !OutCallUtil.isCalling()); // the device's end of the call taken

		backTwice(main);
		assertTrue(main.isFinishing());
		logOff(a);
		Intent next = waitFor(() -> shadowOf(a).getNextStartedActivity());
		assertEquals(MainFragmentActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("", token());
		// one account: the app is logged out too, as its 'me' tab shows
		MainFragmentActivity m = Robolectric.buildActivity(MainFragmentActivity.class, next).setup().get();
		m.findViewById(R.id.setting_layout).performClick();
		assertEquals(m.getString(R.string.setting_name_default), ((TextView) m.findViewById(R.id.tv_user_name)).getText().toString());
	}

	private static void backTwice(MainFragmentActivity main) {
		for (int i = 0; i < 2; i++) {
			main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		}
	}

	private static void logOff(SettingSetActivity a) {
		a.findViewById(R.id.setting_login_off).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
	}

	/** The login key the netphone screens read (MainFragmentActivity.isLogined caches the preferences of the first app it saw). */
	private static String token() {
		return NetPhoneApplication.getPreference().getKeyValue(PrefType.LOGIN_ACCESSTOKENID, "");
	}
}
