package serverstandin;

/*
 * Stand-in for the app's server, http://server.example:8080/syapi (HttpClientConfig.BASE_URL),
 * and for the push servers behind the push SDK stand-ins (stubs/java/pushstandin). It listens on
 * 127.0.0.1:8080; the name server.example reaches it through -Djdk.net.hosts.file=stubs/hosts.
 * It does the work on its store (Store): accounts keyed by phone, codes, the vets of
 * doctors.json and their call queues, chat messages and uploads per pair of chat accounts, past
 * cases, feedback, recordings, pushes. Started by AppServer.start(port) (tests; a second start is
 * a no-op) or by main [folder] (the store is then kept in that folder).
 *
 * Answers: {"code":0,"msg":..,"data":..}; code 0 success, -1 failure (msg says why), -110
 * (ErrorCodes.ERROR_LOGIN_OTHER_DEVICE) when the header userToken is no longer the current token
 * of the account in the header userid. Requests: GET query or POST form / multipart params named
 * like the request beans' fields. /SyUser/updateUserInfo and /SyUser/resetPassword take any of
 * name, sex, scale, address, farmName, email, areaName, userNameSpell, password (checked against
 * oldPassword when that is given). /IM/addMessage and /IM/upload keep what any chat account
 * sends, so a vet's client (a second XMPP client in tests) posts its messages there too.
 *
 * Accounts: each has a call account (videoNum, its password uid, appkey) and a chat account
 * openFireAccount ("sy" + phone) with the password uid, created on Debian's prosody with
 * `prosodyctl register <account> <domain> <uid>` (domain: -Dstub.xmpp.domain, default server.example;
 * several may be given, comma-separated). The vets' chat accounts are created the same way, with
 * the uid of doctors.json (never sent to the app).
 *
 * Push: a user's pushes go to the token it reported through /user/report. Content and custom are
 * the JSON {"msgType":N, ...} that push/PushMessageUtil reads: 1 doctors refresh (a vet came
 * online), 2 queue moved (ask /business/sendVideo again), 3 make the call (head of the queue and
 * the vet is free), 7 doctor offline.
 *
 * Not in the app's API (stand-in only):
 *   POST /push/register      platform=xg|mi, app        -> {"token":T}
 *   GET  /push/poll?token=T                             -> [{"title","content","custom"}], each handed out once
 *   POST /push/unregister    token
 *   POST /syapi/record/upload  file (multipart) or the raw body; header userid -> data.url (voice detection recordings)
 *   GET  /syapi/files/NAME, /syapi/case/ID.html, /syapi/download/NAME.apk  (uploads, logos, case pages, the update)
 *   GET  /device/poll?videoNum=N   -> [events for the call device stand-in], each handed out once:
 *                                     {"event":"incoming","callerNum","callerName","doctorId","openFireAccount","callType"}
 *                                     {"event":"notify","sender","notifyInfo"} (a short message, see below)
 *   GET  /device/notify?from=F&to=N&info=I -> {}: the device's short message to N, queued for N's device
 *   GET  /device/peer?videoNum=N   -> {"found","name","status"} of a vet's or a user's call number
 *   GET  /device/shortMsg?from=A&to=B&text=T  a device's short message to number B (a user's or a vet's):
 *                                     B's next poll gets {"event":"shortMsg","sender":A,"message":T}; 404 no such number
 *   GET  /stub/ping                -> "server stand-in"
 *   GET  /stub/code?phone=P[&type=register|forget] -> the last code sent to P, as plain text (404: none)
 *   POST /stub/platform        platform=1|2 (1 XG, 2 Xiaomi; default 2) answered by /user/platform
 *   POST /stub/push            phone=P or token=T, msgType=N, other params go into the JSON -> data.delivered
 *   POST /stub/doctorStatus    doctorId, status=0|1: a vet goes offline (push 7 to all, queue emptied) or online (push 1)
 *   POST /stub/queueAdd        doctorId[, name]: a farmer without this app joins the vet's queue
 *   POST /stub/queueNext       doctorId: the vet is done with the head of the queue; the queue moves (pushes 2, 3)
 *   POST /stub/incomingCall    phone, doctorId[, callType=1]: the vet calls the user (a /device/poll event)
 *   POST /stub/version         serverVersionCode, version, isForce, remark: what /SyUser/checkAppVersion answers
 *   POST /stub/case            phone, doctorId, diagnosisResult, drugName, drugCode, use: a vet writes a case
 *   GET  /stub/store           the whole store as JSON;  POST /stub/reset: an empty store (registered push tokens stay)
 * The netphone servers (NetphoneServer) answer under /nps/, /np/<server>/ and /datacenter/<centre>/.
 * Tests reach it over HTTP (the stub endpoints), not through its statics: a Robolectric sandbox
 * with another configuration loads its own copy of this class, and that copy's start() finds the
 * port served already and leaves it at that.
 *
 * Settings: -Dstub.port (main; 8080), -Dstub.doctors (the vets file; stubs/server/serverstandin/
 * doctors.json from the project root), -Dstub.host (the host name in URLs it hands out;
 * server.example), -Dstub.xmpp.domain (server.example).
 */

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class AppServer {
	static final int OK = 0, FAIL = -1, OTHER_DEVICE = -110;
	static final String APPKEY = "shouyiwang-stand-in";
	/** A 64x64 solid PNG: the picture of a vet that has none. */
	static final String DEFAULT_LOGO = "iVBORw0KGgoAAAANSUhEUgAAAEAAAABACAYAAACqaXHeAAAAZUlEQVR42u3QQREAAAQAMPmkk0kxcjh7rMAiq+ezECBAgAABAgQIECBAgAABAgQIECBAgAABAgQIECBAgAABAgQIECBAgAABAgQIECBAgAABAgQIECBAgAABAgQIECBAgAABAu5bM+6yaHEHQBMAAAAASUVORK5CYII=";
	static final Gson GSON = new Gson();
	static final SecureRandom RANDOM = new SecureRandom();
	static final Object LOCK = new Object();

	private static HttpServer http;
	private static ExecutorService pool;
	static Store store;
	static File doctorsFile, dir;
	static String base;

	public static void main(String[] args) {
		start(Integer.getInteger("stub.port", 8080), args.length > 0 ? args[0] : null);
		System.out.println("[server] stand-in of " + base + " on 127.0.0.1; Ctrl-C stops it");
	}

	public static void start(int port) {
		start(port, null);
	}

	/** Starts the server on 127.0.0.1:port, its store kept in folder (null: memory only). */
	public static synchronized void start(int port, String folder) {
		if (http != null) {
			return;
		}
		try {
			HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			dir = folder == null ? null : new File(folder);
			doctorsFile = new File(System.getProperty("stub.doctors", "stubs/server/serverstandin/doctors.json"));
			base = "http://" + System.getProperty("stub.host", "server.example") + ":" + port + "/syapi";
			store = Store.open(dir, doctorsFile, false);
			prepare();
			pool = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "server-stand-in");
				t.setDaemon(true);
				return t;
			});
			s.setExecutor(pool);
			s.createContext("/", AppServer::handle);
			s.start();
			http = s;
		} catch (BindException e) {
			// a copy loaded by another class loader (another Robolectric sandbox) may serve it already
			if (!answers(port)) {
				throw new IllegalStateException("port " + port + " is taken", e);
			}
		} catch (Exception e) {
			throw new IllegalStateException("server stand-in: " + e, e);
		}
	}

	public static synchronized void stop() {
		if (http != null) {
			http.stop(0);
			pool.shutdownNow();
			http = null;
		}
	}

	private static boolean answers(int port) {
		try (var in = new URL("http://127.0.0.1:" + port + "/stub/ping").openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8).equals("server stand-in");
		} catch (Exception e) {
			return false;
		}
	}

	/** The vets' pictures, and the chat accounts of the vets and of the kept users. */
	private static void prepare() {
		for (JsonObject d : store.doctors) {
			if (d.get("logo").getAsString().isEmpty()) {
				String name = "doctor-" + d.get("doctorId").getAsString() + ".png";
				store.files.put(name, Base64.getDecoder().decode(DEFAULT_LOGO));
				d.addProperty("logo", base + "/files/" + name);
			}
			chatAccount(d.get("openFireAccount").getAsString(), d.get("uid").getAsString());
		}
		for (Store.User u : store.users.values()) {
			chatAccount(u.openFireAccount, u.uid);
		}
	}

	/** Creates (or sets the password of) a chat account on prosody. */
	static void chatAccount(String account, String password) {
		for (String domain : System.getProperty("stub.xmpp.domain", "server.example").split(",")) {
			try {
				Process p = new ProcessBuilder("prosodyctl", "register", account, domain, password)
						.redirectErrorStream(true).start();
				String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
				if (p.waitFor() != 0) {
					System.out.println("[server] prosodyctl register " + account + "@" + domain + ": " + out);
				}
			} catch (Exception e) {
				System.out.println("[server] no chat account " + account + "@" + domain + " (" + e + ")");
			}
		}
	}

	// ---- HTTP ----

	static class Req {
		final String method, path;
		final Headers headers;
		final byte[] body;
		final Map<String, String> params = new LinkedHashMap<>();
		final Map<String, String> fileNames = new HashMap<>();
		final Map<String, byte[]> files = new HashMap<>();

		Req(HttpExchange ex) throws Exception {
			method = ex.getRequestMethod();
			headers = ex.getRequestHeaders();
			String p = ex.getRequestURI().getPath();
			for (String prefix : new String[] { "/syapi/", "/syPushServer/" }) {
				if (p.startsWith(prefix)) {
					p = p.substring(prefix.length() - 1);
				}
			}
			path = p;
			form(ex.getRequestURI().getRawQuery());
			body = ex.getRequestBody().readAllBytes();
			String type = String.valueOf(headers.getFirst("Content-Type"));
			if (type.startsWith("application/x-www-form-urlencoded")) {
				form(new String(body, StandardCharsets.UTF_8));
			} else if (type.startsWith("multipart/form-data")) {
				multipart(type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
			}
		}

		private void form(String s) {
			for (String pair : s == null ? new String[0] : s.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}

		private void multipart(String boundary) {
			byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			List<Integer> at = new ArrayList<>();
			for (int i = 0; i + sep.length <= body.length; i++) {
				int k = 0;
				while (k < sep.length && body[i + k] == sep[k]) {
					k++;
				}
				if (k == sep.length) {
					at.add(i);
					i += sep.length - 1;
				}
			}
			for (int n = 0; n + 1 < at.size(); n++) {
				int from = at.get(n) + sep.length + 2, to = at.get(n + 1) - 2; // without the CRLFs
				String part = new String(body, from, Math.max(0, to - from), StandardCharsets.ISO_8859_1);
				int split = part.indexOf("\r\n\r\n");
				if (split < 0) {
					continue;
				}
				String head = new String(part.substring(0, split).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
				byte[] content = part.substring(split + 4).getBytes(StandardCharsets.ISO_8859_1);
				Matcher name = Pattern.compile(" name=\"([^\"]*)\"").matcher(head);
				Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
				if (!name.find()) {
					continue;
				}
				if (file.find()) {
					fileNames.put(name.group(1), file.group(1));
					files.put(name.group(1), content);
				} else {
					params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
				}
			}
		}

		String p(String name) {
			String v = params.get(name);
			return v == null ? "" : v.trim();
		}

		String header(String name) {
			String v = headers.getFirst(name);
			return v == null || v.isEmpty() || v.equals("null") ? null : v;
		}
	}

	static class Reply {
		int status = 200;
		String type = "application/json; charset=UTF-8";
		byte[] body;

		Reply(Object json) {
			body = (json instanceof String ? (String) json : GSON.toJson(json)).getBytes(StandardCharsets.UTF_8);
		}

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	private static void handle(HttpExchange ex) {
		Reply reply;
		try {
			Req r = new Req(ex);
			synchronized (LOCK) {
				reply = route(r);
				if (r.method.equals("POST")) {
					store.save();
				}
			}
			if (reply == null) { // a refused host (NpDatacenter): the connection drops unanswered
				ex.close();
				return;
			}
			if (!r.path.equals("/push/poll") && !r.path.equals("/device/poll")) {
				String said = new String(reply.body, StandardCharsets.UTF_8);
				System.out.println("[server] " + r.method + " " + r.path + " " + r.params.keySet() + " -> " + reply.status
						+ " " + (reply.type.startsWith("application/json") ? said.substring(0, Math.min(120, said.length())) : ""));
			}
		} catch (Throwable t) {
			t.printStackTrace();
			reply = new Reply(500, "text/plain; charset=UTF-8", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
		}
		try {
			ex.getResponseHeaders().set("Content-Type", reply.type);
			ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
			ex.getResponseBody().write(reply.body);
		} catch (Exception e) {
			// the client went away
		} finally {
			ex.close();
		}
	}

	static Reply ok(Object data) {
		JsonObject o = new JsonObject();
		o.addProperty("code", OK);
		o.addProperty("msg", "成功");
		if (data != null) {
			o.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
		}
		return new Reply(o);
	}

	static Reply fail(int code, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		o.addProperty("msg", msg);
		return new Reply(o);
	}

	static Reply fail(String msg) {
		return fail(FAIL, msg);
	}

	static Reply text(int status, String s) {
		return new Reply(status, "text/plain; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
	}

	// ---- the work ----

	private static Reply route(Req r) throws Exception {
		String path = r.path;
		// who asks: the account of the header userid, if its userToken is the account's current one
		Store.User me = store.userById(r.header("userid"));
		String token = r.header("userToken");
		boolean api = path.matches("/(SyUser|user|business|IM|record)/.*");
		boolean signIn = path.matches("/SyUser/(login|register|sendCode|forgetPassword)");
		if (api && !signIn && me != null && token != null && !token.equals(me.userToken)) {
			return fail(OTHER_DEVICE, "账户已在其它设备登录");
		}
		if (me != null && (token == null || !token.equals(me.userToken))) {
			me = null;
		}
		if (api && !signIn && me == null && path.matches(".*/(logout|updateUserInfo|resetPassword|setLogo|pastcase"
				+ "|sendVideo|closeVideo|confirmAppVideoStatus|queryNewList|IMSearch)")) {
			return fail("请先登录");
		}
		if (path.startsWith("/np/") || path.startsWith("/nps/") || path.startsWith("/datacenter/")) {
			return NetphoneServer.route(r);
		}
		String phone = r.p("phone");
		switch (path) {
		case "/SyUser/sendCode": {
			String type = r.p("type");
			Store.User u = store.userByAccount(phone);
			if (type.equals("register")) {
				if (!phone.matches("\\d{8}|\\d{11}")) {
					return fail("手机号格式错误");
				}
				if (u != null) {
					return fail("该手机号已注册");
				}
			} else if (type.equals("forget")) {
				if (u == null) {
					return fail("该账号未注册");
				}
			} else {
				return fail("验证码类型错误");
			}
			sendCode(type, phone);
			return ok(null);
		}
		case "/SyUser/register": {
			if (!r.p("verifycode").equals(store.codes.get("register:" + phone))) {
				return fail("验证码错误");
			}
			if (store.userByAccount(phone) != null) {
				return fail("该手机号已注册");
			}
			if (!r.p("password").matches("[a-zA-Z0-9]{6,18}")) {
				return fail("密码须为6到18位字母或数字");
			}
			Store.User u = new Store.User();
			u.userId = String.valueOf(store.nextId++);
			u.phone = phone;
			u.name = phone;
			u.videoNum = NpPassport.nubeFor(phone, String.format("6%07d", Integer.parseInt(u.userId)));
			u.uid = secret();
			u.appkey = APPKEY;
			u.openFireAccount = "sy" + phone;
			u.userToken = secret();
			store.users.put(phone, u);
			store.passwords.put(phone, hash(r.p("password")));
			store.codes.remove("register:" + phone);
			chatAccount(u.openFireAccount, u.uid);
			return ok(userData(u));
		}
		case "/SyUser/login": {
			Store.User u = store.userByAccount(phone);
			if (u == null) {
				return fail("账号不存在");
			}
			if (!hash(r.p("password")).equals(store.passwords.get(u.phone))) {
				return fail("密码错误");
			}
			u.userToken = secret(); // the token of any other device is no longer current
			return ok(userData(u));
		}
		case "/SyUser/forgetPassword": {
			Store.User u = store.userByAccount(phone);
			if (u == null) {
				return fail("该账号未注册");
			}
			if (!r.p("verifycode").equals(store.codes.get("forget:" + phone))) {
				return fail("验证码错误");
			}
			if (!r.p("password").matches("[a-zA-Z0-9]{6,18}")) {
				return fail("密码须为6到18位字母或数字");
			}
			store.passwords.put(u.phone, hash(r.p("password")));
			store.codes.remove("forget:" + phone);
			u.userToken = null; // every device logs in again
			return ok(userData(u));
		}
		case "/SyUser/logout":
			me.userToken = null;
			return ok(userData(me));
		case "/SyUser/updateUserInfo":
		case "/SyUser/resetPassword": {
			for (String f : new String[] { "name", "sex", "scale", "address", "farmName", "email", "areaName", "userNameSpell" }) {
				if (!r.p(f).isEmpty()) {
					Store.User.class.getDeclaredField(f).set(me, r.p(f));
				}
			}
			if (!r.p("password").isEmpty()) {
				if (!r.p("oldPassword").isEmpty() && !hash(r.p("oldPassword")).equals(store.passwords.get(me.phone))) {
					return fail("原密码错误");
				}
				if (!r.p("password").matches("[a-zA-Z0-9]{6,18}")) {
					return fail("密码须为6到18位字母或数字");
				}
				store.passwords.put(me.phone, hash(r.p("password")));
			}
			return ok(userData(me));
		}
		case "/SyUser/setLogo": {
			byte[] image;
			try {
				image = Base64.getMimeDecoder().decode(r.p("logo"));
			} catch (IllegalArgumentException e) {
				image = new byte[0];
			}
			if (image.length == 0) {
				return fail("头像数据错误");
			}
			String name = "logo-" + me.userId + "-" + System.currentTimeMillis() + (image[0] == (byte) 0x89 ? ".png" : ".jpg");
			store.putFile(name, image);
			me.logo = base + "/files/" + name;
			return ok(me);
		}
		case "/SyUser/feedback": {
			if (r.p("content").isEmpty()) {
				return fail("反馈内容不能为空");
			}
			Map<String, String> f = new LinkedHashMap<>(r.params);
			f.put("phone", me == null ? "" : me.phone);
			f.put("time", now(System.currentTimeMillis()));
			store.feedback.add(f);
			return ok(null);
		}
		case "/SyUser/checkAppVersion": {
			JsonObject v = GSON.toJsonTree(store.version).getAsJsonObject();
			v.addProperty("downloadUrl", base + "/download/shouyiwang-" + store.version.get("version") + ".apk");
			return ok(v);
		}
		case "/SyUser/pastcase": {
			JsonArray list = new JsonArray();
			for (Store.Case c : store.cases) {
				if (c.phone.equals(me.phone)) {
					JsonObject o = GSON.toJsonTree(c).getAsJsonObject();
					o.addProperty("htmlFilePath", base + "/case/" + c.caseId + ".html");
					list.add(o);
				}
			}
			return ok(list);
		}
		case "/user/platform": {
			JsonObject o = new JsonObject();
			o.addProperty("platform", store.platform);
			return ok(o);
		}
		case "/user/report": {
			Store.User u = r.p("userId").isEmpty() ? me : store.userById(r.p("userId"));
			if (u == null || r.p("token").isEmpty()) {
				return fail("用户或token为空");
			}
			store.pushTokens.values().removeIf(r.p("token")::equals);
			store.pushTokens.put(u.userId, r.p("token"));
			return ok(null);
		}
		case "/business/queryDoctorList": {
			JsonArray list = new JsonArray();
			for (JsonObject d : store.doctors) {
				if (r.p("page").isEmpty() || r.p("page").equals("1")) {
					list.add(forApp(d));
				}
			}
			return ok(list);
		}
		case "/business/queryDoctorDetail": {
			JsonObject d = store.doctor("doctorId", r.p("doctorId"));
			return d == null ? fail("医生不存在") : ok(forApp(d));
		}
		case "/business/sendVideo": {
			JsonObject d = store.doctor("doctorId", r.p("doctorId"));
			if (d == null) {
				return fail("医生不存在");
			}
			if (d.get("status").getAsString().equals("0")) {
				return fail("医生不在线");
			}
			List<String> q = store.queues.computeIfAbsent(r.p("doctorId"), k -> new ArrayList<>());
			if (!q.contains(me.userId)) {
				q.add(me.userId);
			}
			JsonObject o = new JsonObject();
			o.addProperty("beforeNum", String.valueOf(q.indexOf(me.userId)));
			grantHead(r.p("doctorId"));
			return ok(o);
		}
		case "/business/closeVideo":
			leaveQueue(r.p("doctorId"), me.userId);
			return ok(null);
		case "/business/confirmAppVideoStatus": {
			JsonObject d = store.doctor("openFireAccount", r.p("exportphone"));
			if (d == null) {
				return fail("医生不存在");
			}
			String doctorId = d.get("doctorId").getAsString();
			if (r.p("type").equals("1")) {
				store.granted.put(doctorId, me.userId); // in a call with this user
			} else {
				leaveQueue(doctorId, me.userId);
			}
			return ok(null);
		}
		case "/IM/addMessage": {
			if (r.p("sendId").isEmpty() || r.p("receiveId").isEmpty()) {
				return fail("收发账号为空");
			}
			addMessage(r.p("sendId"), r.p("receiveId"), r.p("type"), r.p("content"));
			return ok(null);
		}
		case "/IM/upload": {
			byte[] file = r.files.get("file");
			if (file == null || r.p("sendId").isEmpty() || r.p("receiveId").isEmpty()) {
				return fail("文件或收发账号为空");
			}
			String fileName = r.fileNames.get("file").replaceAll("[^A-Za-z0-9._-]", "_");
			String name = "im-" + System.currentTimeMillis() + "-" + fileName;
			store.putFile(name, file);
			JsonObject info = new JsonObject();
			info.addProperty("type", r.p("fileType"));
			info.addProperty("url", base + "/files/" + name);
			info.addProperty("thumbnail", base + "/files/" + name);
			info.addProperty("fileName", fileName);
			info.addProperty("fileSize", String.valueOf(file.length));
			info.addProperty("duration", r.p("duration").matches("\\d+") ? Integer.parseInt(r.p("duration")) : 0);
			addMessage(r.p("sendId"), r.p("receiveId"), r.p("fileType"), info.toString());
			return ok(info);
		}
		case "/IM/query": {
			Store.User u = store.users.get(phone);
			if (u == null) {
				return fail("用户不存在");
			}
			String other = account(r.p("doctorName"));
			JsonArray list = new JsonArray();
			for (Store.Msg m : store.messages) {
				if ((m.sendId.equals(u.openFireAccount) && m.receiveId.equals(other))
						|| (m.sendId.equals(other) && m.receiveId.equals(u.openFireAccount))) {
					JsonObject c = content(m);
					JsonObject o = new JsonObject();
					o.addProperty("type", m.type.matches("\\d+") ? Integer.parseInt(m.type) : 0);
					o.addProperty("username", nameOf(m.sendId));
					o.addProperty("datetime", now(m.time));
					o.addProperty("isSend", m.sendId.equals(u.openFireAccount));
					o.addProperty("content", str(c, "message"));
					o.addProperty("filePath", str(c, "url"));
					o.addProperty("thumbnail", str(c, "thumbnail"));
					o.addProperty("duration", c.has("duration") ? c.get("duration").getAsInt() : 0);
					o.addProperty("docLogo", logoOf(other));
					o.addProperty("loadState", 1);
					list.add(o);
				}
			}
			return ok(list);
		}
		case "/IM/queryNewList":
		case "/IM/IMSearch": {
			// the last message with each partner, the newest conversation first
			Map<String, Store.Msg> last = new LinkedHashMap<>();
			Map<String, Boolean> found = new HashMap<>();
			String search = r.p("search");
			for (Store.Msg m : store.messages) {
				String other = m.sendId.equals(me.openFireAccount) ? m.receiveId
						: m.receiveId.equals(me.openFireAccount) ? m.sendId : null;
				if (other != null) {
					last.remove(other);
					last.put(other, m);
					if (nameOf(other).contains(search) || str(content(m), "message").contains(search)) {
						found.put(other, true);
					}
				}
			}
			List<JsonObject> list = new ArrayList<>();
			for (Map.Entry<String, Store.Msg> e : last.entrySet()) {
				if (found.containsKey(e.getKey())) {
					Store.Msg m = e.getValue();
					JsonObject o = new JsonObject();
					o.addProperty("senderId", e.getKey());
					o.addProperty("senderName", nameOf(e.getKey()));
					o.addProperty("logo", logoOf(e.getKey()));
					o.addProperty("content", summary(m));
					o.addProperty("type", m.type);
					o.addProperty("time", now(m.time));
					list.add(0, o);
				}
			}
			return ok(GSON.toJsonTree(list));
		}
		case "/record/upload": {
			byte[] data = r.files.containsKey("file") ? r.files.get("file") : r.body;
			if (data.length == 0) {
				return fail("录音为空");
			}
			String owner = me != null ? me.userId : String.valueOf(r.header("userid"));
			String name = "record-" + owner + "-" + System.currentTimeMillis() + ".pcm";
			store.putFile(name, data);
			Map<String, String> rec = new LinkedHashMap<>();
			rec.put("userId", owner);
			rec.put("url", base + "/files/" + name);
			rec.put("size", String.valueOf(data.length));
			rec.put("time", now(System.currentTimeMillis()));
			store.records.add(rec);
			return ok(rec);
		}
		case "/push/register": {
			String t = (r.p("platform").isEmpty() ? "push" : r.p("platform")) + "-" + secret();
			store.pushQueues.put(t, new JsonArray());
			JsonObject o = new JsonObject();
			o.addProperty("token", t);
			return new Reply(o);
		}
		case "/push/poll":
		case "/device/poll": {
			Map<String, JsonArray> queues = path.equals("/push/poll") ? store.pushQueues : store.deviceEvents;
			String key = path.equals("/push/poll") ? r.p("token") : r.p("videoNum");
			JsonArray pending = queues.getOrDefault(key, new JsonArray());
			if (queues.containsKey(key)) {
				queues.put(key, new JsonArray());
			}
			return new Reply(pending);
		}
		case "/push/unregister":
			store.pushQueues.remove(r.p("token"));
			store.pushTokens.values().removeIf(r.p("token")::equals);
			return new Reply("{}");
		case "/device/shortMsg": {
			if (store.doctor("videoId", r.p("to")) == null && NetphoneServer.userByNube(r.p("to")) == null) {
				return new Reply(404, "text/plain; charset=UTF-8", new byte[0]);
			}
			JsonObject e = new JsonObject();
			e.addProperty("event", "shortMsg");
			e.addProperty("sender", r.p("from"));
			e.addProperty("message", r.p("text"));
			store.deviceEvents.computeIfAbsent(r.p("to"), k -> new JsonArray()).add(e);
			return new Reply("{}");
		}
		case "/device/notify": {
			JsonObject e = new JsonObject();
			e.addProperty("event", "notify");
			e.addProperty("sender", r.p("from"));
			e.addProperty("notifyInfo", r.p("info"));
			store.deviceEvents.computeIfAbsent(r.p("to"), k -> new JsonArray()).add(e);
			return new Reply("{}");
		}
		case "/device/peer": {
			JsonObject d = store.doctor("videoId", r.p("videoNum")), o = new JsonObject();
			Store.User u = null;
			for (Store.User v : store.users.values()) {
				u = v.videoNum.equals(r.p("videoNum")) ? v : u;
			}
			o.addProperty("found", d != null || u != null);
			o.addProperty("name", d != null ? d.get("name").getAsString() : u != null ? u.name : "");
			o.addProperty("status", d != null ? d.get("status").getAsString() : u != null ? "1" : "0");
			return new Reply(o);
		}
		case "/stub/ping":
			return text(200, "server stand-in");
		case "/stub/code": {
			String code = store.codes.get((r.p("type").isEmpty() ? "register" : r.p("type")) + ":" + phone);
			if (code == null && r.p("type").isEmpty()) {
				code = store.codes.get("forget:" + phone);
			}
			return code == null ? text(404, "no code for " + phone) : text(200, code);
		}
		case "/stub/platform":
			store.platform = r.p("platform");
			return ok(null);
		case "/stub/push": {
			JsonObject fields = new JsonObject();
			r.params.forEach((k, v) -> {
				if (!k.equals("phone") && !k.equals("token") && !k.equals("msgType")) {
					fields.addProperty(k, v);
				}
			});
			Store.User u = store.users.get(phone);
			String to = !r.p("token").isEmpty() ? r.p("token") : u == null ? null : store.pushTokens.get(u.userId);
			JsonObject o = new JsonObject();
			o.addProperty("delivered", pushTo(to, Integer.parseInt(r.p("msgType")), fields));
			return ok(o);
		}
		case "/stub/doctorStatus": {
			JsonObject d = store.doctor("doctorId", r.p("doctorId"));
			if (d == null) {
				return fail("医生不存在");
			}
			d.addProperty("status", r.p("status"));
			JsonObject fields = new JsonObject();
			fields.addProperty("doctorId", r.p("doctorId"));
			for (String userId : new ArrayList<>(store.pushTokens.keySet())) {
				push(userId, r.p("status").equals("0") ? 7 : 1, fields);
			}
			if (r.p("status").equals("0")) {
				store.queues.remove(r.p("doctorId"));
				store.granted.remove(r.p("doctorId"));
			} else {
				grantHead(r.p("doctorId"));
			}
			return ok(null);
		}
		case "/stub/queueAdd": {
			List<String> q = store.queues.computeIfAbsent(r.p("doctorId"), k -> new ArrayList<>());
			q.add("guest-" + (r.p("name").isEmpty() ? String.valueOf(q.size() + 1) : r.p("name")));
			grantHead(r.p("doctorId"));
			JsonObject o = new JsonObject();
			o.addProperty("queue", q.size());
			return ok(o);
		}
		case "/stub/queueNext": {
			List<String> q = store.queues.getOrDefault(r.p("doctorId"), new ArrayList<>());
			if (!q.isEmpty()) {
				leaveQueue(r.p("doctorId"), q.get(0));
			}
			return ok(null);
		}
		case "/stub/incomingCall": {
			Store.User u = store.users.get(phone);
			JsonObject d = store.doctor("doctorId", r.p("doctorId"));
			if (u == null || d == null) {
				return fail("用户或医生不存在");
			}
			JsonObject e = new JsonObject();
			e.addProperty("event", "incoming");
			e.addProperty("callerNum", d.get("videoId").getAsString());
			e.addProperty("callerName", d.get("name").getAsString());
			e.addProperty("doctorId", d.get("doctorId").getAsString());
			e.addProperty("openFireAccount", d.get("openFireAccount").getAsString());
			e.addProperty("callType", r.p("callType").isEmpty() ? "1" : r.p("callType"));
			store.deviceEvents.computeIfAbsent(u.videoNum, k -> new JsonArray()).add(e);
			return ok(null);
		}
		case "/stub/version":
			for (String k : new String[] { "serverVersionCode", "version", "isForce", "remark" }) {
				if (r.params.containsKey(k)) {
					store.version.put(k, r.p(k));
				}
			}
			return ok(store.version);
		case "/stub/case": {
			JsonObject d = store.doctor("doctorId", r.p("doctorId"));
			if (store.users.get(phone) == null || d == null) {
				return fail("用户或医生不存在");
			}
			Store.Case c = new Store.Case();
			c.caseId = "C" + (store.cases.size() + 1);
			c.phone = phone;
			c.DiagnosisTime = now(System.currentTimeMillis());
			c.ExpertName = d.get("name").getAsString();
			c.jobTitle = d.get("jobTitle").getAsString();
			c.DiagnosisResult = r.p("diagnosisResult");
			c.drugName = r.p("drugName");
			c.drugCode = r.p("drugCode");
			c.use = r.p("use");
			store.cases.add(c);
			return ok(c);
		}
		case "/stub/store":
			return new Reply(store.toJson());
		case "/stub/reset": {
			Map<String, JsonArray> pushQueues = store.pushQueues; // the push service's state stays
			store = Store.open(dir, doctorsFile, true);
			store.pushQueues = pushQueues;
			prepare();
			return ok(null);
		}
		default:
			break;
		}
		String name = path.substring(path.lastIndexOf('/') + 1);
		if (path.startsWith("/files/") && store.files.containsKey(name)) {
			String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg"
					: name.endsWith(".amr") ? "audio/amr" : "application/octet-stream";
			return new Reply(200, type, store.files.get(name));
		}
		if (path.startsWith("/case/") && name.endsWith(".html")) {
			for (Store.Case c : store.cases) {
				if (name.equals(c.caseId + ".html")) {
					String html = "<html><head><meta charset=\"utf-8\"><title>病例</title></head><body><h3>病例 " + c.caseId
							+ "</h3><p>诊断时间：" + c.DiagnosisTime + "</p><p>兽医：" + c.ExpertName + " " + c.jobTitle
							+ "</p><p>诊断结果：" + c.DiagnosisResult + "</p><p>药品：" + c.drugName + "（" + c.drugCode
							+ "）</p><p>用法：" + c.use + "</p></body></html>";
					return new Reply(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
				}
			}
		}
		if (path.startsWith("/download/") && name.endsWith(".apk")) {
			ByteArrayOutputStream apk = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(apk)) {
				zip.putNextEntry(new ZipEntry("version.txt"));
				zip.write(GSON.toJson(store.version).getBytes(StandardCharsets.UTF_8));
			}
			return new Reply(200, "application/vnd.android.package-archive", apk.toByteArray());
		}
		return text(404, "no " + r.method + " " + path);
	}

	/** What a user sees of an account: LoginResponse's data {"userInfo": ..}. */
	static JsonObject userData(Store.User u) {
		JsonObject o = new JsonObject();
		o.add("userInfo", GSON.toJsonTree(u));
		return o;
	}

	/** A vet as data/DoctorsData reads it: doctors.json without the chat password, with the list's names. */
	static JsonObject forApp(JsonObject d) {
		JsonObject o = d.deepCopy();
		o.remove("uid");
		o.addProperty("nickName", d.get("name").getAsString());
		o.addProperty("iconURL", d.get("logo").getAsString());
		o.addProperty("state", d.get("status").getAsString().equals("0") ? 0 : 1);
		o.addProperty("forte", d.get("goodAt").getAsString());
		return o;
	}

	/** Tells the head of a vet's queue to call, when the vet is online and free. */
	static void grantHead(String doctorId) {
		List<String> q = store.queues.get(doctorId);
		JsonObject d = store.doctor("doctorId", doctorId);
		if (q != null && !q.isEmpty() && !store.granted.containsKey(doctorId) && d != null
				&& !d.get("status").getAsString().equals("0")) {
			store.granted.put(doctorId, q.get(0));
			JsonObject fields = new JsonObject();
			fields.addProperty("doctorId", doctorId);
			push(q.get(0), 3, fields);
		}
	}

	/** A user leaves a vet's queue (or call): those behind move up and the new head may call. */
	static void leaveQueue(String doctorId, String userId) {
		List<String> q = store.queues.getOrDefault(doctorId, new ArrayList<>());
		int at = q.indexOf(userId);
		q.remove(userId);
		if (userId.equals(store.granted.get(doctorId))) {
			store.granted.remove(doctorId);
		}
		JsonObject fields = new JsonObject();
		fields.addProperty("doctorId", doctorId);
		for (int i = Math.max(at, 0); at >= 0 && i < q.size(); i++) {
			fields.addProperty("beforeNum", String.valueOf(i));
			push(q.get(i), 2, fields);
		}
		grantHead(doctorId);
	}

	static boolean push(String userId, int msgType, JsonObject fields) {
		return pushTo(store.pushTokens.get(userId), msgType, fields);
	}

	static boolean pushTo(String token, int msgType, JsonObject fields) {
		JsonArray pending = token == null ? null : store.pushQueues.get(token);
		if (pending == null) {
			return false;
		}
		JsonObject content = fields.deepCopy();
		content.addProperty("msgType", msgType);
		JsonObject m = new JsonObject();
		m.addProperty("title", "视频兽医");
		m.addProperty("content", content.toString());
		m.addProperty("custom", content.toString());
		pending.add(m);
		return true;
	}

	static void addMessage(String sendId, String receiveId, String type, String content) {
		Store.Msg m = new Store.Msg();
		m.sendId = sendId;
		m.receiveId = receiveId;
		m.type = type;
		m.content = content;
		m.time = System.currentTimeMillis();
		store.messages.add(m);
	}

	/** The chat account of a vet's or a user's name (or the name itself, taken as an account). */
	static String account(String name) {
		JsonObject d = store.doctor("name", name);
		if (d != null) {
			return d.get("openFireAccount").getAsString();
		}
		for (Store.User u : store.users.values()) {
			if (u.name.equals(name)) {
				return u.openFireAccount;
			}
		}
		return name;
	}

	static String nameOf(String account) {
		JsonObject d = store.doctor("openFireAccount", account);
		if (d != null) {
			return d.get("name").getAsString();
		}
		for (Store.User u : store.users.values()) {
			if (u.openFireAccount.equals(account)) {
				return u.name;
			}
		}
		return account;
	}

	static String logoOf(String account) {
		JsonObject d = store.doctor("openFireAccount", account);
		if (d != null) {
			return d.get("logo").getAsString();
		}
		for (Store.User u : store.users.values()) {
			if (u.openFireAccount.equals(account)) {
				return u.logo;
			}
		}
		return "";
	}

	/** A message's content as JSON (the app sends OpenFireMessageInfo); plain text becomes {"message":..}. */
	static JsonObject content(Store.Msg m) {
		try {
			return JsonParser.parseString(m.content).getAsJsonObject();
		} catch (Exception e) {
			JsonObject o = new JsonObject();
			o.addProperty("message", m.content);
			return o;
		}
	}

	static String summary(Store.Msg m) {
		return m.type.equals("1") ? "[图片]" : m.type.equals("2") ? "[语音]" : str(content(m), "message");
	}

	/** o's value of key as text: "" when o or the value is missing or null; an object or array as its JSON. */
	static String str(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	static String now(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}

	/** A new SMS code of this type for the phone: kept for the check, and printed (the stand-in's SMS). */
	static void sendCode(String type, String phone) {
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		store.codes.put(type + ":" + phone, code);
		System.out.println("[server] SMS to " + phone + " (" + type + "): " + code);
	}

	static String secret() {
		byte[] b = new byte[8];
		RANDOM.nextBytes(b);
		StringBuilder s = new StringBuilder();
		for (byte x : b) {
			s.append(String.format("%02x", x));
		}
		return s.toString();
	}

	/** What the store keeps of a password: SHA-256 of its MD5 (the netphone servers get the MD5 alone). */
	static String hash(String password) throws Exception {
		return digest("SHA-256", digest("MD5", password));
	}

	/** Whether md5 is the MD5 of the account's password (what the netphone servers get). */
	static boolean md5Is(Store.User u, String md5) throws Exception {
		return digest("SHA-256", md5).equals(store.passwords.get(u.phone));
	}

	static String digest(String algorithm, String text) throws Exception {
		StringBuilder s = new StringBuilder();
		for (byte x : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
			s.append(String.format("%02x", x));
		}
		return s.toString();
	}
}
