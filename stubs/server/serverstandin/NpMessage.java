package serverstandin;

// The message server of the netphone stand-in ("message" in the NPS answer, KEY_MESSAGE_SHARE_URL):
// an account logs in per app with its token (login: app, accessToken), other accounts send it
// messages (sendMessage: accessToken, params {receivers:[nube numbers], app, type, title, body}), and
// it downloads them (receiveMessages: accessToken -> messages, each handed out once); a TV's alarm
// comes into the same inbox (NpDevices' raiseAlarm). queryFamilyNumber: accessToken ->
// {"familyNumbers":[{"fnNubeNumber","nickName","fnPhone"}]} (the numbers NpDevices' addFamilyNumber
// gave the account). A token that is no account's current token answers status -15 (token invalid).
// Kept in store.np("message"): "inbox" {nube: [{"id","sender","receiver","app","type","title","body"
// (text),"time"}]}, "family" {nube: [family number]}.

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.UUID;

class NpMessage {
	static void register() {
		msg("login", (r, params, me) -> r.p("app").isEmpty() ? NetphoneServer.status("-1", "no app")
				: NetphoneServer.status("0", ""));
		msg("sendMessage", (r, params, me) -> {
			JsonArray receivers = params.has("receivers") ? params.getAsJsonArray("receivers") : new JsonArray();
			if (receivers.isEmpty()) {
				return NetphoneServer.status("-1", "no receivers");
			}
			for (JsonElement to : receivers) {
				deliver(to.getAsString(), me.videoNum, params.has("type") ? params.get("type") : new JsonPrimitive(0),
						params.has("app") ? AppServer.str(params, "app") : "netphone", AppServer.str(params, "title"),
						AppServer.str(params, "body"));
			}
			return NetphoneServer.status("0", "");
		});
		msg("receiveMessages", (r, params, me) -> {
			JsonArray messages = Store.arr(inbox(), me.videoNum);
			inbox().add(me.videoNum, new JsonArray());
			return NetphoneServer.ok("messages", messages);
		});
		msg("queryFamilyNumber", (r, params, me) -> NetphoneServer.ok("familyNumbers", family(me)));
	}

	private static void msg(String name, NetphoneServer.Authed s) {
		NetphoneServer.SERVICES.put("message/" + name, NetphoneServer.authed("-15", s));
	}

	/** A message into the inbox of nube number to, handed out by its next receiveMessages. */
	static void deliver(String to, String sender, JsonElement type, String app, String title, String body) {
		JsonObject m = new JsonObject();
		m.addProperty("id", UUID.randomUUID().toString());
		m.addProperty("sender", sender);
		m.addProperty("receiver", to);
		m.addProperty("app", app);
		m.add("type", type);
		m.addProperty("title", title);
		m.addProperty("body", body);
		m.addProperty("time", System.currentTimeMillis());
		Store.arr(inbox(), to).add(m);
	}

	/** The account's family numbers (the one-key visit's). */
	static JsonArray family(Store.User u) {
		return Store.arr(Store.obj(AppServer.store.np("message"), "family"), u.videoNum);
	}

	private static JsonObject inbox() {
		return Store.obj(AppServer.store.np("message"), "inbox");
	}
}
