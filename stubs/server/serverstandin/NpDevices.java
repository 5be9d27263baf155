package serverstandin;

// The netphone stand-in's devices: house keeping (server "housekeeping", the NPS
// answer's NubeActivityService; the app posts to .../houseKeeping). Requests carry flat form fields
// (service, accessToken, nubeNumber, ...).
//
// Store: np("housekeeping") {"<owner nube>": {"<device nube>": {"type","autoDetect",
// "receiveAlerts","houseKeeping","relatedTime"}}}. Family numbers and alarms go to the message
// server's store (NpMessage).
//
// House keeping (token not an account's current one: -201; device not bound to the caller: -3):
//   getHKRelation      -> {"devices":[{"nubeNumber","type","autoDetect","receiveAlerts","houseKeeping"}]}
//   getAutoDetect      nubeNumber -> {"autoDetect","houseKeeping"}
//   setupAutoDetect    nubeNumber, autoDetect 0|1 (else -1)
//   saveHKRelation     nubeNumber, operateType 2, receiveAlerts 0|1 (else -1)
//   removeHKRelation   nubeNumber: the binding ends
// Stand-in only, POST /np/stub with service=... (the device's side, which is no part of this app):
//   bindDevice         phone (the account), device[, type, autoDetect, receiveAlerts, houseKeeping]: the TV accepts the binding
//   addFamilyNumber    phone, fnNubeNumber, nickName, fnPhone: the TV accepts the one-key visit
//   raiseAlarm         device, photos (count, 1 by default): the TV's alarm with its snapshots (each
//                      a stored picture under /files/), sent as a message of type "alarm" to each
//                      account bound to it that receives alerts

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Base64;
import java.util.Map;
import java.util.UUID;

class NpDevices {
	static void register() {
		hk("getHKRelation", (r, p, me) -> {
			JsonArray list = new JsonArray();
			for (Map.Entry<String, JsonElement> e : devices(me).entrySet()) {
				JsonObject d = e.getValue().getAsJsonObject().deepCopy();
				d.addProperty("nubeNumber", e.getKey());
				list.add(d);
			}
			return NetphoneServer.ok("devices", list);
		});
		hk("getAutoDetect", (r, p, me) -> {
			JsonObject d = device(me, r.p("nubeNumber"));
			if (d == null) {
				return NetphoneServer.status("-3", "未关联该设备");
			}
			JsonObject o = NetphoneServer.head("0", "");
			o.add("autoDetect", d.get("autoDetect"));
			o.add("houseKeeping", d.get("houseKeeping"));
			return new AppServer.Reply(o);
		});
		hk("setupAutoDetect", (r, p, me) -> set(r, me, "autoDetect"));
		hk("saveHKRelation", (r, p, me) -> set(r, me, "receiveAlerts"));
		hk("removeHKRelation", (r, p, me) -> {
			if (devices(me).remove(r.p("nubeNumber")) == null) {
				return NetphoneServer.status("-3", "未关联该设备");
			}
			return NetphoneServer.status("0", "");
		});

		NetphoneServer.SERVICES.put("stub/bindDevice", (r, p) -> {
			Store.User u = AppServer.store.userByAccount(r.p("phone"));
			if (u == null || !r.p("device").matches("\\d{8}")) {
				return NetphoneServer.status("-1", "no such account or device number");
			}
			JsonObject d = new JsonObject();
			d.addProperty("type", r.p("type").isEmpty() ? "X1" : r.p("type"));
			d.addProperty("autoDetect", flag(r.p("autoDetect"), 0));
			d.addProperty("receiveAlerts", flag(r.p("receiveAlerts"), 1));
			d.addProperty("houseKeeping", flag(r.p("houseKeeping"), 1));
			d.addProperty("relatedTime", System.currentTimeMillis());
			devices(u).add(r.p("device"), d);
			return NetphoneServer.status("0", "");
		});
		NetphoneServer.SERVICES.put("stub/addFamilyNumber", (r, p) -> {
			Store.User u = AppServer.store.userByAccount(r.p("phone"));
			if (u == null || !r.p("fnNubeNumber").matches("\\d{8}")) {
				return NetphoneServer.status("-1", "no such account or number");
			}
			JsonObject f = new JsonObject();
			f.addProperty("fnNubeNumber", r.p("fnNubeNumber"));
			f.addProperty("nickName", r.p("nickName"));
			f.addProperty("fnPhone", r.p("fnPhone"));
			NpMessage.family(u).add(f);
			return NetphoneServer.status("0", "");
		});
		NetphoneServer.SERVICES.put("stub/raiseAlarm", (r, p) -> {
			String device = r.p("device");
			int n = r.p("photos").isEmpty() ? 1 : Integer.parseInt(r.p("photos"));
			String id = UUID.randomUUID().toString();
			JsonArray photos = new JsonArray();
			String time = AppServer.now(System.currentTimeMillis());
			for (int i = 0; i < n; i++) {
				// the snapshot: the stand-in's one picture (DEFAULT_LOGO), stored so that its URL is served
				String name = "alarm-" + id + "-" + i + ".png";
				AppServer.store.putFile(name, Base64.getDecoder().decode(AppServer.DEFAULT_LOGO));
				JsonObject ph = new JsonObject();
				ph.addProperty("thumbUrl", AppServer.base + "/files/" + name);
				ph.addProperty("originalUrl", AppServer.base + "/files/" + name);
				ph.addProperty("takeTime", time);
				photos.add(ph);
			}
			int sent = 0;
			for (Map.Entry<String, JsonElement> owner : AppServer.store.np("housekeeping").entrySet()) {
				JsonObject d = owner.getValue().getAsJsonObject().getAsJsonObject(device);
				if (d != null && d.get("receiveAlerts").getAsInt() == 1) {
					NpMessage.deliver(owner.getKey(), device, new JsonPrimitive("alarm"), "housekeeping", "", photos.toString());
					sent++;
				}
			}
			JsonObject o = NetphoneServer.head("0", "");
			o.addProperty("sent", sent);
			return new AppServer.Reply(o);
		});
	}

	private static void hk(String name, NetphoneServer.Authed s) {
		NetphoneServer.SERVICES.put("housekeeping/" + name, NetphoneServer.authed("-201", s));
	}

	/** A switch of a bound device set from the form field of the same name (0 or 1). */
	private static AppServer.Reply set(AppServer.Req r, Store.User me, String field) {
		JsonObject d = device(me, r.p("nubeNumber"));
		if (d == null) {
			return NetphoneServer.status("-3", "未关联该设备");
		}
		if (!r.p(field).matches("[01]")) {
			return NetphoneServer.status("-1", "参数有误");
		}
		d.addProperty(field, Integer.parseInt(r.p(field)));
		return NetphoneServer.status("0", "");
	}

	private static JsonObject devices(Store.User u) {
		return Store.obj(AppServer.store.np("housekeeping"), u.videoNum);
	}

	private static JsonObject device(Store.User u, String nube) {
		return devices(u).getAsJsonObject(nube);
	}

	private static int flag(String v, int def) {
		return v.matches("[01]") ? Integer.parseInt(v) : def;
	}
}
