package com.valmezo.netphone.ui.activity;

import static com.valmezo.netphone.NpTest.post;
import static com.valmezo.netphone.NpTest.waitFor;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;

import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.NpTest;
import com.valmezo.netphone.constant.ProviderConstant;
import com.valmezo.netphone.preference.DaoPreference.PrefType;
import com.valmezo.shouyiwang.communication.galnefen.AppP2PAgentManager;
import com.valmezo.shouyiwang.utils.BroadCastUtils;
import com.valmezo.shouyiwang.utils.MD5;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The contacts tests' second account (another phone, over HTTP) and the app's own side of a sync. */
public class OtherAccount {
	public final String phone, nube, token;

	/** A second account on the stand-in, logged in on the passport as another phone would. */
	public OtherAccount() throws Exception {
		phone = NpTest.newPhone();
		NpTest.register(phone, "pw2222");
		JSONObject user = new JSONObject(post("/np/passport", "service", "authorize", "params",
				new JSONObject().put("account", phone).put("password", MD5.getMd5("pw2222")).toString()))
				.getJSONObject("user");
		nube = user.getString("nubeNumber");
		token = user.getString("accessToken");
	}

	/** This account adds (or, deleted, drops) a friend: an upload of one contact. */
	public void upload(String contactId, String friendNube, int isDeleted) throws Exception {
		JSONObject c = new JSONObject().put("contactId", contactId).put("nubeNumber", friendNube)
				.put("isMutualTrust", "1").put("isDeleted", String.valueOf(isDeleted));
		call("uploadContactsData", new JSONObject().put("contacts", new JSONArray().put(c)));
	}

	/** This account's download: {"contacts":[...], "newFriends":[...]}. */
	public JSONObject download() throws Exception {
		return new JSONObject(call("downloadContactsData",
				new JSONObject().put("startLineNo", 1).put("maxNum", 100))).getJSONObject("response");
	}

	/** This account sends a message with this body (JSON) to the nube number through the message server. */
	public void send(String to, String body) throws Exception {
		String sent = post("/np/message", "service", "sendMessage", "accessToken", token, "params",
				"{\"receivers\":[\"" + to + "\"],\"app\":\"netphone\",\"type\":2,\"title\":\"t\",\"body\":" + body + "}");
		org.junit.Assert.assertEquals("0", new JSONObject(sent).getString("status"));
	}

	private String call(String service, JSONObject params) throws Exception {
		return post("/np/unified", "service", service, "accessToken", token, "params", params.toString());
	}

	public static String myNube() {
		return NetPhoneApplication.getPreference().getKeyValue(PrefType.LOGIN_NUBENUMBER, "");
	}

	/** Waits until the app's friend list (t_nubefriend, visible) holds this nube number. */
	public static void waitForFriend(String nube) throws Exception {
		waitFor(() -> count("t_nubefriend", "nubeNumber = ? and isDeleted = 0 and isMutualTrust in (0,1)", nube) > 0);
	}

	public static int count(String table, String where, String... args) {
		Cursor c = query(table, where, args);
		int n = c == null ? 0 : c.getCount();
		if (c != null) {
			c.close();
		}
		return n;
	}

	/** The column of the first row that matches, or null. */
	public static String value(String table, String column, String where, String... args) {
		try (Cursor c = query(table, where, args)) {
			return c != null && c.moveToFirst() ? c.getString(c.getColumnIndexOrThrow(column)) : null;
		}
	}

	private static Cursor query(String table, String where, String... args) {
		return RuntimeEnvironment.getApplication().getContentResolver().query(
				ProviderConstant.NETPHONE_URI.buildUpon().appendPath(table).build(), null, where, args, null);
	}

	/** Once n messages wait for this account on the message server, this account logs in on the app, which downloads them. */
	public void downloadsInTheApp(int n) throws Exception {
		waitFor(() -> {
			JSONObject message = new JSONObject(NpTest.get("/stub/store")).getJSONObject("netphone").optJSONObject("message");
			JSONObject inbox = message == null ? null : message.optJSONObject("inbox");
			return inbox != null && inbox.has(nube) && inbox.getJSONArray(nube).length() == n;
		});
		NpTest.login(phone, "pw2222"); // the app downloads the messages at its start and after the login
	}

	/**
	 * This app's call login, on the call device as this user's number (the device may still hold an
	 * earlier test's user: its debug report, each second, names the number it is logged in with).
	 */
	public static void callLoggedIn() throws Exception {
		AppP2PAgentManager calls = com.valmezo.shouyiwang.NetPhoneApplication.p2pAgentMgr;
		List<String> reports = new ArrayList<>();
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent i) {
				reports.add(i.getStringExtra(BroadCastUtils.KEY_BROADCAST_INTENT_DATA));
			}
		}, new IntentFilter(RuntimeEnvironment.getApplication().getPackageName()
				+ ".android.eventcb_galnefen_android_on_sdk_debug_call_back"));
		for (int i = 0; i < 150 && !isCallLoggedIn(reports); i++) {
			shadowOf(Looper.getMainLooper()).idle(); // the login that the app's login started
			Thread.sleep(20);
		}
		if (!isCallLoggedIn(reports)) {
			calls.autoLogOut();
			Thread.sleep(2100); // the call SDK takes a new Init 2 s after the last call only
			waitFor(() -> !calls.canCall());
			reports.clear();
			com.valmezo.shouyiwang.NetPhoneApplication.setSDKLogin();
			waitFor(() -> isCallLoggedIn(reports));
		}
	}

	private static boolean isCallLoggedIn(List<String> reports) {
		String number = "number " + myNube() + " ";
		return "true".equals(NetPhoneApplication.getPreference().getKeyValue(PrefType.KEY_FOR_SIP_REG_OK, ""))
				&& reports.stream().anyMatch(r -> r.contains(number));
	}
}
