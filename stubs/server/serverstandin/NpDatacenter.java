/*
 * Registers meeting, ROM and enterprise services in NetphoneServer.SERVICES under
 * "<centre>/<name>", each wrapped by put so that a request whose Host header, port stripped,
 * equals the stub.refuse system property yields null instead of a reply. Callers are resolved by
 * token or by a terminal bound through BindToken, and meetings, terminals, reports, periods, SMS
 * and feedback are kept in the store's datacenter object. The "nps/" entry copies the already
 * registered getServiceParameters service and skips put, so NpsService.register must run first and
 * that entry is never refused.
 */
package serverstandin;

/*
 * Stand-in for the centres of the cn.obvolor.datacenter library, on the netphone stand-in
 * (NetphoneServer), under /datacenter/<centre> (ConstConfig builds these URLs from the domains its
 * caller sets; stubs/hosts points bms1.example, bms2.example and ec.example here):
 *   meeting     the meeting management centre: meetings (created, edited, listed, running,
 *               invitees, verified, invitation texts), SMS (recorded and printed), terminals bound
 *               to accounts by BindToken, their reports, token refill, feedback, the server's time
 *   rom         the ROM version check (?product=&version=), from roms.json beside doctors.json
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

class NpDatacenter {
	static void register() {
		put("meeting/CreateMeeting", (r, p) -> {
			Store.User u = NetphoneServer.userByToken(AppServer.str(p, "token"));
			if (u == null) {
				return NetphoneServer.status("-2", "token invalid");
			}
			int id = data().has("nextMeeting") ? data().get("nextMeeting").getAsInt() : 80000001;
			data().addProperty("nextMeeting", id + 1);
			JsonObject m = new JsonObject();
			m.addProperty("meetingId", id);
			m.addProperty("app", AppServer.str(p, "app"));
			m.addProperty("topic", AppServer.str(p, "topic"));
			m.addProperty("meetingType", p.has("meetingType") ? p.get("meetingType").getAsInt() : 1);
			m.addProperty("beginDateTime", AppServer.str(p, "beginDateTime"));
			m.addProperty("createTime", AppServer.now(System.currentTimeMillis()));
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
			return NetphoneServer.ok("response", b);
		});
		put("meeting/EditMeeting", (r, p) -> {
			JsonObject m = own(p);
			if (m == null) {
				return NetphoneServer.status("-3", "no meeting of this account");
			}
			m.addProperty("userContact", AppServer.str(p, "userContact"));
			return NetphoneServer.ok("response", new JsonObject());
		});
		put("meeting/ModifyMeetingInviters", (r, p) -> {
			JsonObject m = own(p);
			if (m == null) {
				return NetphoneServer.status("-3", "no meeting of this account");
			}
			m.add("invotedUsers", phoneIds(p));
			m.add("invotedPhones", p.has("invotedPhones") ? p.getAsJsonArray("invotedPhones") : new JsonArray());
			return NetphoneServer.ok("response", new JsonObject());
		});
		put("meeting/GetMeetingInfo", (r, p) -> {
			JsonObject m = map("meetings").getAsJsonObject(AppServer.str(p, "meetingId"));
			if (m == null) {
				return NetphoneServer.status("-3", "no such meeting");
			}
			JsonObject b = new JsonObject();
			b.addProperty("meetingId", m.get("meetingId").getAsInt());
			b.addProperty("enterpriseId", "");
			b.addProperty("terminalAccount", AppServer.str(m, "creatorMobile"));
			b.addProperty("terminalAccountName", AppServer.str(m, "creatorName"));
			b.addProperty("expectStarttime", AppServer.str(m, "beginDateTime").isEmpty() ? AppServer.str(m, "createTime")
					: AppServer.str(m, "beginDateTime"));
			b.addProperty("realStarttime", running(m) ? b.get("expectStarttime").getAsString() : "");
			b.addProperty("numberOfsquares", 1 + m.getAsJsonArray("invotedUsers").size() + m.getAsJsonArray("invotedPhones").size());
			b.addProperty("meetingName", AppServer.str(m, "topic"));
			b.addProperty("topic", AppServer.str(m, "topic"));
			b.addProperty("meetingStatus", running(m) ? 1 : 0);
			b.addProperty("meetingType", m.get("meetingType").getAsInt());
			return NetphoneServer.ok("response", b);
		});
		put("meeting/GetMeetings", (r, p) -> list(p, false));
		put("meeting/GetNowMeetings", (r, p) -> list(p, true));
		put("meeting/VerifyMeetingNo", (r, p) -> {
			if (NetphoneServer.userByToken(AppServer.str(p, "token")) == null) {
				return NetphoneServer.status("-2", "token invalid");
			}
			return map("meetings").has(AppServer.str(p, "meetingId")) ? NetphoneServer.ok("response", new JsonObject())
					: NetphoneServer.status("-3", "no such meeting");
		});
		NetphoneServer.Service invitation = (r, p) -> {
			JsonObject m = map("meetings").getAsJsonObject(AppServer.str(p, "meetingId"));
			if (m == null) {
				return NetphoneServer.status("-3", "no such meeting");
			}
			JsonObject b = new JsonObject();
			b.addProperty("invitationSMS", AppServer.str(p, "inviterName") + " (" + AppServer.str(p, "inviterPhoneId")
					+ ") invites you to the meeting \""
					+ AppServer.str(m, "topic") + "\", number " + m.get("meetingId").getAsInt()
					+ (AppServer.str(m, "beginDateTime").isEmpty() ? ", now" : ", at " + AppServer.str(m, "beginDateTime")) + ".");
			return NetphoneServer.ok("response", b);
		};
		put("meeting/GetMeetingInvitationSMS", invitation);
		put("meeting/GetMeetingZBInvitationSMS", invitation);
		put("meeting/SendSMS", (r, p) -> {
			if (NetphoneServer.userByToken(AppServer.str(p, "token")) == null) {
				return NetphoneServer.status("-2", "token invalid");
			}
			list("sms").add(p);
			System.out.println("[server] SMS to " + AppServer.str(p, "phoneNumber") + ": " + AppServer.str(p, "message"));
			return NetphoneServer.ok("response", new JsonObject());
		});
		put("meeting/BindToken", (r, p) -> {
			Store.User u = NetphoneServer.userByToken(AppServer.str(p, "token"));
			if (u == null || AppServer.str(p, "phoneId").isEmpty()) {
				return NetphoneServer.status("-2", "token invalid");
			}
			JsonObject t = new JsonObject();
			t.addProperty("nubeNumber", u.videoNum);
			t.addProperty("name", AppServer.str(p, "name"));
			t.addProperty("terminalType", AppServer.str(p, "terminalType"));
			map("terminals").add(AppServer.str(p, "phoneId"), t);
			return NetphoneServer.ok("response", new JsonObject());
		});
		// the account a terminal is bound to (by BindToken), by its phone id or imei
		NetphoneServer.Service bound = (r, p) -> {
			JsonObject t = map("terminals").getAsJsonObject(p.has("phoneId") ? AppServer.str(p, "phoneId")
					: AppServer.str(p, "imei"));
			Store.User u = t == null ? null : NetphoneServer.userByNube(AppServer.str(t, "nubeNumber"));
			return u == null ? NetphoneServer.status("-4", "terminal not bound") : NetphoneServer.ok("response", user(u, t));
		};
		put("meeting/Login", bound);
		put("meeting/BindOnAccount", bound);
		put("meeting/ExtendToken", (r, p) -> {
			Store.User u = NetphoneServer.userByToken(AppServer.str(p, "token"));
			if (u == null) {
				return NetphoneServer.status("-2", "token invalid");
			}
			u.userToken = AppServer.secret(); // the old token is no longer current
			JsonObject b = new JsonObject();
			b.addProperty("token", u.userToken);
			return NetphoneServer.ok("response", b);
		});
		put("meeting/ClientReportInfo", (r, p) -> {
			if (AppServer.str(p, "terminal").isEmpty()) {
				return NetphoneServer.status("-1", "terminal missing");
			}
			map("reports").add(AppServer.str(p, "terminal"), p);
			return NetphoneServer.ok("response", new JsonObject());
		});
		put("meeting/GetTerminalInf", (r, p) -> {
			JsonObject t = map("reports").getAsJsonObject(AppServer.str(p, "terminal"));
			if (t == null || AppServer.str(t, "resolution").isEmpty()) {
				return NetphoneServer.status("-4", "terminal unknown");
			}
			JsonObject b = new JsonObject();
			b.addProperty("resolution", AppServer.str(t, "resolution"));
			return NetphoneServer.ok("response", b);
		});
		put("meeting/GetTimeNow", (r, p) -> {
			JsonObject b = new JsonObject();
			b.addProperty("datetime", AppServer.now(System.currentTimeMillis()));
			return NetphoneServer.ok("response", b);
		});
		put("meeting/StoreFeedbackText", (r, p) -> {
			list("feedback").add(AppServer.str(p, "feedbackText"));
			return NetphoneServer.ok("response", new JsonObject());
		});
		// the library's address query is a GET with no service name (AcquireParameter)
		NetphoneServer.SERVICES.put("nps/", NetphoneServer.SERVICES.get("nps/getServiceParameters"));
		put("rom/", (r, p) -> {
			File f = new File(AppServer.doctorsFile.getParentFile(), "roms.json");
			JsonObject rom = JsonParser.parseString(Files.readString(f.toPath())).getAsJsonObject().getAsJsonObject(r.p("product"));
			if (rom == null) {
				return NetphoneServer.status("-1", "unknown product");
			}
			JsonObject b = rom.deepCopy();
			b.addProperty("needUpdate", newer(AppServer.str(rom, "version"), r.p("version")));
			return NetphoneServer.ok("response", b);
		});
		put("enterprise/entMemberLogin", (r, p) -> {
			JsonObject t = map("terminals").getAsJsonObject(AppServer.str(p, "imei"));
			Store.User u = t == null ? null : NetphoneServer.userByNube(AppServer.str(t, "nubeNumber"));
			return u == null ? NetphoneServer.status("-4", "terminal not bound") : NetphoneServer.ok("response", userInfo(u));
		});
		put("enterprise/Login4Mobile", (r, p) -> {
			Store.User u = AppServer.store.userByAccount(AppServer.str(p, "account"));
			if (u == null) {
				return NetphoneServer.status("-93", "account does not exist");
			}
			if (!AppServer.md5Is(u, AppServer.str(p, "password"))) { // the MD5, as authorize
				return NetphoneServer.status("-2", "wrong account or password");
			}
			return NetphoneServer.ok("response", userInfo(u));
		});
		put("enterprise/searchAccount", (r, p) -> search(p, "nubeNumbers", false));
		put("enterprise/searchAccountByMobile", (r, p) -> {
			if (NetphoneServer.userByToken(AppServer.str(p, "token")) == null) {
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

	private static JsonObject data() {
		return AppServer.store.np("datacenter");
	}

	private static JsonObject map(String name) {
		return Store.obj(data(), name);
	}

	private static JsonArray list(String name) {
		return Store.arr(data(), name);
	}

	/** [{"phoneId":..}, ..] of the params as the list of phone ids. */
	private static JsonArray phoneIds(JsonObject p) {
		JsonArray ids = new JsonArray();
		if (p.has("invotedUsers")) {
			for (JsonElement e : p.getAsJsonArray("invotedUsers")) {
				ids.add(AppServer.str(e.getAsJsonObject(), "phoneId"));
			}
		}
		return ids;
	}

	/** The meeting of the params' meetingId if the token's account created it, else null. */
	private static JsonObject own(JsonObject p) {
		Store.User u = NetphoneServer.userByToken(AppServer.str(p, "token"));
		JsonObject m = map("meetings").getAsJsonObject(AppServer.str(p, "meetingId"));
		return u == null || m == null || !u.videoNum.equals(AppServer.str(m, "phoneId")) ? null : m;
	}

	/** An instant meeting runs from its creation, a reserved one from its begin time. */
	private static boolean running(JsonObject m) {
		return m.get("meetingType").getAsInt() != 2
				|| AppServer.str(m, "beginDateTime").compareTo(AppServer.now(System.currentTimeMillis())) <= 0;
	}

	/** The meetings the token's account created or is invited to (running ones only, or of one contact). */
	private static AppServer.Reply list(JsonObject p, boolean runningOnly) {
		Store.User u = NetphoneServer.userByToken(AppServer.str(p, "token"));
		if (u == null) {
			return NetphoneServer.status("-2", "token invalid");
		}
		JsonArray data = new JsonArray();
		for (String id : map("meetings").keySet()) {
			JsonObject m = map("meetings").getAsJsonObject(id);
			boolean mine = u.videoNum.equals(AppServer.str(m, "phoneId"))
					|| m.getAsJsonArray("invotedUsers").contains(new JsonPrimitive(u.videoNum));
			String contact = AppServer.str(p, "userContact");
			if (mine && (!runningOnly || running(m)) && (contact.isEmpty() || contact.equals(AppServer.str(m, "userContact")))) {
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
		return NetphoneServer.ok("response", b);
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
		return NetphoneServer.ok("response", b);
	}

	private static JsonObject user(Store.User u, JsonObject terminal) {
		JsonObject o = new JsonObject();
		o.addProperty("nubeNumber", u.videoNum);
		o.addProperty("nickName", u.name);
		o.addProperty("name", terminal == null ? u.name : AppServer.str(terminal, "name"));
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
		JsonObject b = new JsonObject();
		b.add("userInfo", i);
		return b;
	}

	/** The account's service period: a year from its first use of a centre. */
	private static String[] period(Store.User u) {
		if (!map("periods").has(u.videoNum)) {
			long t = System.currentTimeMillis();
			JsonArray a = new JsonArray();
			a.add(AppServer.now(t));
			a.add(AppServer.now(t + 365L * 24 * 3600 * 1000));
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
