package serverstandin;

// The contacts services of the netphone stand-in (server "unified", the NPS answer's
// UnifiedService): SearchAccount (who has these nube numbers or phones; also a user's own info),
// uploadContactsData and downloadContactsData (an account's friend list, paged, by last change).
// Kept in np("contacts"): nube number -> contactId -> contact (ContactPo's fields, lastTime set
// here), and np("requests"): nube number -> the friend requests waiting for it. Adding a friend
// (uploading a contact that names an account which does not have the uploader) leaves that account
// a request; its next download hands it on once, under "newFriends". Deleting the contact
// (isDeleted 1) withdraws a request not yet handed on. getRelatingNumbers answers the account's
// family numbers (NpMessage.family) as {"response":{"numbers":[{"nubeNumber","nickName","mobile"}]}}.
// Errors: -201 token, -103 empty parameter.

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

class NpContacts {
	static void register() {
		NetphoneServer.SERVICES.put("unified/SearchAccount", (r, p) -> {
			JsonArray nubes = p.has("nubeNumbers") ? p.getAsJsonArray("nubeNumbers") : new JsonArray();
			JsonArray accounts = p.has("accounts") ? p.getAsJsonArray("accounts") : new JsonArray();
			if (nubes.size() == 0 && accounts.size() == 0) {
				return NetphoneServer.status("-103", "参数不能为空");
			}
			JsonArray users = new JsonArray();
			for (Store.User u : AppServer.store.users.values()) {
				if (has(nubes, u.videoNum) || has(accounts, u.phone)) {
					JsonObject user = new JsonObject();
					user.addProperty("uid", u.userId);
					user.addProperty("nubeNumber", u.videoNum);
					user.addProperty("mobile", u.phone);
					user.addProperty("nickName", u.name);
					user.addProperty("realName", "");
					user.addProperty("headUrl", u.logo);
					user.addProperty("gender", u.sex);
					users.add(user);
				}
			}
			JsonObject response = new JsonObject();
			response.add("users", users);
			return NetphoneServer.ok("response", response);
		});
		NetphoneServer.SERVICES.put("unified/uploadContactsData", NetphoneServer.authed("-201", (r, p, u) -> {
			JsonObject mine = list(u.videoNum);
			for (JsonElement e : p.has("contacts") ? p.getAsJsonArray("contacts") : new JsonArray()) {
				JsonObject c = e.getAsJsonObject().deepCopy();
				String id = AppServer.str(c, "contactId");
				if (id.isEmpty()) {
					continue;
				}
				c.addProperty("lastTime", nextTime());
				mine.add(id, c);
				String friend = AppServer.str(c, "nubeNumber");
				if ("1".equals(AppServer.str(c, "isDeleted"))) {
					withdraw(friend, u.videoNum);
				} else {
					request(u, friend);
				}
			}
			JsonObject response = new JsonObject();
			response.add("contacts", new JsonArray());
			return NetphoneServer.ok("response", response);
		}));
		NetphoneServer.SERVICES.put("unified/downloadContactsData", NetphoneServer.authed("-201", (r, p, u) -> {
			String since = AppServer.str(p, "timestamp");
			List<JsonObject> changed = new ArrayList<>();
			for (String id : list(u.videoNum).keySet()) {
				JsonObject c = list(u.videoNum).getAsJsonObject(id);
				boolean deleted = "1".equals(AppServer.str(c, "isDeleted"));
				if (since.isEmpty() ? !deleted : AppServer.str(c, "lastTime").compareTo(since) > 0) {
					changed.add(c);
				}
			}
			changed.sort((a, b) -> AppServer.str(a, "lastTime").compareTo(AppServer.str(b, "lastTime")));
			int start = Math.max(1, p.has("startLineNo") ? p.get("startLineNo").getAsInt() : 1);
			int max = p.has("maxNum") ? p.get("maxNum").getAsInt() : 100;
			JsonArray contacts = new JsonArray();
			for (int i = start - 1; i < changed.size() && contacts.size() < max; i++) {
				contacts.add(changed.get(i));
			}
			JsonObject response = new JsonObject();
			response.add("contacts", contacts);
			JsonArray newFriends = new JsonArray();
			if (start == 1) {
				for (JsonElement e : requests(u.videoNum)) {
					JsonObject q = e.getAsJsonObject();
					if (!q.get("delivered").getAsBoolean()) {
						q.addProperty("delivered", true);
						JsonObject f = q.deepCopy();
						f.remove("delivered");
						newFriends.add(f);
					}
				}
			}
			response.add("newFriends", newFriends);
			return NetphoneServer.ok("response", response);
		}));
		NetphoneServer.SERVICES.put("unified/getRelatingNumbers", NetphoneServer.authed("-201", (r, p, u) -> {
			JsonArray numbers = new JsonArray();
			for (JsonElement e : NpMessage.family(u)) {
				JsonObject n = new JsonObject();
				n.addProperty("nubeNumber", AppServer.str(e.getAsJsonObject(), "fnNubeNumber"));
				n.addProperty("nickName", AppServer.str(e.getAsJsonObject(), "nickName"));
				n.addProperty("mobile", AppServer.str(e.getAsJsonObject(), "fnPhone"));
				numbers.add(n);
			}
			JsonObject response = new JsonObject();
			response.add("numbers", numbers);
			return NetphoneServer.ok("response", response);
		}));
	}

