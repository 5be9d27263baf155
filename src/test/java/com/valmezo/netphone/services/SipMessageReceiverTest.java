package com.valmezo.netphone.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.os.IBinder;
import android.os.Looper;

import cn.obvolor.authentication.server.AuthService;

import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.NpTest;
import com.valmezo.netphone.constant.BizConstant;
import com.valmezo.netphone.constant.ProviderConstant;
import com.valmezo.netphone.preference.DaoPreference.PrefType;
import com.valmezo.netphone.ui.activity.OtherAccount;
import com.valmezo.sip.constant.CallManageConstant;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * SipMessageReceiver as Android starts it: each action arrives as a broadcast from its sender (the app,
 * the call SDK or the message download) and does its job against the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class SipMessageReceiverTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * INIT_MSG_ACTION (the login's, sent here as the app's login would): logs in to the message server
	 * for each app, then DOWNLOAD_MSG_ACTION puts another user's message into the provider.
	 */
	@Test
	public void initLogsInToMessageServerAndDownloads() throws Exception {
		NpTest.loggedInUser("abc123");
		String me = pref(PrefType.LOGIN_NUBENUMBER);
		String sender = send(me, "{\"text\":\"你好\"}");

		app.sendBroadcast(new Intent(BizConstant.INIT_MSG_ACTION));

		String body = NpTest.waitFor(() -> notice(sender, "body"));
		assertEquals("你好", new JSONObject(body).getString("text"));
		assertEquals("1", pref(PrefType.LOGIN_MSG_SERVER));
		assertEquals("1", notice(sender, "isNews"));
	}

	/** A token the message server no longer knows: no login is kept and nothing is downloaded. */
	@Test
	public void staleTokenLeavesMessageServerLoggedOut() throws Exception {
		String phone = NpTest.loggedInUser("abc123");
		String me = pref(PrefType.LOGIN_NUBENUMBER);
		String sender = send(me, "{\"text\":\"你好\"}");
		loginElsewhere(phone, "abc123");

		app.sendBroadcast(new Intent(BizConstant.INIT_MSG_ACTION));

		Thread.sleep(1500); // the login thread's answer
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", pref(PrefType.LOGIN_MSG_SERVER));
		assertEquals(null, notice(sender, "body"));
	}

	/**
	 * RECEIVED_SHORT_MSG (the call SDK's, on a short message from the sender's device): the download
	 * stores the message, and its attachment is fetched through DOWNLOAD_FILE_ACTION and FileTaskManager.
	 */
	@Test
	public void shortMessageArrivalDownloadsMessageAndAttachment() throws Exception {
		NpTest.loggedInUser("abc123");
		OtherAccount.callLoggedIn();
		String me = pref(PrefType.LOGIN_NUBENUMBER);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		String url = upload("photo bytes");
		String sender = send(me, "{\"text\":\"图片\",\"remoteUrl\":\"" + url + "\"}");

		NpTest.get("/device/shortMsg?from=" + sender + "&to=" + me + "&text=1"); // the sender's device, to the user's

		String body = NpTest.waitFor(() -> "2".equals(notice(sender, "status")) ? notice(sender, "body") : null);
		File file = new File(new JSONObject(body).getString("filePath"));
		assertEquals("photo bytes", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
	}

	/** Not on wifi: the message is stored, its attachment is left for the user to fetch. */
	@Test
	public void attachmentWaitsOffWifi() throws Exception {
		NpTest.loggedInUser("abc123");
		String me = pref(PrefType.LOGIN_NUBENUMBER);
		String sender = send(me, "{\"text\":\"图片\",\"remoteUrl\":\"" + upload("photo bytes") + "\"}");

		app.sendBroadcast(new Intent(BizConstant.INIT_MSG_ACTION));

		NpTest.waitFor(() -> notice(sender, "body"));
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, notice(sender, "status"));
	}

	/** SIPEVENT_ACTION_HOUSE_KEEPING (the call SDK's, on a watching device's "SM3HK:" notify): an unread alarm is stored. */
	@Test
	public void houseKeepingMessageStoresAlarm() throws Exception {
		NpTest.loggedInUser("abc123");
		OtherAccount.callLoggedIn();
		StringBuilder photos = new StringBuilder(); // three photos: a notify of over 300 characters
		for (int i = 1; i <= 3; i++) {
			String url = NpTest.SERVER + "/np/files/alarm-70000001-20261217-10000" + i;
			photos.append(i > 1 ? "," : "").append("{\"thumbUrl\":\"" + url + "-t.jpg\",\"originalUrl\":\"" + url
					+ ".jpg\",\"takeTime\":\"10:0" + i + "\"}");
		}
		String info = "SM3HK:{\"type\":1,\"body\":[" + photos + "]}";
		assertTrue(info.length() > 300);
		NpTest.get("/device/notify?from=70000001&to=" + pref(PrefType.LOGIN_NUBENUMBER) + "&info="
				+ java.net.URLEncoder.encode(info, "UTF-8")); // the TV's device, to the user's

		String body = NpTest.waitFor(() -> query(ProviderConstant.NETPHONE_ALARM_URI, "sender", "70000001", "body"));
		org.json.JSONArray stored = new org.json.JSONArray(body);
		assertEquals(3, stored.length());
		assertEquals(NpTest.SERVER + "/np/files/alarm-70000001-20261217-100003.jpg", stored.getJSONObject(2).getString("originalUrl"));
		assertEquals("1", query(ProviderConstant.NETPHONE_ALARM_URI, "sender", "70000001", "isNews"));
	}

	/**
	 * FORCE_LOGIN_SIP_ACTION (the call SDK's, when its token is refused): the agent signs in again by
	 * itself through the sign-in service, and the account's current token lands in the prefs.
	 */
	@Test
	public void forcedLoginRefreshesTokenThroughSignInService() throws Exception {
		String phone = NpTest.loggedInUser("abc123");
		String old = pref(PrefType.LOGIN_ACCESSTOKENID);
		String current = loginElsewhere(phone, "abc123");
		signInService();

		app.sendBroadcast(new Intent(CallManageConstant.FORCE_LOGIN_SIP_ACTION));

		NpTest.waitFor(() -> !old.equals(pref(PrefType.LOGIN_ACCESSTOKENID)));
		assertEquals(current, pref(PrefType.LOGIN_ACCESSTOKENID));
	}

	/**
	 * The password was changed on another device, so the kept one is wrong at the sign-in service: no
	 * token is granted and the user is asked to log in again.
	 */
	@Test
	public void forcedLoginWithChangedPasswordAsksForNewLogin() throws Exception {
		String phone = NpTest.loggedInUser("abc123");
		NpTest.post("/syapi/SyUser/sendCode", "phone", phone, "type", "forget");
		NpTest.post("/syapi/SyUser/forgetPassword", "phone", phone, "password", "new456", "verifycode",
				NpTest.get("/stub/code?phone=" + phone + "&type=forget"));
		signInService();
		List<String> got = listen(BizConstant.TOKEN_INVALID_LOGIN_ACTION);

		app.sendBroadcast(new Intent(CallManageConstant.FORCE_LOGIN_SIP_ACTION));

		NpTest.waitFor(() -> !got.isEmpty());
	}

	/** TOKEN_INVALID (AsyncTasks', on a token-invalid answer): the user is asked to log in again. */
	@Test
	public void invalidTokenAsksForNewLogin() throws Exception {
		NpTest.loggedInUser("abc123");
		List<String> got = listen(BizConstant.TOKEN_INVALID_LOGIN_ACTION);

		app.sendBroadcast(new Intent(CallManageConstant.TOKEN_INVALID));

		NpTest.waitFor(() -> !got.isEmpty());
	}

	/** The sign-in service as Android binds it for the agent (Robolectric hands out its binder). */
	public static void signInService() {
		Application app = RuntimeEnvironment.getApplication();
		Intent bind = new Intent("android.intent.action.AuthenticationService").setPackage(app.getPackageName());
		IBinder binder = Robolectric.buildService(AuthService.class, bind).create().get().onBind(bind);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, AuthService.class),
				binder);
	}

	static List<String> listen(String action) {
		List<String> got = new ArrayList<>();
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent i) {
				got.add(i.getAction());
			}
		}, new IntentFilter(action));
		return got;
	}

	static String pref(PrefType key) {
		return NetPhoneApplication.getPreference().getKeyValue(key, "");
	}

	/** The account logs in on another device (the app's server hands out a new token): that token. */
	static String loginElsewhere(String phone, String password) throws Exception {
		String answer = NpTest.post("/syapi/SyUser/login", "phone", phone, "password", password);
		return new JSONObject(answer).getJSONObject("data").getJSONObject("userInfo").getString("userToken");
	}

	/** Another user sends body to the nube number through the message server: the sender's nube number. */
	private static String send(String to, String body) throws Exception {
		OtherAccount sender = new OtherAccount();
		sender.send(to, body);
		return sender.nube;
	}

	/** A file on the server stand-in: its URL. */
	private static String upload(String content) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(NpTest.SERVER + "/syapi/record/upload").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/octet-stream");
		c.getOutputStream().write(content.getBytes("UTF-8"));
		byte[] answer = c.getInputStream().readAllBytes();
		return new JSONObject(new String(answer, "UTF-8")).getJSONObject("data").getString("url");
	}

	private static String notice(String sender, String column) {
		return query(ProviderConstant.NETPHONE_NOTICE_URI, "sender", sender, column);
	}

	private static String query(android.net.Uri uri, String key, String value, String column) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, new String[] { column }, key + "=?",
				new String[] { value }, null);
		try {
			return c != null && c.moveToFirst() ? c.getString(0) : null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}
}
