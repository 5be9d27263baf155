/*
 * Registers a new account by sending app type, account, password, nubeNumber, imei and product id
 * to the registerAccount service through exec. Replies are read with UserCenterParse.
 */
package cn.obvolor.datacenter.usercenter;

import cn.obvolor.datacenter.AbstractBusinessData;
import cn.obvolor.datacenter.Parser;
import cn.obvolor.datacenter.config.ConstConfig;
import cn.obvolor.datacenter.meetingmanage.data.ResponseEmpty;
import cn.obvolor.log.CustomLog;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RegisterAccount extends
		AbstractBusinessData<ResponseEmpty> {

	private String tag = RegisterAccount.class.getName();

	public int registerAccount(String appType, String account, String password, String nubeNumber, String imei, String productId) {
		CustomLog.i(tag, "usercenter RegisterAccount, imei:" + imei);
      
		// No argument is checked. A JSON failure while building the params returns -3 before
		// anything is sent; otherwise exec's return is passed through.
		JSONObject object = new JSONObject();
		try {
			object.put("appType", appType);
			object.put("account", account);
			object.put("password", password);
			object.put("nubeNumber", nubeNumber);
			object.put("imei", imei);
			object.put("productId", productId);
		} catch (JSONException e) {
			return -3;
		}

		// The body is "service=registerAccount&params=" followed by the JSON.
		return exec(ConstConfig.getRegisterAccount(),
				"service=registerAccount" + "&params=" + object.toString());
	}

	@Override
	protected Parser getParser() {
		return new UserCenterParse();
	}
}
