/*
 * Tests the screens of the 'me' tab under Robolectric against AppServer: the call switch, the
 * cache wipe, voice detection, feedback, about and update, and past cases. Before each test, logIn
 * registers and logs in a new account over HTTP and stores it in UserUtil. Most screens are
 * reached through fromMeTab, which opens the main screen, changes to the 'me' tab and clicks a row
 * with clickFor. Tests set up AppServer's data with post and read the results back from its /stub
 * endpoints.
 */
package com.valmezo.shouyiwang.activity;

import static com.valmezo.netphone.NpTest.post;
import static com.valmezo.netphone.NpTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.constant.BizConstant;
import com.valmezo.netphone.preference.DaoPreference.PrefType;
import com.valmezo.netphone.ui.activity.recorder.AudioDetectActivity;
import com.valmezo.netphone.ui.activity.recorder.AudioDetectHelper;
import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.UserUtil;
import com.valmezo.shouyiwang.constant.CommonConstant;
import com.valmezo.shouyiwang.http.response.LoginResponse;
import com.valmezo.shouyiwang.model.UserInfo;
import com.valmezo.shouyiwang.version.ZxeAPKDownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import serverstandin.AppServer;

/** Settings, voice detection, feedback, about and update, past cases, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Base URL of AppServer, whose port must match startServer's; helpers add the /stub and /syapi
	 * paths to it.
	 */
	private static final String SERVER = "http://server.example:8080";
	/**
	 * Set before each test by logIn; tests that act for the same account, such as a second login
	 * or a seeded case, use it.
	 */
	private String phone;

	@BeforeClass
	public static void startServer() {
		AppServer.start(8080);
	}

	/** A new account, logged in as LoginActivity leaves it. */
	@Before
	public void logIn() throws Exception {
		// "13" plus nanoTime mod 10^9, padded to nine digits, makes an 11-digit number; for
		// example, 123456789012 gives "13456789012", which differs on each run.
		phone = "13" + String.format("%09d", System.nanoTime() % 1000000000L);
		post("/syapi/SyUser/sendCode", "phone", phone, "type", "register");
		// The verification code the server issued is read back from /stub/code, then used to
		// register.
		String code = read(new URL(SERVER + "/stub/code?phone=" + phone + "&type=register").openStream());
		post("/syapi/SyUser/register", "phone", phone, "password", "abc123", "verifycode", code);
		// The login reply's data holds the UserInfo that the app keeps.
		UserInfo user = new Gson().fromJson(post("/syapi/SyUser/login", "phone", phone, "password", "abc123"),
				LoginResponse.class).getData().getUserInfo();
		// Stored through UserUtil.saveUserInfo, so screens built later in the test read this user.
		user.setIslogin("1");
		UserUtil.userInfo = user;
		UserUtil.saveUserInfo();
	}

	@After
	public void removeRecording() {
		// the app's path is relative (data/data/..., the files folder on a device): clear what the test left
		for (File f = new File(AudioDetectHelper.RECORD_FILE_SAVE_PATH); f != null; f = f.getParentFile()) {
			f.delete();
		}
	}

	@Test
	public void callSwitchIsStoredWhereTheCallCodeReadsIt() throws Exception {
		fromMeTab(R.id.tv_set, GalnefenSettingSetActivity.class).findViewById(R.id.net_switchBtn).performClick();
		// The default "0" means a key that was never written fails this assert.
		assertEquals("1", NetPhoneApplication.getPreference().getKeyValue(PrefType.KEY_ALLOWED_CALL_2G3G4G, "0"));
		// A new instance reads the stored value, which shows that the value was saved and not just
		// kept in the view.
		GalnefenSettingSetActivity again = Robolectric.buildActivity(GalnefenSettingSetActivity.class).setup().get();
		assertTrue(((com.valmezo.shouyiwang.view.SwitchButton) again.findViewById(R.id.net_switchBtn)).isChecked());
		again.findViewById(R.id.net_switchBtn).performClick();
		// The default is now "1", the opposite of what is expected, so again only a written "0"
		// passes.
		assertEquals("0", NetPhoneApplication.getPreference().getKeyValue(PrefType.KEY_ALLOWED_CALL_2G3G4G, "1"));
	}

	@Test
	public void cacheSizeIsShownAndWiped() throws Exception {
		File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.jpg");
		// 3 KB of zeros in the cache folder, so the shown size is counted in KB.
		Files.write(cached.toPath(), new byte[3 * 1024]);
		GalnefenSettingSetActivity set = fromMeTab(R.id.tv_set, GalnefenSettingSetActivity.class);
		// The size appears after an asynchronous count, so the test waits for the text to change.
		waitFor(() -> text(set, R.id.cache_size).endsWith("KB"));
		set.findViewById(R.id.wipe_cache_layout).performClick();
		// The latest dialog is the confirmation that the wipe row opened.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		waitFor(() -> !cached.exists());
		// Moves the looper clock 3 s ahead, so delayed posts such as the size refresh run.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
		// The exact text shown once the cache is empty.
		assertEquals("0 K", text(set, R.id.cache_size));
		// the 3 s also ran the main screen's network check, which logs the call SDK in: its events end here, not in the next test
		waitFor(() -> com.valmezo.shouyiwang.NetPhoneApplication.p2pAgentMgr.canCall());
	}

	@Test
	public void voiceDetectionRecordsPlaysBackAndUploads() throws Exception {
		// clickFor returns the intent it started; the detection screen is built from that intent
		// below.
		Intent open = clickFor(fromMeTab(R.id.tv_set, GalnefenSettingSetActivity.class), R.id.detect_layout);
		assertEquals(AudioDetectActivity.class.getName(), open.getComponent().getClassName());
		// the room: the microphone hears what the speaker played, 80 ms later
		ByteArrayOutputStream room = new ByteArrayOutputStream();
		// 8000 samples/s × 2 bytes × 80 ms / 1000 = 1280 bytes of silence first, so the microphone
		// hears each played byte 80 ms later.
		room.write(new byte[8000 * 2 * 80 / 1000]);
		// Every buffer the app writes to any AudioTrack is added to the end of room.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> room.write(data, 0, data.length));
		// A one-element array, so the anonymous class can move its read offset forward.
		int[] heard = { 0 };
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] buf, int off, int len, boolean blocking) {
				byte[] all = room.toByteArray();
				// A read works only while room holds at least heard[0] + len bytes; past that,
				// arraycopy throws.
				System.arraycopy(all, heard[0], buf, off, len);
				heard[0] += len;
				// Always reports the full length as read.
				return len;
			}
		});
		AudioDetectActivity detect = Robolectric.buildActivity(AudioDetectActivity.class, open).setup().get();
		clickFor(detect, R.id.start_voice_detect);
		// This section becomes visible when detection is finished.
		waitFor(() -> detect.findViewById(R.id.voice_detect_rl_3).getVisibility() == View.VISIBLE);
		// stored by the analysis thread right after it tells the screen
		assertEquals("80", waitFor(() -> NetPhoneApplication.getPreference().getKeyValue(PrefType.KEY_ECHO_TAIL, null)));
		waitFor(() -> "true".equals(NetPhoneApplication.getPreference().getKeyValue(PrefType.AUDIO_DETECT_UPLOAD_SUCCESS, "")));
		// Over 8000 bytes shows that a recording was saved at the app's path.
		long size = new File(AudioDetectHelper.RECORD_FILE_SAVE_PATH).length();
		assertTrue(size > 8000);
		// The last entry in the server's records list is this upload; its size equal to the local
		// file's length shows that the whole file was sent.
		JsonObject last = lastOf(store().getAsJsonArray("records"));
		assertEquals(UserUtil.userInfo.getUserId(), last.get("userId").getAsString());
		assertEquals(String.valueOf(size), last.get("size").getAsString());
		GalnefenSettingSetActivity set = Robolectric.buildActivity(GalnefenSettingSetActivity.class).setup().get();
		// Empty text means the screen reads the state as detected.
		assertEquals("", text(set, R.id.detect_state)); // detected: no "not detected" mark
	}

	@Test
	public void feedbackGoesToTheServerWithAppAndOsVersion() throws Exception {
		FeedbackActivity feedback = fromMeTab(R.id.tv_help_fb, FeedbackActivity.class);
		// With no text, the send button stays disabled.
		assertFalse(feedback.findViewById(R.id.right_btn).isEnabled()); // empty text: the hint, nothing to send
		assertEquals(feedback.getString(R.string.feedback_edit_hint), ((EditText) feedback.findViewById(R.id.suggest_edit)).getHint());
		((EditText) feedback.findViewById(R.id.suggest_edit)).setText("视频常常卡住");
		// On success the screen closes itself, which the next line waits for.
		clickFor(feedback, R.id.right_btn);
		waitFor(feedback::isFinishing);
		assertEquals(feedback.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
		JsonObject sent = lastOf(store().getAsJsonArray("feedback"));
		assertEquals("视频常常卡住", sent.get("content").getAsString());
		// The app and OS versions come from the app, not from the text the user typed.
		assertEquals("1.0", sent.get("appVersion").getAsString());
		assertTrue(sent.get("osVersion").getAsString().contains(" android os:"));
	}

	@Test
	public void feedbackWaitDialogClosesOnAFailedAnswer() throws Exception {
		// A new login on the server replaces the token the app got in logIn, so the feedback
		// request is refused.
		post("/syapi/SyUser/login", "phone", phone, "password", "abc123"); // the app's token is no longer current
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		((EditText) feedback.findViewById(R.id.suggest_edit)).setText("声音小");
		Thread.sleep(850); // later than the app's double-click guard
		// Unlike clickFor, no looper idle follows the click, so the wait dialog is checked before
		// queued main-thread work runs.
		feedback.findViewById(R.id.right_btn).performClick();
		Dialog wait = ShadowDialog.getLatestDialog(); // the wait dialog
		assertTrue(wait.isShowing());
		waitFor(() -> "账户已在其它设备登录".equals(ShadowToast.getTextOfLatestToast()));
		// The toast shows that the refusal was handled; the dialog must be closed by then.
		assertFalse(wait.isShowing());
	}

	@Test
	public void aboutShowsTheVersionAndOffersANewerOne() throws Exception {
		// The server reports version code 1, "1.0", not forced, so the check finds nothing newer.
		post("/stub/version", "serverVersionCode", "1", "version", "1.0", "isForce", "0");
		AboutChannelFoneActivity about = fromMeTab(R.id.tv_about_jmeeting, AboutChannelFoneActivity.class);
		assertEquals("V1.0", text(about, R.id.app_version));
		clickFor(about, R.id.ll_checkupdate);
		waitFor(() -> about.getString(R.string.text_version_cur_new).equals(ShadowToast.getTextOfLatestToast()));

		// A higher code, 2, with version 2.0; isForce is left out, and the cancel button below
		// shows the update is optional.
		post("/stub/version", "serverVersionCode", "2", "version", "2.0", "remark", "修复通话问题");
		clickFor(about, R.id.ll_checkupdate);
		Dialog offer = waitFor(ShadowDialog::getLatestDialog);
		assertTrue(((TextView) offer.findViewById(R.id.tv_message)).getText().toString().contains("2.0"));
		offer.findViewById(R.id.btn_cancel).performClick(); // an optional update can be skipped
		assertFalse(offer.isShowing());
	}

	@Test
	public void forcedUpdateCannotBeSkippedAndDownloadsOnWifi() throws Exception {
		// isForce "1" makes this version required.
		post("/stub/version", "serverVersionCode", "3", "version", "3.0", "isForce", "1");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi is connected, which is the case the test name covers.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		AboutChannelFoneActivity about = Robolectric.buildActivity(AboutChannelFoneActivity.class).setup().get();
		Dialog forced = waitFor(ShadowDialog::getLatestDialog); // shown on opening the screen
		// The dialog cannot be cancelled and shows no cancel button, so the update cannot be
		// skipped.
		assertFalse(shadowOf(forced).isCancelable());
		assertTrue(forced.findViewById(R.id.btn_cancel).getVisibility() != View.VISIBLE);
		forced.findViewById(R.id.btn_confirm).performClick();
		// Confirming starts the download service, with the URL made from the base,
		// /syapi/download/ and the apk name for version 3.0.
		Intent download = shadowOf(about).getNextStartedService();
		assertEquals(ZxeAPKDownloadService.class.getName(), download.getComponent().getClassName());
		assertEquals(SERVER + "/syapi/download/shouyiwang-3.0.apk", download.getStringExtra("url"));

		// Robolectric records started services without running them, so the test builds this one
		// and calls startCommand with flags 0 and startId 1.
		Robolectric.buildService(ZxeAPKDownloadService.class, download).create().startCommand(0, 1);
		File apk = new File(CommonConstant.downLoadUrl, "shouyiwang-3.0.apk");
		// The install screen is started from the application context, so it is read from the
		// application's shadow.
		Intent install = waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(android.net.Uri.fromFile(apk), install.getData());
		// ISO-8859-1 maps each byte to one char, so the binary apk can be searched for the zip
		// entry name.
		assertTrue(new String(Files.readAllBytes(apk.toPath()), "ISO-8859-1").contains("version.txt"));
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> BizConstant.APK_DOWNLOAD_SUCC.equals(i.getAction()))); // sent after the install screen opens
	}

	@Test
	public void pastCasesListRefreshAndOpenTheCasePage() throws Exception {
		// Seeds one case for this account, so the first load shows one row between the head and
		// the foot.
		post("/stub/case", "phone", phone, "doctorId", "1", "diagnosisResult", "猪瘟", "drugName", "疫苗", "drugCode", "Y1", "use", "肌注");
		PastCaseActivity cases = fromMeTab(R.id.tv_past_case, PastCaseActivity.class);
		ListView list = (ListView) cases.findViewById(R.id.past_case);
		waitFor(() -> list.getAdapter().getCount() == 3); // the refresh head, one case, the load-more foot
		// Added after the first load, so only a reload can show it.
		post("/stub/case", "phone", phone, "doctorId", "2", "diagnosisResult", "鸡新城疫", "drugName", "疫苗", "drugCode", "Y2", "use", "滴鼻");
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
		// A 1500-pixel drag down from the top, passed straight to the list's onTouchEvent.
		list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 1500, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 1500, 0));
		waitFor(() -> list.getAdapter().getCount() == 4); // pulled: reloaded

		// The check below expects position 2 to hold the case added second.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		Intent open = shadowOf(cases).getNextStartedActivity();
		PastCaseDetailActivity detail = Robolectric.buildActivity(PastCaseDetailActivity.class, open).setup().get();
		// The page the WebView last loaded is fetched directly, and its text is checked.
		String page = shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadedUrl();
		assertTrue(read(new URL(page).openStream()).contains("鸡新城疫"));
	}

	// ---- helpers ----

	private static JsonObject store() throws Exception {
		// AppServer's whole store as JSON, with arrays such as records and feedback.
		return JsonParser.parseString(read(new URL(SERVER + "/stub/store").openStream())).getAsJsonObject();
	}

	private static JsonObject lastOf(com.google.gson.JsonArray a) {
		// The last entry; on an empty array, get(-1) throws.
		JsonElement e = a.get(a.size() - 1);
		return e.getAsJsonObject();
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Copies the whole stream, closes it, then decodes the bytes as UTF-8.
		in.transferTo(out);
		in.close();
		return out.toString("UTF-8");
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Opens a row of the 'me' tab as the user does; the screen it starts. */
	private static <T extends Activity> T fromMeTab(int row, Class<T> screen) throws Exception {
		// No tab extra, so the screen opens on its default tab.
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		// Changes to the 'me' tab, whose rows are clicked next.
		main.findViewById(R.id.setting_layout).performClick();
		Intent open = clickFor(main, row);
		// Fails if the row started a screen other than the one expected.
		assertEquals(screen.getName(), open.getComponent().getClassName());
		return Robolectric.buildActivity(screen, open).setup().get();
	}

	/** Clicks later than the app's double-click guard (800 ms); the screen it started, or null. */
	private static Intent clickFor(Activity a, int id) throws Exception {
		// Sleeps every time, so each clickFor takes at least 850 ms.
		Thread.sleep(850);
		a.findViewById(id).performClick();
		// Runs the work the click posted, so a screen it starts is recorded before the next line
		// reads it.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(a).getNextStartedActivity();
	}
}
