package serverstandin;

// The store of the app's server stand-in (see AppServer): accounts, codes, messages, uploads,
// cases, feedback, recordings. It lives in memory; given a folder it is also kept there
// (store.json and files/) and read back at the next start. The vets come from doctors.json.

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Store {
	/** An account as the app's model/UserInfo reads it (JSON names = its field names). */
	static class User {
		String userId, userToken, phone, name, logo = "", sex = "", scale = "", address = "", farmName = "",
				email = "", areaName = "", userNameSpell = "", videoNum, uid, appkey, openFireAccount,
				isVip = "0", vipStartTime = "", vipLastTime = "", vipEndTime = "";
	}

	/** One chat message between two chat accounts; content is the app's JSON as it was sent. */
	static class Msg {
		String sendId, receiveId, type, content;
		long time;
	}

	/** A past case a vet wrote for a user (the app's model/PastCaseInfo names). */
	static class Case {
		String caseId, phone, DiagnosisTime, ExpertName, jobTitle, DiagnosisResult, drugName, drugCode, use;
	}

	// kept (store.json)
	Map<String, User> users = new LinkedHashMap<>();      // by phone
	Map<String, String> passwords = new HashMap<>();      // phone -> SHA-256 of the password's MD5 (AppServer.hash)
	Map<String, String> pushTokens = new HashMap<>();     // userId -> push token it reported
	Map<String, String> codes = new HashMap<>();          // type + ":" + phone -> code
	List<Msg> messages = new ArrayList<>();
	List<Case> cases = new ArrayList<>();
	List<Map<String, String>> feedback = new ArrayList<>();
	List<Map<String, String>> records = new ArrayList<>();
	int nextId = 1001;
	String platform = "2";
	Map<String, String> version = new LinkedHashMap<>();
	/** The netphone servers' data (NetphoneServer), one JSON object per area ("contacts", "devices", ...). */
	Map<String, JsonObject> netphone = new LinkedHashMap<>();

	// not kept: read from doctors.json at each start, or live only while the server runs
	transient List<JsonObject> doctors = new ArrayList<>();
	transient Map<String, List<String>> queues = new HashMap<>();   // doctorId -> userIds (head first)
	transient Map<String, String> granted = new HashMap<>();        // doctorId -> userId told to call
	transient Map<String, JsonArray> pushQueues = new HashMap<>();  // token -> pending messages
	transient Map<String, JsonArray> deviceEvents = new HashMap<>(); // videoNum -> pending events
	transient Map<String, byte[]> files = new HashMap<>();
	transient File dir;

	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

	/** The store kept in dir (none: a new one), with the vets of doctorsFile. */
	static Store open(File dir, File doctorsFile, boolean fresh) throws Exception {
		Store s = new Store();
		if (dir != null && !fresh && new File(dir, "store.json").exists()) {
			// Gson runs the constructor, so the fields that are not kept start empty
			s = GSON.fromJson(Files.readString(new File(dir, "store.json").toPath()), Store.class);
			File[] kept = new File(dir, "files").listFiles();
			for (int i = 0; kept != null && i < kept.length; i++) {
				s.files.put(kept[i].getName(), Files.readAllBytes(kept[i].toPath()));
			}
		}
		s.dir = dir;
		for (var e : JsonParser.parseString(Files.readString(doctorsFile.toPath(), StandardCharsets.UTF_8))
				.getAsJsonArray()) {
			s.doctors.add(e.getAsJsonObject());
		}
		if (s.version.isEmpty()) {
			s.version.put("serverVersionCode", "1");
			s.version.put("version", "1.0");
			s.version.put("isForce", "0");
			s.version.put("remark", "");
		}
		return s;
	}

	void save() {
		if (dir == null) {
			return;
		}
		try {
			dir.mkdirs();
			Files.writeString(new File(dir, "store.json").toPath(), GSON.toJson(this));
		} catch (Exception e) {
			System.out.println("[server] cannot keep the store in " + dir + ": " + e);
		}
	}

	void putFile(String name, byte[] data) {
		files.put(name, data);
		if (dir != null) {
			try {
				new File(dir, "files").mkdirs();
				Files.write(new File(dir, "files/" + name).toPath(), data);
			} catch (Exception e) {
				System.out.println("[server] cannot keep " + name + ": " + e);
			}
		}
	}

	User userById(String userId) {
		for (User u : users.values()) {
			if (u.userId.equals(userId)) {
				return u;
			}
		}
		return null;
	}

	/** The account of a phone number, or of an e-mail address it has set. */
	User userByAccount(String phoneOrEmail) {
		if (phoneOrEmail == null || phoneOrEmail.isEmpty()) {
			return null;
		}
		User u = users.get(phoneOrEmail);
		for (User v : users.values()) {
			if (u == null && phoneOrEmail.equalsIgnoreCase(v.email)) {
				u = v;
			}
		}
		return u;
	}

	JsonObject doctor(String key, String value) {
		for (JsonObject d : doctors) {
			if (d.has(key) && d.get(key).getAsString().equals(value)) {
				return d;
			}
		}
		return null;
	}

	/** The netphone data of an area, made empty the first time. */
	JsonObject np(String area) {
		return netphone.computeIfAbsent(area, a -> new JsonObject());
	}

	/** The object o keeps under k, made empty the first time. */
	static JsonObject obj(JsonObject o, String k) {
		if (!o.has(k)) {
			o.add(k, new JsonObject());
		}
		return o.getAsJsonObject(k);
	}

	/** The array o keeps under k, made empty the first time. */
	static JsonArray arr(JsonObject o, String k) {
		if (!o.has(k)) {
			o.add(k, new JsonArray());
		}
		return o.getAsJsonArray(k);
	}

	String toJson() {
		return GSON.toJson(this);
	}
}
