package serverstandin;

// The passport and user centre of the netphone stand-in (server "passport": the NPS answer's
// baikuPassportV2, so .../passportService and .../auth), the file upload service (server "upload")
// and the log upload service (server "log"). Accounts are the app's (Store.users): nube
// number = videoNum, token = userToken; a password is kept as SHA-256 of its MD5 (AppServer.hash),
// and netphone sends the MD5.
// A number from getNubeNumberList and a phone given to registerAccount wait in np("passport")
// "pending" (phone -> nube number) with the SMS code the app's /SyUser/register then checks; that
// account gets the nube number as its videoNum.
//
// authorize answers {"status","message","user":{nubeNumber, accessToken, mobile, nickname, uid,
// appType, imei, productId, headUrl, allowedRecommend, blockStrangeCall, prod002}}; errors: -93 no
// such account, -2 wrong password, -103 empty parameter. A call with an accessToken that is not an
// account's current token answers -201.

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

class NpPassport {
	static void register() {
		NetphoneServer.SERVICES.put("passport/getNubeNumberList", (r, p) -> {
			JsonArray list = new JsonArray();
			for (int i = 0; i < Math.max(1, num(p, "num")); i++) {
				String nube;
				do {
					nube = String.format("8%07d", AppServer.RANDOM.nextInt(10000000));
				} while (NetphoneServer.userByNube(nube) != null || pending().toString().contains("\"" + nube + "\""));
				list.add(nube);
			}
			JsonObject info = new JsonObject();
			info.add("nubeNumberlist", list);
			return NetphoneServer.ok("nubeNumberInfo", info);
		});
		NetphoneServer.SERVICES.put("passport/registerAccount", (r, p) -> {
			String phone = str(p, "account"), nube = str(p, "nubeNumber");
			if (phone.isEmpty() || nube.isEmpty()) {
				return NetphoneServer.status("-103", "参数不能为空");
			}
			if (!phone.matches("\\d{11}")) {
				return NetphoneServer.status("-62", "账号格式有误");
			}
			if (AppServer.store.userByAccount(phone) != null) {
				return NetphoneServer.status("-432", "账号已存在");
			}
			if (NetphoneServer.userByNube(nube) != null) {
				return NetphoneServer.status("-435", "视讯号已存在");
			}
			pending().addProperty(phone, nube);
			AppServer.sendCode("register", phone);
			return NetphoneServer.status("0", "");
		});
		NetphoneServer.SERVICES.put("passport/authorize", (r, p) -> {
			String account = str(p, "account");
			if (account.isEmpty() || str(p, "password").isEmpty()) {
				return NetphoneServer.status("-103", "参数不能为空");
			}
			Store.User u = user(account);
			if (u == null) {
				return NetphoneServer.status("-93", "账号不存在");
			}
			if (!AppServer.md5Is(u, str(p, "password"))) {
				return NetphoneServer.status("-2", "账号或者密码有误");
			}
			if (u.userToken == null) {
				u.userToken = AppServer.secret();
			}
			JsonObject user = new JsonObject();
			user.addProperty("nubeNumber", u.videoNum);
			user.addProperty("accessToken", u.userToken);
			user.addProperty("mobile", u.phone);
			user.addProperty("nickname", u.name);
			user.addProperty("uid", u.userId);
			user.addProperty("appType", "mobile");
			user.addProperty("imei", str(p, "imei"));
			user.addProperty("productId", str(p, "productId"));
			user.addProperty("headUrl", u.logo);
			user.addProperty("allowedRecommend", true);
			user.addProperty("blockStrangeCall", "0");
			user.addProperty("prod002", "");
			return NetphoneServer.ok("user", user);
		});
		NetphoneServer.SERVICES.put("passport/getAllUserInfo", NetphoneServer.authed("-201", (r, p, u) -> {
			JsonObject info = new JsonObject();
			info.addProperty("nubeNumber", u.videoNum);
			info.addProperty("nickname", u.name);
			info.addProperty("gender", u.sex);
			info.addProperty("headUrl", u.logo);
			info.addProperty("mobile", u.phone);
			info.addProperty("mail", u.email);
			return NetphoneServer.ok("userInfo", info);
		}));
		NetphoneServer.SERVICES.put("passport/setAccountAttr", NetphoneServer.authed("-201", (r, p, u) -> {
			if (p.has("nickName") && str(p, "nickName").isEmpty()) {
				return NetphoneServer.status("-103", "昵称不能为空");
			}
			u.name = p.has("nickName") ? str(p, "nickName") : u.name;
			u.sex = p.has("gender") ? str(p, "gender") : u.sex;
			u.logo = p.has("headUrl") ? str(p, "headUrl") : u.logo;
			return NetphoneServer.status("0", "");
		}));
		NetphoneServer.SERVICES.put("passport/changePasswordByOldPwd", (r, p) -> {
			Store.User u = user(str(p, "account"));
			if (u == null) {
				return NetphoneServer.status("-93", "账号不存在");
			}
			if (!AppServer.md5Is(u, str(p, "oldPassword"))) {
				return NetphoneServer.status("-2", "原密码错误");
			}
			if (str(p, "newPassword").isEmpty()) {
				return NetphoneServer.status("-103", "参数不能为空");
			}
			AppServer.store.passwords.put(u.phone, AppServer.digest("SHA-256", str(p, "newPassword")));
			return NetphoneServer.status("0", "");
		});
		// the file upload service: multipart "image" -> {"ok":"1","originalImagePath":url}
		NetphoneServer.SERVICES.put("upload/", (r, p) -> {
			byte[] image = r.files.get("image");
			JsonObject o = new JsonObject();
			o.addProperty("ok", image == null || image.length == 0 ? "0" : "1");
			if (image != null && image.length > 0) {
				String name = "np-" + System.currentTimeMillis() + "-" + r.fileNames.get("image").replaceAll("[^A-Za-z0-9._-]", "_");
				AppServer.store.putFile(name, image);
				o.addProperty("originalImagePath", AppServer.base + "/files/" + name);
			}
			return new AppServer.Reply(o);
		});
		// the log upload service: the files of a multipart POST are kept -> {"status":"0"} ("-1": none)
		NetphoneServer.SERVICES.put("log/", (r, p) -> {
			for (Map.Entry<String, byte[]> f : r.files.entrySet()) {
				AppServer.store.putFile("log-" + r.p("nubeNumber") + "-" + System.currentTimeMillis() + "-"
						+ r.fileNames.get(f.getKey()).replaceAll("[^A-Za-z0-9._-]", "_"), f.getValue());
			}
			return NetphoneServer.status(r.files.isEmpty() ? "-1" : "0", "");
		});
	}

	/** The nube number registerAccount reserved for this phone (taken once), or else otherwise. */
	static String nubeFor(String phone, String otherwise) {
		return pending().has(phone) ? pending().remove(phone).getAsString() : otherwise;
	}

	private static JsonObject pending() {
		return Store.obj(AppServer.store.np("passport"), "pending");
	}

	/** The account of a nube number or a phone. */
	private static Store.User user(String account) {
		Store.User u = NetphoneServer.userByNube(account);
		return u != null ? u : AppServer.store.userByAccount(account);
	}

	private static String str(JsonObject p, String key) {
		return AppServer.str(p, key).trim();
	}

	private static int num(JsonObject p, String key) {
		return str(p, key).matches("\\d{1,2}") ? Integer.parseInt(str(p, key)) : 1;
	}
}
