package serverstandin;

// The V-channel EPG of the netphone stand-in (the server of the NPS answer's V_CHANNEL_URL): the
// public accounts, their catalogs, contents and episodes come from vchannel.json beside doctors.json;
// each user's subscriptions and the contents' comments are kept in the store (np("vchannel")).
// Each interface is POSTed to <V_CHANNEL_URL>/<interface> as service=<interface>&params=<JSON>; the
// answer is {"state":{"rc":0,"msg":""}, "result":... or "pagingrows":{"totalcount","rows"}}, rc -99
// for an expired content. The comment and share pages (commentUrl, shareUrl) are plain HTML.

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

class NpVchannel {
	private static JsonObject data;

	static void register() {
		put("getrecommendpublicno", (r, p) -> page(p, accounts(a -> a.get("recommend").getAsBoolean())));
		put("searchpublicno", (r, p) -> {
			String key = AppServer.str(p, "keyword");
			return key.isEmpty() ? fail(-1, "请输入要查找的V频道")
					: page(p, accounts(a -> AppServer.str(a, "name").contains(key)
							|| AppServer.str(a, "videono").contains(key)));
		});
		put("getsubscribepublicno", (r, p) -> {
			JsonArray subs = subs(p);
			return subs == null ? fail(-2, "用户不存在") : page(p, accounts(a -> subs.contains(a.get("id"))));
		});
		put("subscribepublicno", (r, p) -> subscribe(p, true));
		put("cancelsubscribepublicno", (r, p) -> subscribe(p, false));
		put("getpublicnodetails", (r, p) -> {
			JsonObject a = byId("accounts", p.get("publicnoid"));
			if (a == null) {
				return fail(-1, "V频道不存在");
			}
			JsonObject d = row(a, "id", "name", "videono", "logourl", "description", "enterprisename", "customerno");
			JsonArray subs = subs(p);
			d.addProperty("isSubscribed", subs != null && subs.contains(a.get("id")));
			return ok("result", d);
		});
		put("getpreviewcontents", (r, p) -> {
			JsonArray list = new JsonArray();
			for (JsonObject c : all("catalogs", c -> same(c.get("publicno"), p.get("publicnoid"))
					&& c.get("parentid").getAsInt() == 0)) {
				JsonObject o = row(c, "id", "name");
				JsonArray contents = new JsonArray();
				for (JsonObject content : contentsUnder(c.get("id").getAsInt())) {
					if (contents.size() < 4) {
						contents.add(contentRow(content));
					}
				}
				o.add("contents", contents);
				list.add(o);
			}
			return ok("result", list);
		});
		put("getcatalogs", (r, p) -> {
			JsonArray list = new JsonArray();
			for (JsonObject c : all("catalogs", c -> c.get("parentid").getAsInt() == num(p, "parentid"))) {
				list.add(row(c, "id", "name"));
			}
			return ok("result", list);
		});
		put("getcontents", (r, p) -> page(p, rows(contentsUnder(num(p, "catalogid")))));
		put("getfeaturedcontent", (r, p) -> page(p, rows(all("contents", c -> same(c.get("publicno"), p.get("publicnoid"))
				&& c.has("featured") && c.get("featured").getAsBoolean()))));
		put("searchcontents", (r, p) -> {
			String key = AppServer.str(p, "keyword");
			return key.isEmpty() ? fail(-1, "请输入关键字")
					: page(p, rows(all("contents", c -> same(c.get("publicno"), p.get("publicnoid"))
							&& AppServer.str(c, "name").contains(key))));
		});
		put("getcontentdetails", (r, p) -> {
			JsonObject c = byId("contents", p.get("contentid"));
			if (c == null) {
				return fail(-1, "内容不存在");
			}
			if (c.has("expired") && c.get("expired").getAsBoolean()) {
				return fail(-99, "该内容已过期");
			}
			JsonObject d = row(c, "name", "desctitle", "desc", "imageurl");
			d.add("haslivemedia", contentRow(c).get("haslivemedia"));
			d.addProperty("customerno", AppServer.str(byId("accounts", c.get("publicno")), "customerno"));
			d.add("attachedimageurls", new JsonArray());
			JsonObject share = new JsonObject();
			share.addProperty("title", AppServer.str(c, "name"));
			share.addProperty("desc", AppServer.str(c, "desc"));
			share.addProperty("ico", "");
			d.add("shareinfo", share);
			JsonArray medias = new JsonArray();
			for (JsonElement e : c.getAsJsonArray("medias")) {
				JsonObject m = row(e.getAsJsonObject(), "mediatype", "medianame");
				m.addProperty("mediaurl", NetphoneServer.url("vchannel") + "/media/"
						+ AppServer.str(e.getAsJsonObject(), "media"));
				medias.add(m);
			}
			d.add("medias", medias);
			return ok("result", d);
		});
		// the web pages (no service name): comments of a content (GET shows, POST text adds) and a
		// content's share page
		NetphoneServer.SERVICES.put("vchannel/", (r, p) -> {
			JsonObject c = byId("contents", JsonParser.parseString(r.p("contentid").isEmpty() ? "0" : r.p("contentid")));
			if (c == null) {
				return AppServer.text(404, "no such content");
			}
			String name = AppServer.str(c, "name");
			String html = "<html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body><h3>" + name + "</h3>";
			if (r.path.endsWith("/comment")) {
				String id = AppServer.str(c, "id");
				JsonArray comments = Store.arr(Store.obj(AppServer.store.np("vchannel"), "comments"), id);
				if (r.method.equals("POST") && !r.p("text").isEmpty()) {
					JsonObject one = new JsonObject();
					one.addProperty("nickname", r.p("nickname"));
					one.addProperty("text", r.p("text"));
					one.addProperty("time", System.currentTimeMillis());
					comments.add(one);
				}
				for (JsonElement e : comments) {
					html += "<p class=\"comment\"><b>" + esc(AppServer.str(e.getAsJsonObject(), "nickname")) + "</b>: "
							+ esc(AppServer.str(e.getAsJsonObject(), "text")) + "</p>";
				}
				html += "<form method=\"post\" action=\"comment?contentid=" + id + "&amp;nickname="
						+ URLEncoder.encode(r.p("nickname"), StandardCharsets.UTF_8) + "\"><input name=\"text\"/>"
						+ "<input type=\"submit\" value=\"评论\"/></form>";
			} else {
				html += "<p>" + AppServer.str(c, "desc") + "</p>";
			}
			return new AppServer.Reply(200, "text/html; charset=UTF-8", (html + "</body></html>").getBytes(StandardCharsets.UTF_8));
		});
	}

