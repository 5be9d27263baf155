package com.valmezo.netphone.ui.activity;

import static com.valmezo.netphone.NpTest.loggedInUser;
import static com.valmezo.netphone.NpTest.post;
import static com.valmezo.netphone.NpTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.preference.DaoPreference.PrefType;
import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.utils.MD5;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The netphone password change on the passport: the app's own login then takes the new password. */
@RunWith(RobolectricTestRunner.class)
public class PasswordUpdateActivityTest {

	@Test
	public void changesThePasswordOfTheAppsAccount() throws Exception {
		String phone = loggedInUser("abc123");
		PasswordUpdateActivity a = Robolectric.buildActivity(PasswordUpdateActivity.class).setup().get();
		submit(a, "abc123", "xyz789", "xyz788");
		assertEquals(a.getString(R.string.password_not_same), ShadowToast.getTextOfLatestToast());
		submit(a, "abc999", "xyz789", "xyz789");
		waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		submit(a, "abc123", "xyz789", "xyz789");
		waitFor(a::isFinishing);
		assertEquals(MD5.getMd5("xyz789"), NetPhoneApplication.getPreference().getKeyValue(PrefType.LOGIN_PASSWORD, ""));
		assertTrue(post("/syapi/SyUser/login", "phone", phone, "password", "xyz789").contains("\"code\":0"));
	}

	private static void submit(Activity a, String old, String password, String again) throws Exception {
		((EditText) a.findViewById(R.id.et_old_password)).setText(old);
		((EditText) a.findViewById(R.id.et_new_password)).setText(password);
		((EditText) a.findViewById(R.id.et_confirm_password)).setText(again);
		Thread.sleep(850); // later than the app's double-click guard
		a.findViewById(R.id.btn_update_password).performClick();
		waitFor(() -> true);
	}
}
