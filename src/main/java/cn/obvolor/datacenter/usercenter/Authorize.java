/*
 * Logs in with account, password, imei and product id by calling the authorize service
 * synchronously, and maps the reply into a Users object. authorizeSync builds the params and calls
 * execSync, which returns the parsed result. UserCenterParse reads the raw reply and
 * parseContentBody fills the Users object.
 */
package cn.obvolor.datacenter.usercenter;

import cn.obvolor.datacenter.AbstractBusinessData;
import cn.obvolor.datacenter.InvalidateResponseException;
import cn.obvolor.datacenter.Parser;
import cn.obvolor.datacenter.config.ConstConfig;
import cn.obvolor.datacenter.enterprisecenter.data.Users;
import cn.obvolor.log.CustomLog;

import org.json.JSONObject;

public abstract class Authorize extends AbstractBusinessData<Users> {
	private String tag = Authorize.class.getName();

	public Users authorizeSync(String account, String password, String imei, String productid) {
		CustomLog.i(tag, "usercenter authorizeSync");
		if((imei == null) || imei.equals("")) {
			CustomLog.e(tag, " authorizeSync \u4e32\u53f7\u4e0d\u80fd\u4e3a\u7a7a");
		}

		JSONObject object = new JSONObject();
		try {
			object.put("account", account);
			object.put("password", password);
			object.put("imei", imei);
			object.put("productId", productid);
		} catch (Exception e) {
			CustomLog.e(tag, "\u5f02\u5e38\uff1a "+e.getMessage());
			// A failure while building the params returns null without sending anything.
			return null;
		}

		Users us = execSync(ConstConfig.getAuthorizeUrl(), "service=authorize" + "&params=" + object.toString());
		return us;
	}

	@Override
	protected Users parseContentBody(JSONObject jobj) throws InvalidateResponseException {
		if (jobj == null) {
			CustomLog.e(tag, "usercenter authorizeSync invalidate reponse");
			throw new InvalidateResponseException();
		}
		CustomLog.d(tag, "status=" + jobj.optString("status") + " message=" + jobj.optString("message"));
		Users us = new Users();

		// status must be numeric text. optString gives "" when the key is absent, and
		// Integer.parseInt then throws NumberFormatException out of this method.
		us.status = Integer.parseInt(jobj.optString("status"));
		us.message = jobj.optString("message");
		// User fields are read only when status is "0"; for any other status the Users object
		// carries just status and message.
		if (jobj.optString("status").equals("0")){
			JSONObject userobj = jobj.optJSONObject("user");
			us.appType = userobj.optString("appType");
			us.uid = userobj.optString("uid");
			us.imei = userobj.optString("imei");
			us.nubeNumber = userobj.optString("nubeNumber");
			us.mobile = userobj.optString("mobile");
			us.nickName = userobj.optString("nickname");
			us.accessToken = userobj.optString("accessToken");
			// optBoolean yields false when the key is missing or not convertible, so
			// allowedRecommend always ends up as the string "true" or "false".
			if (userobj.optBoolean("allowedRecommend")){
				us.allowedRecommend = "true";
			}
			else
				us.allowedRecommend = "false";
			us.headUrl = userobj.optString("headUrl");
			us.productId = userobj.optString("productId");
			us.blockStrangeCall = userobj.optString("blockStrangeCall");
			us.prod002 = userobj.optString("prod002");
		} else {
			CustomLog.e(tag, "status\u4e0d\u4e3a0");
		}
		return us;
	}

	@Override
	protected Parser getParser() {
		return new UserCenterParse();
	}
}
