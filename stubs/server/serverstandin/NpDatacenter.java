package serverstandin;

/*
 * Stand-in for the centres of the cn.obvolor.datacenter library, on the netphone stand-in
 * (NetphoneServer), under /datacenter/<centre> (ConstConfig builds these URLs from the domains its
 * caller sets; stubs/hosts points bms1.example, bms2.example and ec.example here):
 *   meeting     the meeting management centre: meetings (created, edited, listed, running,
 *               invitees, verified, invitation texts), SMS (recorded and printed), terminals bound
 *               to accounts by BindToken, their reports, token refill, feedback, the server's time
 *   rom         the ROM version check (?product=&version=), from roms.json beside this file
 *   enterprise  the enterprise centre: member login by device, login by account, account search
 * The user centre (authorize, registerAccount) is the passport server's.
 * Answers: {"status":"0","message":"","response":{..}}; a refusal {"status":"<negative>","message":".."}.
 * Data: AppServer.store.np("datacenter"). Accounts: the store's users (nube number = videoNum, token
 * = userToken, mobile = phone).
 * Setting: -Dstub.refuse=<host name> (a system property, read at each request): requests to that
 * host are dropped unanswered, as a centre that is down would, so the master/slave retry shows.
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

class NpDatacenter {
	static void register() {
		put("meeting/CreateMeeting", (r, p) -> {
			Store.User u = NetphoneServer.userByToken(str(p, "token"));
			if (u == null) {
				return NetphoneServer.status("-2", "token invalid");
			}
			int id = data().has("nextMeeting") ? data().get("nextMeeting").getAsInt() : 80000001;
			data().addProperty("nextMeeting", id + 1);
			JsonObject m = new JsonObject();
			m.addProperty("meetingId", id);
			m.addProperty("app", str(p, "app"));
			m.addProperty("topic", str(p, "topic"));
			m.addProperty("meetingType", p.has("meetingType") ? p.get("meetingType").getAsInt() : 1);
			m.addProperty("beginDateTime", str(p, "beginDateTime"));
			m.addProperty("createTime", now());
			m.addProperty("phoneId", u.videoNum);
			m.addProperty("creatorName", u.name);
			m.addProperty("creatorMobile", u.phone);
			m.addProperty("userContact", "");
			m.add("invotedUsers", phoneIds(p));
			m.add("invotedPhones", new JsonArray());
			map("meetings").add(String.valueOf(id), m);
			JsonObject b = new JsonObject();
			b.addProperty("meetingId", id);
			b.addProperty("adminPhoneId", u.videoNum);
			return ok(b);
		});
		put("meeting/EditMeeting", (r, p) -> {
			JsonObject m = own(p);
			if (m == null) {
				return NetphoneServer.status("-3", "no meeting of this account");
			}
			m.addProperty("userContact", str(p, "userContact"));
			return ok(new JsonObject());
		});
		put("meeting/ModifyMeetingInviters", (r, p) -> {
			JsonObject m = own(p);
			if (m == null) {
				return NetphoneServer.status("-3", "no meeting of this account");
			}
			m.add("invotedUsers", phoneIds(p));
			m.add("invotedPhones", p.has("invotedPhones") ? p.getAsJsonArray("invotedPhones") : new JsonArray());
			return ok(new JsonObject());
		});
		put("meeting/GetMeetingInfo", (r, p) -> {
			JsonObject m = map("meetings").getAsJsonObject(str(p, "meetingId"));
			if (m == null) {
				return NetphoneServer.status("-3", "no such meeting");
			}
			JsonObject b = new JsonObject();
			b.addProperty("meetingId", m.get("meetingId").getAsInt());
			b.addProperty("enterpriseId", "");
			b.addProperty("terminalAccount", str(m, "creatorMobile"));
			b.addProperty("terminalAccountName", str(m, "creatorName"));
			b.addProperty("expectStarttime", str(m, "beginDateTime").isEmpty() ? str(m, "createTime") : str(m, "beginDateTime"));
			b.addProperty("realStarttime", running(m) ? b.get("expectStarttime").getAsString() : "");
			b.addProperty("numberOfsquares", 1 + m.getAsJsonArray("invotedUsers").size() + m.getAsJsonArray("invotedPhones").size());
			b.addProperty("meetingName", str(m, "topic"));
			b.addProperty("topic", str(m, "topic"));
			b.addProperty("meetingStatus", running(m) ? 1 : 0);
			b.addProperty("meetingType", m.get("meetingType").getAsInt());
			return ok(b);
		});
		put("meeting/GetMeetings", (r, p) -> list(p, false));
		put("meeting/GetNowMeetings", (r, p) -> list(p, true));
		put("meeting/VerifyMeetingNo", (r, p) -> {
			if (NetphoneServer.userByToken(str(p, "token")) == null) {
				return NetphoneServer.status("-2", "token invalid");
			}
			return map("meetings").has(str(p, "meetingId")) ? ok(new JsonObject())
					: NetphoneServer.status("-3", "no such meeting");
		});
		NetphoneServer.Service invitation = (r, p) -> {
			JsonObject m = map("meetings").getAsJsonObject(str(p, "meetingId"));
			if (m == null) {
				return NetphoneServer.status("-3", "no such meeting");
			}
			JsonObject b = new JsonObject();
			b.addProperty("invitationSMS", str(p, "inviterName") + " (" + str(p, "inviterPhoneId") + ") invites you to the meeting \""
					+ str(m, "topic") + "\", number " + m.get("meetingId").getAsInt()
					+ (str(m, "beginDateTime").isEmpty() ? ", now" : ", at " + str(m, "beginDateTime")) + ".");
			return ok(b);
		};
		put("meeting/GetMeetingInvitationSMS", invitation);
		put("meeting/GetMeetingZBInvitationSMS", invitation);
		put("meeting/SendSMS", (r, p) -> {
			if (NetphoneServer.userByToken(str(p, "token")) == null) {
				return NetphoneServer.status("-2", "token invalid");
			}
			list("sms").add(p);
			System.out.println("[server] SMS to " + str(p, "phoneNumber") + ": " + str(p, "message"));
			return ok(new JsonObject());
		});
		put("meeting/BindToken", (r, p) -> {
			Store.User u = NetphoneServer.userByToken(str(p, "token"));
			if (u == null || str(p, "phoneId").isEmpty()) {
				return NetphoneServer.status("-2", "token invalid");
			}
			JsonObject t = new JsonObject();
			t.addProperty("nubeNumber", u.videoNum);
			t.addProperty("name", str(p, "name"));
			t.addProperty("terminalType", str(p, "terminalType"));
			map("terminals").add(str(p, "phoneId"), t);
			return ok(new JsonObject());
		});
		// the account a terminal is bound to (by BindToken), by its phone id or imei
		NetphoneServer.Service bound = (r, p) -> {
			JsonObject t = map("terminals").getAsJsonObject(p.has("phoneId") ? str(p, "phoneId") : str(p, "imei"));
			Store.User u = t == null ? null : NetphoneServer.userByNube(str(t, "nubeNumber"));
			return u == null ? NetphoneServer.status("-4", "terminal not bound") : ok(user(u, t));
		};
		put("meeting/Login", bound);
		put("meeting/BindOnAccount", bound);
		put("meeting/ExtendToken", (r, p) -> {
			Store.User u = NetphoneServer.userByToken(str(p, "token"));
			if (u == null) {
				return NetphoneServer.status("-2", "token invalid");
			}
			u.userToken = AppServer.secret(); // the old token is no longer current
			JsonObject b = new JsonObject();
			b.addProperty("token", u.userToken);
			return ok(b);
		});
		put("meeting/ClientReportInfo", (r, p) -> {
			if (str(p, "terminal").isEmpty()) {
				return NetphoneServer.status("-1", "terminal missing");
			}
			map("reports").add(str(p, "terminal"), p);
			return ok(new JsonObject());
		});
		put("meeting/GetTerminalInf", (r, p) -> {
			JsonObject t = map("reports").getAsJsonObject(str(p, "terminal"));
			if (t == null || str(t, "resolution").isEmpty()) {
				return NetphoneServer.status("-4", "terminal unknown");
			}
			JsonObject b = new JsonObject();
			b.addProperty("resolution", str(t, "resolution"));
			return ok(b);
		});
		put("meeting/GetTimeNow", (r, p) -> {
			JsonObject b = new JsonObject();
			b.addProperty("datetime", now());
			return ok(b);
		});
		put("meeting/StoreFeedbackText", (r, p) -> {
			list("feedback").add(str(p, "feedbackText"));
			return ok(new JsonObject());
		});
		// the library's address query is a GET with no service name (AcquireParameter)
		NetphoneServer.SERVICES.put("nps/", NetphoneServer.SERVICES.get("nps/getServiceParameters"));
		put("rom/", (r, p) -> {
			File f = new File(System.getProperty("stub.roms", "stubs/server/serverstandin/roms.json"));
			JsonObject rom = JsonParser.parseString(Files.readString(f.toPath())).getAsJsonObject().getAsJsonObject(r.p("product"));
			if (rom == null) {
				return NetphoneServer.status("-1", "unknown product");
			}
			JsonObject b = rom.deepCopy();
			b.addProperty("needUpdate", newer(str(rom, "version"), r.p("version")));
			return ok(b);
		});
		put("enterprise/entMemberLogin", (r, p) -> {
			JsonObject t = map("terminals").getAsJsonObject(str(p, "imei"));
			Store.User u = t == null ? null : NetphoneServer.userByNube(str(t, "nubeNumber"));
			return u == null ? NetphoneServer.status("-4", "terminal not bound") : ok(userInfo(u));
		});
		put("enterprise/Login4Mobile", (r, p) -> {
			Store.User u = AppServer.store.userByAccount(str(p, "account"));
			if (u == null) {
				return NetphoneServer.status("-93", "account does not exist");
			}
			if (!AppServer.digest("SHA-256", str(p, "password")).equals(AppServer.store.passwords.get(u.phone))) { // the MD5, as authorize
				return NetphoneServer.status("-2", "wrong account or password");
			}
			return ok(userInfo(u));
		});
		put("enterprise/searchAccount", (r, p) -> search(p, "nubeNumbers", false));
		put("enterprise/searchAccountByMobile", (r, p) -> {
			if (NetphoneServer.userByToken(str(p, "token")) == null) {
				return NetphoneServer.status("-2", "token invalid");
			}
			return search(p, "mobileNos", true);
		});
	}

	private static void put(String name, NetphoneServer.Service s) {
		NetphoneServer.SERVICES.put(name, (r, p) -> {
			String host = String.valueOf(r.header("Host")).replaceAll(":\\d+$", "");
			return host.equalsIgnoreCase(System.getProperty("stub.refuse", "")) ? null : s.call(r, p);
		});
	}

	private static AppServer.Reply ok(JsonObject body) {
		JsonObject o = NetphoneServer.head("0", "");
		o.add("response", body);
		return new AppServer.Reply(o);
	}

	private static JsonObject data() {
		return AppServer.store.np("datacenter");
	}

	private static JsonObject map(String name) {
		if (!data().has(name)) {
			data().add(name, new JsonObject());
		}
		return data().getAsJsonObject(name);
	}

	private static JsonArray list(String name) {
		if (!data().has(name)) {
			data().add(name, new JsonArray());
		}
		return data().getAsJsonArray(name);
	}

	private static String str(JsonObject o, String name) {
		JsonElement e = o.get(name);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** [{"phoneId":..}, ..] of the params as the list of phone ids. */
	private static JsonArray phoneIds(JsonObject p) {
		JsonArray ids = new JsonArray();
		if (p.has("invotedUsers")) {
			for (JsonElement e : p.getAsJsonArray("invotedUsers")) {
				ids.add(str(e.getAsJsonObject(), "phoneId"));
			}
		}
		return ids;
	}

	/** The meeting of the params' meetingId if the token's account created it, else null. */
	private static JsonObject own(JsonObject p) {
		Store.User u = NetphoneServer.userByToken(str(p, "token"));
		JsonObject m = map("meetings").getAsJsonObject(str(p, "meetingId"));
		return u == null || m == null || !u.videoNum.equals(str(m, "phoneId")) ? null : m;
	}

	/** An instant meeting runs from its creation, a reserved one from its begin time. */
	private static boolean running(JsonObject m) {
		return m.get("meetingType").getAsInt() != 2 || str(m, "beginDateTime").compareTo(now()) <= 0;
	}

	/** The meetings the token's account created or is invited to (running ones only, or of one contact). */
	private static AppServer.Reply list(JsonObject p, boolean runningOnly) {
		Store.User u = NetphoneServer.userByToken(str(p, "token"));
		if (u == null) {
			return NetphoneServer.status("-2", "token invalid");
		}
		JsonArray data = new JsonArray();
		for (String id : map("meetings").keySet()) {
			JsonObject m = map("meetings").getAsJsonObject(id);
			boolean mine = u.videoNum.equals(str(m, "phoneId")) || m.getAsJsonArray("invotedUsers").contains(new JsonPrimitive(u.videoNum));
			if (mine && (!runningOnly || running(m)) && (str(p, "userContact").isEmpty() || str(p, "userContact").equals(str(m, "userContact")))) {
				JsonObject e = new JsonObject();
				for (String k : new String[] { "meetingId", "topic", "meetingType", "createTime", "creatorName", "phoneId", "userContact" }) {
					e.add(k, m.get(k));
				}
				data.add(e);
			}
		}
		JsonObject b = new JsonObject();
		b.addProperty("count", data.size());
		b.add("data", data);
		return ok(b);
	}

	private static AppServer.Reply search(JsonObject p, String key, boolean byMobile) {
		JsonArray users = new JsonArray();
		for (JsonElement e : p.has(key) ? p.getAsJsonArray(key) : new JsonArray()) {
			Store.User u = byMobile ? AppServer.store.userByAccount(e.getAsString()) : NetphoneServer.userByNube(e.getAsString());
			if (u != null) {
				users.add(user(u, null));
			}
		}
		JsonObject b = new JsonObject();
		b.add("users", users);
		return ok(b);
	}

	private static JsonObject user(Store.User u, JsonObject terminal) {
		JsonObject o = new JsonObject();
		o.addProperty("nubeNumber", u.videoNum);
		o.addProperty("nickName", u.name);
		o.addProperty("name", terminal == null ? u.name : str(terminal, "name"));
		o.addProperty("mobile", u.phone);
		o.addProperty("headUrl", u.logo);
		o.addProperty("uid", u.userId);
		o.addProperty("serviceType", "0");
		o.addProperty("useStartTime", period(u)[0]);
		o.addProperty("useEndTime", period(u)[1]);
		return o;
	}

	/** {"userInfo":{..}}: a login's answer, with the account's current token. */
	private static JsonObject userInfo(Store.User u) {
		JsonObject i = user(u, null);
		i.addProperty("nickname", u.name);
		i.addProperty("accessToken", u.userToken);
		i.addProperty("serviceType", 0);
		JsonObject b = new JsonObject();
		b.add("userInfo", i);
		return b;
	}

	/** The account's service period: a year from its first use of a centre. */
	private static String[] period(Store.User u) {
		if (!map("periods").has(u.videoNum)) {
			long t = System.currentTimeMillis();
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			JsonArray a = new JsonArray();
			a.add(f.format(new Date(t)));
			a.add(f.format(new Date(t + 365L * 24 * 3600 * 1000)));
			map("periods").add(u.videoNum, a);
		}
		JsonArray a = map("periods").getAsJsonArray(u.videoNum);
		return new String[] { a.get(0).getAsString(), a.get(1).getAsString() };
	}

	/** Whether dotted version a is above b (1.10 > 1.9). */
	private static boolean newer(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long p = i < x.length && x[i].matches("\\d{1,18}") ? Long.parseLong(x[i]) : 0;
			long q = i < y.length && y[i].matches("\\d{1,18}") ? Long.parseLong(y[i]) : 0;
			if (p != q) {
				return p > q;
			}
		}
		return false;
	}
}