	/** A request to nube from u, unless nube is no account, is u, already has u, or already waits. */
	private static void request(Store.User u, String nube) {
		if (NetphoneServer.userByNube(nube) == null || nube.equals(u.videoNum) || hasFriend(nube, u.videoNum)) {
			return;
		}
		for (JsonElement e : requests(nube)) {
			if (u.videoNum.equals(AppServer.str(e.getAsJsonObject(), "nubeNumber"))) {
				return;
			}
		}
		JsonObject q = new JsonObject();
		q.addProperty("id", UUID.randomUUID().toString());
		q.addProperty("nubeNumber", u.videoNum);
		q.addProperty("number", u.phone);
		q.addProperty("nickname", u.name);
		q.addProperty("headUrl", u.logo);
		q.addProperty("contactUserId", u.userId);
		q.addProperty("sex", u.sex);
		q.addProperty("delivered", false);
		requests(nube).add(q);
	}

	/** Drops the request from 'from' to nube if it has not been handed on yet. */
	private static void withdraw(String nube, String from) {
		JsonArray list = requests(nube);
		for (int i = list.size() - 1; i >= 0; i--) {
			JsonObject q = list.get(i).getAsJsonObject();
			if (from.equals(AppServer.str(q, "nubeNumber")) && !q.get("delivered").getAsBoolean()) {
				list.remove(i);
			}
		}
	}

	private static boolean hasFriend(String owner, String nube) {
		for (String id : list(owner).keySet()) {
			JsonObject c = list(owner).getAsJsonObject(id);
			if (nube.equals(AppServer.str(c, "nubeNumber")) && !"1".equals(AppServer.str(c, "isDeleted"))) {
				return true;
			}
		}
		return false;
	}

	private static JsonObject list(String nube) {
		return Store.obj(AppServer.store.np("contacts"), nube);
	}

	private static JsonArray requests(String nube) {
		return Store.arr(AppServer.store.np("requests"), nube);
	}

	/** Milliseconds, 13 digits, rising with each change (string order is time order). */
	private static String nextTime() {
		JsonObject all = AppServer.store.np("contacts");
		long last = all.has("#last") ? all.get("#last").getAsLong() : 0;
		long t = Math.max(System.currentTimeMillis(), last + 1);
		all.addProperty("#last", t);
		return String.format("%013d", t);
	}

	private static boolean has(JsonArray list, String value) {
		for (JsonElement e : list) {
			if (value != null && !value.isEmpty() && value.equals(e.getAsString())) {
				return true;
			}
		}
		return false;
	}
}
