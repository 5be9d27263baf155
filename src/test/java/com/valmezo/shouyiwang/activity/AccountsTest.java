/*
 * Exercises the account screens through their real click handlers against the local AppServer. It
 * covers LoginActivity's local and server checks, SMS-code registration with its resend countdown,
 * the two-step password reset, the back prompt on that reset's second step, and logging out once
 * the server stops accepting the saved token. Each test starts from an emptied user table and a
 * null UserUtil.userInfo, and makes its own phone number with newPhone. It creates server accounts
 * and codes directly over HTTP through serverRegister and smsCode. click waits out the app's
 * double-click guard, and waitFor covers answers that arrive on other threads.
 */
package com.valmezo.shouyiwang.activity;

import static com.valmezo.netphone.NpTest.get;
import static com.valmezo.netphone.NpTest.post;
import static com.valmezo.netphone.NpTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.UserUtil;
import com.valmezo.shouyiwang.dao.UserDAOImpl;
import com.valmezo.shouyiwang.http.APIClient;
import com.valmezo.shouyiwang.http.BaseAsyncHttpResponseHandler;
import com.valmezo.shouyiwang.http.BaseRequest;
import com.valmezo.shouyiwang.http.response.LoginResponse;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import serverstandin.AppServer;

/** Login, register, reset password and forced logout against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
	@BeforeClass
	public static void startServer() {
		AppServer.start(8080);
	}

	/** Each test on a fresh install (the app's user database helper outlives a test). */
	@Before
	public void freshInstall() {
		// The stored row and the static userInfo are both cleared, so nothing from the previous
		// test is found on disk or in memory.
		UserDAOImpl.deleteUser();
		UserUtil.userInfo = null;
	}

	@Test
	public void loginOpensMainScreenOnAskedTab() throws Exception {
		String phone = newPhone();
		serverRegister(phone, "abc123");
		// Tab index 1 is passed in so the test can check that login hands the same index on to the
		// main screen.
		Intent in = new Intent().putExtra(MainFragmentActivity.TAB_INDICATOR_INDEX, 1);
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class, in).setup().get();
		type(a, R.id.number, phone);
		type(a, R.id.password, "abc-123"); // not letters or digits
		click(a, R.id.bt_login);
		// The toast is read right after the click without waiting, because the format check gives
		// it synchronously.
		assertEquals(a.getString(R.string.number_or_password_error), ShadowToast.getTextOfLatestToast());
		type(a, R.id.password, "abc124"); // refused by the server
		click(a, R.id.bt_login);
		// The server's refusal arrives asynchronously, so its toast is polled for; after it, no
		// user may have been stored.
		waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNobodyLoggedIn();

		type(a, R.id.password, "abc123");
		click(a, R.id.bt_login);
		// Success finishes the login screen, and the intent it started must target the main screen
		// with tab 1 carried over.
		waitFor(a::isFinishing);
		Intent main = shadowOf(a).getNextStartedActivity();
		assertEquals(MainFragmentActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(1, main.getIntExtra(MainFragmentActivity.TAB_INDICATOR_INDEX, -1));
		assertTrue(UserUtil.hasLogin());
		assertEquals(phone, UserDAOImpl.getUser().getPhone());
		// the login keys are set: the conversations tab stays (no LoginActivity)
		MainFragmentActivity.daoPre = null; // isLogined keeps the preferences of the first app it saw (an earlier test's)
		MainFragmentActivity m = Robolectric.buildActivity(MainFragmentActivity.class, main).setup().get();
		((ViewPager) m.findViewById(R.id.viewpager)).setCurrentItem(MainFragmentActivity.TAB_INDEX_MESSAGE);
		shadowOf(Looper.getMainLooper()).idle();
		// Every activity the main screen started, also after switching to the message tab, is
		// drained, and none of them may be the login screen.
		for (Intent i; (i = shadowOf(m).getNextStartedActivity()) != null;) {
			assertNotEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
		}
		// the call login that the main screen started is over: its answer reaches no later test
		waitFor(() -> com.valmezo.shouyiwang.NetPhoneApplication.p2pAgentMgr.canCall());
	}

	@Test
	public void registerWithSmsCode() throws Exception {
		String phone = newPhone();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.number, phone);
		type(login, R.id.password, "abc123");
		click(login, R.id.bt_register);
		// Sending the code is an HTTP round trip, so the next screen's intent is polled for;
		// RegisterSecondStepActivity is then built from it.
		Intent next = waitFor(() -> shadowOf(login).getNextStartedActivity());
		assertNobodyLoggedIn(); // the code is sent: leaving here leaves nobody logged in
		RegisterSecondStepActivity reg = Robolectric.buildActivity(RegisterSecondStepActivity.class, next).setup().get();
		Button resend = reg.findViewById(R.id.tv_count_time);
		// The countdown starts at 59 with the resend button disabled; 60 virtual seconds later the
		// button shows the reacquire text and can be clicked again.
		assertTrue(resend.getText().toString().contains("(59)"));
		assertFalse(resend.isClickable());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals(reg.getString(R.string.reacquire_code), resend.getText().toString());
		assertTrue(resend.isClickable());

		type(reg, R.id.code_et, "12345"); // 5 digits: the wait dialog closes again
		click(reg, R.id.btn_register_bk);
		assertEquals(reg.getString(R.string.verfy_code_least_6), ShadowToast.getTextOfLatestToast());
		// The wait dialog opened for the check must be closed again after the too-short code.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// The real code is read from the server's /stub/code endpoint for this phone and the
		// register type.
		type(reg, R.id.code_et, smsCode(phone, "register"));
		click(reg, R.id.btn_register_bk);
		waitFor(reg::isFinishing);
		assertEquals(MainFragmentActivity.class.getName(),
				shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
		assertTrue(UserUtil.hasLogin());
		assertEquals(phone, UserUtil.userInfo.getPhone());
	}

	@Test
	public void resetPasswordLogsInAgain() throws Exception {
		String phone = newPhone();
		serverRegister(phone, "abc123");
		ResetPasswordActivity first = Robolectric.buildActivity(ResetPasswordActivity.class,
				new Intent().putExtra(ResetPasswordActivity.IN_PARAMETER_NUMBER, "")).setup().get();
		// An 8-digit number fails the local format check and gives a toast.
		type(first, R.id.number, "12345678");
		click(first, R.id.find_password_btn);
		assertEquals(first.getString(R.string.illeage_input_number), ShadowToast.getTextOfLatestToast());
		type(first, R.id.number, phone);
		click(first, R.id.find_password_btn);
		// A registered number gets a forget-type code sent and moves to the second step.
		Intent next = waitFor(() -> shadowOf(first).getNextStartedActivity());

		ResetPasswordTwoStepActivity two = Robolectric.buildActivity(ResetPasswordTwoStepActivity.class, next).setup().get();
		type(two, R.id.et_verfy_code, smsCode(phone, "forget"));
		type(two, R.id.et_new_password, "xyz789");
		ConnectivityManager cm = (ConnectivityManager) two.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network info is kept so it can be put back after the offline attempt.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null); // offline: the code check fails and the wait dialog closes again
		click(two, R.id.btn_confirm);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		shadowOf(cm).setActiveNetworkInfo(online);
		click(two, R.id.btn_confirm);
		// Back online, the same code and new password succeed: the app logs in and opens the main
		// screen.
		Intent main = waitFor(() -> shadowOf(two).getNextStartedActivity());
		assertEquals(MainFragmentActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(UserUtil.hasLogin());
		assertEquals(phone, UserUtil.userInfo.getPhone());
		// The server now accepts xyz789 with answer code 0, so the password changed there and not
		// only locally.
		assertEquals(0, code(post("/syapi/SyUser/login", "phone", phone, "password", "xyz789")));
	}

	@Test
	public void backOnResetPasswordSecondStepAsksAndKeepsTheTyping() throws Exception {
		String phone = newPhone(); // as ResetPasswordActivity opens it once the code is sent
		ResetPasswordTwoStepActivity two = Robolectric.buildActivity(ResetPasswordTwoStepActivity.class,
				new Intent().putExtra(ResetPasswordTwoStepActivity.KEY_RESET_PASSWORD, phone)).setup().get();
		type(two, R.id.et_verfy_code, "123456");
		// Down and up are both sent, as a real back press would; idling then lets the prompt
		// dialog show.
		two.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		two.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(two.getString(R.string.reset_password_logoff_message),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString());
		assertFalse(two.isFinishing());
		// The activity stays open and the typed code is untouched.
		assertEquals("123456", ((EditText) two.findViewById(R.id.et_verfy_code)).getText().toString());
	}

	@Test
	public void answerMinus110LogsOutAndOpensLogin() throws Exception {
		String phone = newPhone();
		// The register answer has a login response's shape; its user is marked logged in and
		// saved, and becomes the app's session.
		LoginResponse re = new Gson().fromJson(serverRegister(phone, "abc123"), LoginResponse.class);
		UserUtil.userInfo = re.getData().getUserInfo();
		UserUtil.userInfo.setIslogin("1");
		UserUtil.saveUserInfo();
		// The test watches this screen for the LoginActivity start and for finishing once the
		// session is dropped.
		Activity shown = Robolectric.buildActivity(ResetPasswordActivity.class,
				new Intent().putExtra(ResetPasswordActivity.IN_PARAMETER_NUMBER, "")).setup().get();

		// A one-element array lets the anonymous handler set a flag that the lambdas below poll,
		// because captured locals must be effectively final.
		final boolean[] done = new boolean[1];
		BaseAsyncHttpResponseHandler handler = new BaseAsyncHttpResponseHandler() {
			@Override
			public void onFinish() {
				done[0] = true;
			}
		};
		APIClient.checkUpdate(new BaseRequest(), handler); // token still current: nothing happens
		waitFor(() -> done[0]);
		assertTrue(UserUtil.hasLogin());
		assertEquals(null, shadowOf(shown).getNextStartedActivity());

		post("/syapi/SyUser/login", "phone", phone, "password", "abc123"); // logged in elsewhere
		done[0] = false;
		APIClient.checkUpdate(new BaseRequest(), handler);
		waitFor(() -> done[0]);
		// The second check's answer logs the user out: hasLogin turns false, the saved access
		// token id is emptied, and the open screen starts LoginActivity and finishes.
		assertFalse(UserUtil.hasLogin());
		assertEquals("", com.valmezo.netphone.NetPhoneApplication.getPreference() // the login keys went with the user
				.getKeyValue(com.valmezo.netphone.preference.DaoPreference.PrefType.LOGIN_ACCESSTOKENID, ""));
		assertEquals(LoginActivity.class.getName(),
				shadowOf(shown).getNextStartedActivity().getComponent().getClassName());
		assertTrue(shown.isFinishing());
	}

	// ---- helpers ----

	/** No user: the 'me' tab's info row opens the login screen. */
	private static void assertNobodyLoggedIn() throws Exception {
		assertFalse(UserUtil.hasLogin());
		MainFragmentActivity m = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		// The setting row switches to the 'me' tab, whose info row is clicked below.
		m.findViewById(R.id.setting_layout).performClick();
		// Intents started while the main screen came up are drained, so the next read sees only
		// the info row's.
		while (shadowOf(m).getNextStartedActivity() != null) {
			// what the main screen's start opened
		}
		click(m, R.id.me_info_layout);
		assertEquals(LoginActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
	}

	private static String newPhone() {
		// The last nine decimal digits of the nanosecond clock, zero-padded after 13; a remainder
		// of 5, for example, gives 13000000005. The value changes between calls, so each test
		// registers a new account.
		return "13" + String.format("%09d", System.nanoTime() % 1000000000L);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Clicks as a user would: later than the app's double-click guard (800 ms, real time). */
	private static void click(Activity a, int id) throws InterruptedException {
		Thread.sleep(850);
		// The idle after the click runs whatever the click posted to the main looper, before the
		// caller checks toasts, dialogs or started activities.
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String serverRegister(String phone, String password) throws Exception {
		// The code must be requested first so /stub/code has one to return for this phone. The
		// register answer JSON is returned for callers that parse the user from it.
		post("/syapi/SyUser/sendCode", "phone", phone, "type", "register");
		return post("/syapi/SyUser/register", "phone", phone, "password", password, "type", "register",
				"verifycode", smsCode(phone, "register"));
	}

	private static String smsCode(String phone, String type) throws Exception {
		return get("/stub/code?phone=" + phone + "&type=" + type);
	}

	private static int code(String answer) {
		// Only the top-level code field is read, e.g. 0 for an accepted login; an answer without
		// it throws.
		return new Gson().fromJson(answer, com.google.gson.JsonObject.class).get("code").getAsInt();
	}
}
