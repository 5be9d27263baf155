package com.valmezo.netphone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.valmezo.netphone.constant.UrlConstant;
import com.valmezo.netphone.preference.DaoPreference.PrefType;
import com.valmezo.biz.BizServices;
import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.StartApp;
import com.valmezo.shouyiwang.activity.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.Callable;

import serverstandin.AppServer;

/**
 * What the netphone tests share: the server stand-in, HTTP to it, waiting on the main looper, and a
 * user logged in the way the app does it with the servers' addresses fetched the way the app does it.
 */
public class NpTest {
	public static final String SERVER = "http://server.example:8080";
	/** An 8x8 PNG: a picture to pick. */
	public static final byte[] PNG = java.util.Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAYAAADED76LAAAAEklEQVR42mPojtL+jw8zjAwFAM5Vg8G/CSv/AAAAAElFTkSuQmCC");

	public static void startServer() {
		AppServer.start(8080);
	}

	/** Runs the main looper until the value is neither null nor false (30 s at most). */
	public static <T> T waitFor(Callable<T> value) throws Exception {
		for (int i = 0; i < 1500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T v = value.call();
			if (v != null && !Boolean.FALSE.equals(v)) {
				return v;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	/** POSTs the form kv (name, value, ...) to SERVER + path; the answer's text. */
	public static String post(String path, String... kv) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(SERVER + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		c.getOutputStream().write(form.toString().getBytes("UTF-8"));
		return read(c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream());
	}

	/** GETs SERVER + path; the answer's text. */
	public static String get(String path) throws Exception {
		return read(new URL(SERVER + path).openStream());
	}

	/** The stream's text, trimmed. */
	public static String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toString("UTF-8").trim();
	}

	/** A new user on the stand-in, logged in through the app's login as the app does it: its phone. */
	public static String loggedInUser(String password) throws Exception {
		startServer();
		String phone = newPhone();
		register(phone, password);
		login(phone, password);
		return phone;
	}

	public static String newPhone() {
		return "13" + String.format("%09d", System.nanoTime() % 1000000000L);
	}

	/** Registers an account on the app's server stand-in (SMS code, then register). */
	public static void register(String phone, String password) throws Exception {
		post("/syapi/SyUser/sendCode", "phone", phone, "type", "register");
		post("/syapi/SyUser/register", "phone", phone, "password", password, "type", "register", "verifycode",
				get("/stub/code?phone=" + phone + "&type=register"));
	}

	/**
	 * Starts the app from its launcher as a user would (a fresh install: the guide pages; then the next
	 * start: the main screen), the first start querying the servers' addresses: the main screen.
	 */
	public static Activity startApp() throws Exception {
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// screens earlier steps opened: what the launcher starts is followed from here
		}
		StartApp.launch();
		waitFor(() -> !UrlConstant.getCommUrl(PrefType.KEY_BAIKU_PASSPORT_URL).isEmpty());
		return StartApp.launch();
	}

	/**
	 * Logs in as a user would: the app started, then its LoginActivity, which sets the login keys and
	 * has the main screen start BizServices; Android's part (Robolectric only records startService)
	 * creates the service from the app's intent.
	 */
	public static void login(String phone, String password) throws Exception {
		startApp();
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.number)).setText(phone);
		((EditText) a.findViewById(R.id.password)).setText(password);
		Thread.sleep(850); // later than the app's double-click guard (800 ms, real time)
		a.findViewById(R.id.bt_login).performClick();
		waitFor(a::isFinishing);
		shadowOf(a).getNextStartedActivity(); // the main screen the login opened: later checks see only their own
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent service = waitFor(() -> {
			for (Intent i; (i = app.getNextStartedService()) != null;) {
				if (BizServices.class.getName().equals(i.getComponent().getClassName())) {
					return i;
				}
			}
			return null;
		});
		Robolectric.buildService(BizServices.class, service).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the main screen's delayed part of the login
		waitFor(com.valmezo.shouyiwang.NetPhoneApplication.ps::isReportPush); // the login's last request to the app's server
	}

	/** What the passport keeps of the logged-in user (getAllUserInfo with the login token). */
	public static org.json.JSONObject passportUser() throws Exception {
		return new org.json.JSONObject(post("/np/passport/passportService", "service", "getAllUserInfo", "accessToken",
				NetPhoneApplication.getPreference().getKeyValue(PrefType.LOGIN_ACCESSTOKENID, ""))).getJSONObject("userInfo");
	}
}
