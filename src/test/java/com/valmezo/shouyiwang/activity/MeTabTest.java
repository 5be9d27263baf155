/*
 * Exercises the 'me' tab and its info screen against the local AppServer. Before each test, a new
 * account is registered and logged in the way LoginActivity stores it, and a GalnefenInfoActivity
 * is built and kept as a controller. Each edit goes through its edit screen or choice dialog;
 * reopened then logs in again and builds a new info screen, so the value shown there has to come
 * back from the server's stored user. Other tests cover which tab rows open what, a password
 * change, the gallery-clip-upload path for the avatar, a three-tap status dialog and logout.
 */
package com.valmezo.shouyiwang.activity;

import static com.valmezo.netphone.NpTest.SERVER;
import static com.valmezo.netphone.NpTest.get;
import static com.valmezo.netphone.NpTest.post;
import static com.valmezo.netphone.NpTest.read;
import static com.valmezo.netphone.NpTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.UserUtil;
import com.valmezo.shouyiwang.http.response.LoginResponse;
import com.valmezo.shouyiwang.model.UserInfo;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import serverstandin.AppServer;

/** The 'me' tab; each edit is stored by the server stand-in and shown again after a new login. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {
	/** A 64x48 picture: a PNG. */
	private static final byte[] PNG = java.util.Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAEAAAAAwCAIAAAAuKetIAAAAQ0lEQVR42u3PQQkAAAgEsItoHCMaywp+hcEKLNP1WgQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQErhamhcEP9lyw9AAAAABJRU5ErkJggg==");

	/**
	 * Set for each test in logIn, and used for the checks and the re-logins.
	 */
	private String phone;
	/**
	 * Kept as a controller rather than the activity so a test can pause and resume the same
	 * screen.
	 */
	private ActivityController<GalnefenInfoActivity> info;

	@BeforeClass
	public static void startServer() {
		AppServer.start(8080);
	}

	/** A new account, logged in as LoginActivity leaves it, and its info screen open. */
	@Before
	public void logIn() throws Exception {
		// 15 plus the last nine digits of the nanosecond clock, zero-padded, so each test gets a
		// new 11-digit number in practice.
		phone = "15" + String.format("%09d", System.nanoTime() % 1000000000L);
		post("/syapi/SyUser/sendCode", "phone", phone, "type", "register");
		post("/syapi/SyUser/register", "phone", phone, "password", "abc123", "verifycode", smsCode(phone));
		logInAgain("abc123");
		info = Robolectric.buildActivity(GalnefenInfoActivity.class).setup();
	}

	@Test
	public void settingTabOpensRowsOnlyWhenCurrentAndLoginWhenNeeded() throws Exception {
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		main.findViewById(R.id.setting_layout).performClick(); // the 'me' tab
		// The 'me' tab shows the phone number as the user name.
		assertEquals(phone, text(main, R.id.tv_user_name));
		assertEquals(GalnefenInfoActivity.class.getName(), clickFor(main, R.id.me_info_layout).getComponent().getClassName());

		// With ischange set, the past-case row starts LoginActivity with tab 3, so the login leads
		// back to that tab.
		UserUtil.userInfo.setIschange(true); // the password was changed: a new login first
		Intent login = clickFor(main, R.id.tv_past_case);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(3, login.getIntExtra(MainFragmentActivity.TAB_INDICATOR_INDEX, -1));

		// On another tab, the set row starts nothing, so clickFor returns null.
		main.findViewById(R.id.meeting_layout).performClick(); // another tab shows
		assertEquals(null, clickFor(main, R.id.tv_set));
	}

	@Test
	public void nicknameIsStoredAndShownAgain() throws Exception {
		Intent edit = clickFor(info.get(), R.id.nickname_layout);
		// Type 1 marks the nickname edit, and the current value passed in is the phone number.
		assertEquals(1, edit.getIntExtra("key_of_type", 0));
		assertEquals(phone, edit.getStringExtra("VALUE"));
		save(Robolectric.buildActivity(ModifyNickNameActivity.class, edit).setup().get(), "老李");
		// Pausing and resuming makes the open screen show the new nickname without being rebuilt.
		info.pause().resume();
		assertEquals("老李", text(info.get(), R.id.nickname));
		assertEquals("老李", text(reopened(), R.id.nickname));
	}

	@Test
	public void passwordChangeNeedsNewLogin() throws Exception {
		ModifyNickNameActivity edit = Robolectric.buildActivity(ModifyNickNameActivity.class,
				clickFor(info.get(), R.id.changepwd_layout)).setup().get();
		((EditText) edit.findViewById(R.id.galnefen_modify_edittext)).setText("abc123");
		((EditText) edit.findViewById(R.id.galnefen_modify_new_pwd)).setText("xyz789");
		((EditText) edit.findViewById(R.id.galnefen_modify_new_pwd_sure)).setText("xyz788");
		// Mismatched new passwords are refused with a toast and the screen stays open, so save can
		// reuse it.
		edit.findViewById(R.id.right_btn).performClick();
		assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
		// A null value leaves the old password typed above in place, and the one extra value fills
		// both new-password fields.
		save(edit, null, "xyz789");
		assertTrue(UserUtil.userInfo.isIschange());
		// On the server, the old password now fails with code -1 and the new one succeeds with 0.
		assertEquals(-1, code(post("/syapi/SyUser/login", "phone", phone, "password", "abc123")));
		assertEquals(0, code(post("/syapi/SyUser/login", "phone", phone, "password", "xyz789")));
	}

	@Test
	public void addressAndFarmNameAreStoredAndShownAgain() throws Exception {
		Intent address = clickFor(info.get(), R.id.address_layout);
		// Address and farm edits both use ModifyActivity, with types 5 and 4.
		assertEquals(5, address.getIntExtra("key_of_type", 0));
		save(Robolectric.buildActivity(ModifyActivity.class, address).setup().get(), "河南省郑州市");
		Intent farm = clickFor(info.get(), R.id.farm_layout);
		assertEquals(4, farm.getIntExtra("key_of_type", 0));
		save(Robolectric.buildActivity(ModifyActivity.class, farm).setup().get(), "李家养猪场");
		GalnefenInfoActivity again = reopened();
		assertEquals("河南省郑州市", text(again, R.id.address));
		assertEquals("李家养猪场", text(again, R.id.farm_name__tv));
	}

	@Test
	public void sexAndScaleAreStoredAndShownAgain() throws Exception {
		choose(R.id.sex_layout, R.id.btn_second); // 女
		// The choice is saved asynchronously, so the shown text is polled until it changes.
		waitFor(() -> "女".equals(text(info.get(), R.id.tv_sex)));
		choose(R.id.scale_layout, R.id.btn_third); // 201-300
		waitFor(() -> "201-300".equals(text(info.get(), R.id.scale_tv)));
		GalnefenInfoActivity again = reopened();
		assertEquals("女", text(again, R.id.tv_sex));
		assertEquals("201-300", text(again, R.id.scale_tv));
	}

	@Test
	public void avatarFromGalleryIsClippedUploadedAndShownAgain() throws Exception {
		// The picture is written to the app's cache folder so a file Uri can point at it.
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pig.png");
		Files.write(picture.toPath(), PNG);
		info.get().findViewById(R.id.me_info_layout).performClick();
		Thread.sleep(850); // later than the app's double-click guard
		// button2 of the picture dialog starts the gallery for a result, and its intent must be a
		// GET_CONTENT.
		ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
		ShadowActivity shadow = shadowOf(info.get());
		Intent gallery = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// Returning the file Uri as the gallery's result makes the info screen start the clip
		// screen with that file's path.
		shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

		Intent clip = shadow.getNextStartedActivityForResult().intent;
		assertEquals(picture.getAbsolutePath(), clip.getStringExtra("image_path_original"));
		ClipPictureActivity clipper = Robolectric.buildActivity(ClipPictureActivity.class, clip).setup().get();
		// Confirming the clip sets RESULT_OK and writes the cropped file to the path the intent
		// named.
		clipper.findViewById(R.id.lt_difine).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(clipper).getResultCode());
		assertTrue(new File(clip.getStringExtra("image_path_after_crop")).length() > 0);

		// The clip result starts the upload, and the logo URL is polled until it is no longer
		// empty.
		shadow.receiveResult(clip, Activity.RESULT_OK, null);
		String logo = waitFor(() -> UserUtil.userInfo.getLogo().isEmpty() ? null : UserUtil.userInfo.getLogo());
		// The URL points into the server's files path and downloads a non-empty body.
		assertTrue(logo.startsWith(SERVER + "/syapi/files/"));
		assertTrue(read(new URL(logo).openStream()).length() > 0);
		reopened();
		// After a new login, the server still hands back the same logo.
		assertEquals(logo, UserUtil.userInfo.getLogo());
	}

	@Test
	public void threeTapsOnMobileShowTheSdkStatus() throws Exception {
		assertEquals(phone, text(info.get(), R.id.mobile));
		// Three taps on the mobile row, 20 ms apart, open a dialog whose info text names the SDK.
		for (int i = 0; i < 3; i++) {
			Thread.sleep(20);
			info.get().findViewById(R.id.mobile_layout).performClick();
		}
		TextView status = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_info);
		assertTrue(status.getText().toString().contains("OpenFire SDK"));
	}

	@Test
	public void logoutLeavesTheAppLoggedOut() throws Exception {
		// The user is kept so its id and token can be tried against the server after logout.
		UserInfo before = UserUtil.userInfo;
		info.get().findViewById(R.id.exit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		waitFor(() -> info.get().isFinishing());
		// Logout finishes the info screen and starts the main screen on tab 3.
		Intent main = shadowOf(info.get()).getNextStartedActivity();
		assertEquals(MainFragmentActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(3, main.getIntExtra(MainFragmentActivity.TAB_INDICATOR_INDEX, -1));
		assertFalse(UserUtil.hasLogin());
		// the server took the logout: the token it had given is no longer accepted
		HttpURLConnection c = (HttpURLConnection) new URL(SERVER + "/syapi/SyUser/updateUserInfo").openConnection();
		c.setRequestProperty("userid", before.getUserId());
		c.setRequestProperty("userToken", before.getUserToken());
		c.setDoOutput(true);
		c.getOutputStream().write("name=x".getBytes("UTF-8"));
		// Reading the input stream sends the request; any non-zero code counts as refused.
		assertNotEquals(0, code(read(c.getInputStream())));
	}

	// ---- helpers ----

	/** Logs in as LoginActivity does (the server's user, islogin "1", saved). */
	private String logInAgain(String password) throws Exception {
		String answer = post("/syapi/SyUser/login", "phone", phone, "password", password);
		// The user object is taken from the login answer's data, marked logged in and saved, which
		// makes UserUtil.hasLogin true.
		UserInfo user = new Gson().fromJson(answer, LoginResponse.class).getData().getUserInfo();
		user.setIslogin("1");
		UserUtil.userInfo = user;
		UserUtil.saveUserInfo();
		return answer;
	}

	/** A new login, then the info screen opened again. */
	private GalnefenInfoActivity reopened() throws Exception {
		logInAgain("abc123");
		// A new activity reads the freshly saved user, so its texts show what the server stored.
		return Robolectric.buildActivity(GalnefenInfoActivity.class).setup().get();
	}

	/** Types into an edit screen, saves, and waits for it to close. */
	private static void save(Activity edit, String value, String... newPassword) throws Exception {
		// A null value keeps the first field's current text, which the password test needs for the
		// old password.
		if (value != null) {
			((EditText) edit.findViewById(R.id.galnefen_modify_edittext)).setText(value);
		}
		// Each given password fills both the new and the confirm field; with none given, only the
		// first field is used.
		for (String p : newPassword) {
			((EditText) edit.findViewById(R.id.galnefen_modify_new_pwd)).setText(p);
			((EditText) edit.findViewById(R.id.galnefen_modify_new_pwd_sure)).setText(p);
		}
		edit.findViewById(R.id.right_btn).performClick();
		// Saving talks to the server, so the wait ends only once the screen has finished.
		waitFor(edit::isFinishing);
	}

	private void choose(int row, int button) {
		// The row opens a choice dialog, and pressing the chosen button in the latest dialog saves
		// that value.
		info.get().findViewById(row).performClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		menu.findViewById(button).performClick();
	}

	/** Clicks later than the app's double-click guard (800 ms, real time); the screen it started, or null. */
	private static Intent clickFor(Activity a, int id) throws Exception {
		// Sleeps in real time before the click, then idles so a started activity is recorded
		// before it is read.
		Thread.sleep(850);
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(a).getNextStartedActivity();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String smsCode(String phone) throws Exception {
		return get("/stub/code?phone=" + phone + "&type=register");
	}

	private static int code(String answer) {
		// Reads the top-level code, e.g. 0 for success and -1 for the refused login checked above.
		return new Gson().fromJson(answer, JsonObject.class).get("code").getAsInt();
	}
}