	private static void put(String name, NetphoneServer.Service s) {
		NetphoneServer.SERVICES.put("vchannel/" + name, s);
	}

	private static synchronized JsonObject data() throws Exception {
		if (data == null) {
			File f = new File(AppServer.doctorsFile.getParentFile(), "vchannel.json");
			data = JsonParser.parseString(Files.readString(f.toPath(), StandardCharsets.UTF_8)).getAsJsonObject();
		}
		return data;
	}

	private static List<JsonObject> all(String kind, Predicate<JsonObject> keep) throws Exception {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : data().getAsJsonArray(kind)) {
			if (keep.test(e.getAsJsonObject())) {
				list.add(e.getAsJsonObject());
			}
		}
		return list;
	}

	private static JsonObject byId(String kind, JsonElement id) throws Exception {
		List<JsonObject> l = all(kind, o -> same(o.get("id"), id));
		return l.isEmpty() ? null : l.get(0);
	}

	/** The contents of a catalog and of the catalogs under it. */
	private static List<JsonObject> contentsUnder(int catalog) throws Exception {
		List<JsonObject> list = all("contents", c -> c.get("catalogid").getAsInt() == catalog);
		for (JsonObject sub : all("catalogs", c -> c.get("parentid").getAsInt() == catalog)) {
			list.addAll(contentsUnder(sub.get("id").getAsInt()));
		}
		return list;
	}

	private static List<JsonObject> accounts(Predicate<JsonObject> keep) throws Exception {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject a : all("accounts", keep)) {
			rows.add(row(a, "id", "videono", "logourl", "name", "customerno", "title"));
		}
		return rows;
	}

	private static List<JsonObject> rows(List<JsonObject> contents) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject c : contents) {
			rows.add(contentRow(c));
		}
		return rows;
	}

	private static JsonObject contentRow(JsonObject c) {
		JsonObject o = row(c, "id", "name", "imageurl");
		o.addProperty("haslivemedia", c.has("haslivemedia") && c.get("haslivemedia").getAsBoolean());
		return o;
	}

	/** The user's subscriptions (the account of the params' nubenumber), or null for no such user. */
	private static JsonArray subs(JsonObject p) {
		Store.User u = NetphoneServer.userByNube(AppServer.str(p, "nubenumber"));
		if (u == null) {
			return null;
		}
		return Store.arr(Store.obj(AppServer.store.np("vchannel"), "subs"), u.videoNum);
	}

	private static AppServer.Reply subscribe(JsonObject p, boolean on) throws Exception {
		JsonArray subs = subs(p);
		if (subs == null) {
			return fail(-2, "用户不存在");
		}
		JsonArray ids = p.has("publicnoids") ? p.getAsJsonArray("publicnoids") : new JsonArray();
		for (JsonElement id : ids) {
			if (byId("accounts", id) == null) {
				return fail(-1, "V频道不存在");
			}
		}
		for (JsonElement id : ids) {
			JsonElement n = JsonParser.parseString(id.getAsString());
			subs.remove(n);
			if (on) {
				subs.add(n);
			}
		}
		return ok(null, null);
	}

	/** Page pageindex (from 1) of pagesize rows. */
	private static AppServer.Reply page(JsonObject p, List<JsonObject> rows) {
		int size = Math.max(1, p.has("pagesize") ? num(p, "pagesize") : rows.size());
		int from = (Math.max(1, num(p, "pageindex")) - 1) * size;
		JsonArray list = new JsonArray();
		for (int i = from; i < rows.size() && i < from + size; i++) {
			list.add(rows.get(i));
		}
		JsonObject paging = new JsonObject();
		paging.addProperty("totalcount", rows.size());
		paging.add("rows", list);
		return ok("pagingrows", paging);
	}

	private static JsonObject row(JsonObject from, String... keys) {
		JsonObject o = new JsonObject();
		for (String k : keys) {
			o.add(k, from.has(k) ? from.get(k) : JsonParser.parseString("\"\""));
		}
		return o;
	}

	private static AppServer.Reply ok(String key, JsonElement value) {
		JsonObject o = state(0, "");
		if (key != null) {
			o.add(key, value);
		}
		return new AppServer.Reply(o);
	}

	private static AppServer.Reply fail(int rc, String msg) {
		return new AppServer.Reply(state(rc, msg));
	}

	private static JsonObject state(int rc, String msg) {
		JsonObject state = new JsonObject();
		state.addProperty("rc", rc);
		state.addProperty("msg", msg);
		JsonObject o = new JsonObject();
		o.add("state", state);
		return o;
	}

	private static int num(JsonObject o, String key) {
		try {
			return Integer.parseInt(AppServer.str(o, key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static boolean same(JsonElement a, JsonElement b) {
		return a != null && b != null && a.getAsString().equals(b.getAsString());
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
