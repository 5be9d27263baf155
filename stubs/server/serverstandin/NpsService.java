package serverstandin;

// The address service (NPS) of the netphone stand-in: getServiceParameters answers the paramList
// that SaveResult stores, with the addresses of the servers the app uses, each pointing at this
// stand-in (NetphoneServer.url).

import com.google.gson.JsonObject;

class NpsService {
	static void register() {
		NetphoneServer.SERVICES.put("nps/getServiceParameters", (r, params) -> {
			JsonObject list = new JsonObject();
			url(list, "baikuPassportV2", "passport");
			url(list, "UnifiedService", "unified");
			url(list, "message", "message");
			url(list, "NubeActivityService", "housekeeping");
			url(list, "FileUploadService", "upload");
			url(list, "CustomerServiceSystem", "log");
			JsonObject v = url(list, "V_CHANNEL_URL", "vchannel");
			v.addProperty("commentUrl", NetphoneServer.url("vchannel") + "/comment");
			v.addProperty("shareUrl", NetphoneServer.url("vchannel") + "/share");
			return NetphoneServer.ok("paramList", list);
		});
	}

	private static JsonObject url(JsonObject list, String key, String server) {
		JsonObject o = new JsonObject();
		o.addProperty("loginUrl", NetphoneServer.url(server));
		list.add(key, o);
		return o;
	}
}
