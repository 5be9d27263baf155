package serverstandin;

// The message server of the netphone stand-in ("message" in the NPS answer, KEY_MESSAGE_SHARE_URL):
// an account logs in per app with its token (login: app, accessToken), other accounts send it
// messages (sendMessage: accessToken, params {receivers:[nube numbers], app, type, title, body}), and
// it downloads them (receiveMessages: accessToken -> messages, each handed out once). A token that is
// no account's current token answers status -15 (token invalid).
// Kept in store.np("message"): "apps" {nube: [app logged in to]}, "inbox" {nube: [message]}.

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

class NpMessage {
	static void register() {
		NetphoneServer.SERVICES.put("message/login", (r, params) -> {
			Store.User u = NetphoneServer.userByToken(r.p("accessToken"));
			if (u == null) {
				return NetphoneServer.status("-15", "token invalid");
			}
			if (r.p("app").isEmpty()) {
				return NetphoneServer.status("-1", "no app");
			}
			JsonArray apps = list(area().getAsJsonObject("apps"), u.videoNum);
			apps.remove(new JsonPrimitive(r.p("app")));
			apps.add(r.p("app"));
			return NetphoneServer.status("0", "");
		});
		NetphoneServer.SERVICES.put("message/sendMessage", (r, params) -> {
			Store.User u = NetphoneServer.userByToken(r.p("accessToken"));
			if (u == null) {
				return NetphoneServer.status("-15", "token invalid");
			}
			JsonArray receivers = params.has("receivers") ? params.getAsJsonArray("receivers") : new JsonArray();
			if (receivers.isEmpty()) {
				return NetphoneServer.status("-1", "no receivers");
			}
			for (JsonElement to : receivers) {
				JsonObject m = new JsonObject();
				m.addProperty("id", "m" + AppServer.store.nextId++);
				m.addProperty("sender", u.videoNum);
				m.addProperty("receiver", to.getAsString());
				m.addProperty("app", params.has("app") ? params.get("app").getAsString() : "netphone");
				m.add("type", params.has("type") ? params.get("type") : new JsonPrimitive(0));
				m.addProperty("title", params.has("title") ? params.get("title").getAsString() : "");
				JsonElement body = params.get("body");
				m.addProperty("body", body == null ? "" : body.isJsonPrimitive() ? body.getAsString() : body.toString());
				m.addProperty("time", System.currentTimeMillis());
				list(area().getAsJsonObject("inbox"), to.getAsString()).add(m);
			}
			return NetphoneServer.status("0", "");
		});
		NetphoneServer.SERVICES.put("message/receiveMessages", (r, params) -> {
			Store.User u = NetphoneServer.userByToken(r.p("accessToken"));
			if (u == null) {
				return NetphoneServer.status("-15", "token invalid");
			}
			JsonObject o = NetphoneServer.head("0", "");
			o.add("messages", list(area().getAsJsonObject("inbox"), u.videoNum));
			area().getAsJsonObject("inbox").add(u.videoNum, new JsonArray());
			return new AppServer.Reply(o);
		});
	}

	private static JsonObject area() {
		JsonObject a = AppServer.store.np("message");
		for (String k : new String[] { "apps", "inbox" }) {
			if (!a.has(k)) {
				a.add(k, new JsonObject());
			}
		}
		return a;
	}

	private static JsonArray list(JsonObject map, String key) {
		if (!map.has(key)) {
			map.add(key, new JsonArray());
		}
		return map.getAsJsonArray(key);
	}
}
