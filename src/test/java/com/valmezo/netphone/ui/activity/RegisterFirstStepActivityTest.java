package com.valmezo.netphone.ui.activity;

import static com.valmezo.netphone.NpTest.get;
import static com.valmezo.netphone.NpTest.newPhone;
import static com.valmezo.netphone.NpTest.startServer;
import static com.valmezo.netphone.NpTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.constant.UrlConstant;
import com.valmezo.netphone.preference.DaoPreference.PrefType;
import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.UserUtil;
import com.valmezo.shouyiwang.activity.MainFragmentActivity;
import com.valmezo.shouyiwang.activity.RegisterSecondStepActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Registering from the netphone first step: addresses, a nube number, the passport's SMS code, the app's second step. */
@RunWith(RobolectricTestRunner.class)
public class RegisterFirstStepActivityTest {

	@Test
	public void registersWithTheNubeNumberHandedOut() throws Exception {
		startServer();
		RegisterFirstStepActivity a = Robolectric.buildActivity(RegisterFirstStepActivity.class).setup().get();
		TextView nubeTv = a.findViewById(R.id.tv_baiku_number);
		waitFor(() -> nubeTv.getText().toString().matches(".*\\d{4} \\d{4}"));
		assertTrue(UrlConstant.getCommUrl(PrefType.KEY_BAIKU_PASSPORT_URL).startsWith("http://server.example:8080/np/"));
		String nube = nubeTv.getText().toString().replaceAll("\\D", "");

		String phone = newPhone();
		((EditText) a.findViewById(R.id.input)).setText("1234"); // not a phone number
		((EditText) a.findViewById(R.id.et_password)).setText("abc123");
		click(a, R.id.register_first_next_btn);
		assertEquals(a.getString(R.string.number_error), ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.input)).setText(phone);
		click(a, R.id.register_first_next_btn);
		Intent next = waitFor(() -> shadowOf(a).getNextStartedActivity());
		assertEquals(RegisterSecondStepActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(nube, next.getStringExtra("login_nube_number"));
		assertEquals(phone, next.getStringExtra("login_phone_number"));
		assertEquals("abc123", next.getStringExtra("login_password"));

		RegisterSecondStepActivity two = Robolectric.buildActivity(RegisterSecondStepActivity.class, next).setup().get();
		String code = get("/stub/code?phone=" + phone + "&type=register");
		((EditText) two.findViewById(R.id.code_et)).setText(code.equals("000000") ? "111111" : "000000"); // a wrong code
		click(two, R.id.btn_register_bk);
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) two.findViewById(R.id.code_et)).setText(code);
		click(two, R.id.btn_register_bk);
		waitFor(two::isFinishing);
		assertEquals(MainFragmentActivity.class.getName(), shadowOf(two).getNextStartedActivity().getComponent().getClassName());
		assertEquals(nube, UserUtil.userInfo.getVideoNum());
		assertEquals(nube, NetPhoneApplication.getPreference().getKeyValue(PrefType.LOGIN_NUBENUMBER, ""));
		assertTrue(MainFragmentActivity.isLogined());
	}

	private static void click(android.app.Activity a, int id) throws Exception {
		Thread.sleep(850); // later than the app's double-click guard
		a.findViewById(id).performClick();
		waitFor(() -> true);
	}
}
