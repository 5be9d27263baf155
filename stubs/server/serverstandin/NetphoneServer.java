package serverstandin;

/*
 * Stand-in for the netphone servers (com.valmezo.netphone.*, cn.obvolor.*): the address service
 * (NPS) and the servers whose addresses its answer hands out (passport and user centre, unified
 * service, message share, house keeping, file and log upload, version download, V-channel EPG,
 * ...). It runs inside AppServer (same port, same store): the app's account is the netphone
 * account (nube number = the user's videoNum, token = the user's userToken).
 *
 * Requests: POST (or GET) of service=<name>&params=<JSON> (GetInterfaceParams) to
 *   /nps/...                     the address service: NPS_ADDRESS_DNS (UrlConstant) points here
 *   /np/<server>[/...]           a server the NPS answer names; <server> is the first segment
 *   /datacenter/<centre>[/...]   the cn.obvolor.datacenter centres (NpDatacenter)
 * A service is registered under "<server>/<service name>" in SERVICES by the class of its area
 * (each area class has a static register(), called below) and answers from the store.
 */

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

class NetphoneServer {
	/** One service: the request, and its params JSON ({} when none came). */
	interface Service {
		AppServer.Reply call(AppServer.Req r, JsonObject params) throws Exception;
	}

	/** A service for the account whose current token the request's accessToken is. */
	interface Authed {
		AppServer.Reply call(AppServer.Req r, JsonObject params, Store.User me) throws Exception;
	}

	static final Map<String, Service> SERVICES = new HashMap<>();

	static {
		NpsService.register();
		NpPassport.register();
		NpVchannel.register();
		NpDevices.register();
		NpMessage.register();
		NpDatacenter.register();
		NpContacts.register();
	}

	/** http://<host>:<port>/np/<server>: the base of a server the NPS answer hands out. */
	static String url(String server) {
		return AppServer.base.replace("/syapi", "/np/" + server);
	}

	static AppServer.Reply route(AppServer.Req r) throws Exception {
		String[] parts = r.path.split("/");
		String server = r.path.startsWith("/nps") ? "nps" : parts.length > 2 ? parts[2] : "";
		String name = r.p("service");
		Service s = SERVICES.get(server + "/" + name);
		if (s == null) {
			return status("-1", "unknown service " + server + "/" + name);
		}
		JsonObject params = new JsonObject();
		if (!r.p("params").isEmpty()) {
			JsonElement e = JsonParser.parseString(r.p("params"));
			params = e.isJsonObject() ? e.getAsJsonObject() : params;
		}
		return s.call(r, params);
	}

	/** s, for the account of the accessToken; no account's current token: failStatus "令牌无效". */
	static Service authed(String failStatus, Authed s) {
		return (r, p) -> {
			Store.User me = userByToken(r.p("accessToken"));
			return me == null ? status(failStatus, "令牌无效") : s.call(r, p, me);
		};
	}

	/** The account whose current token this is, or null. */
	static Store.User userByToken(String token) {
		for (Store.User u : AppServer.store.users.values()) {
			if (token != null && !token.isEmpty() && token.equals(u.userToken)) {
				return u;
			}
		}
		return null;
	}

	/** The account of a nube number (the user's videoNum), or null. */
	static Store.User userByNube(String nube) {
		for (Store.User u : AppServer.store.users.values()) {
			if (nube != null && nube.equals(u.videoNum)) {
				return u;
			}
		}
		return null;
	}

	/** {"status":status,"message":message}: the netphone servers' answer head. */
	static JsonObject head(String status, String message) {
		JsonObject o = new JsonObject();
		o.addProperty("status", status);
		o.addProperty("message", message);
		return o;
	}

	static AppServer.Reply status(String status, String message) {
		return new AppServer.Reply(head(status, message));
	}

	/** {"status":"0","message":"",key:value}: a success with its data. */
	static AppServer.Reply ok(String key, JsonElement value) {
		JsonObject o = head("0", "");
		o.add(key, value);
		return new AppServer.Reply(o);
	}
}
