/*
 * Logs in with an account and password. login puts both into a JSON object and posts it as the
 * Login4Mobile service to ConstConfig.getLogin4Mobile. The inherited exec reports the result
 * through onSuccess or onFail. parseContentBody reads the reply's userInfo into an AccountInfo,
 * with EnterpriseCenterParser splitting the header from the body.
 */
package cn.obvolor.datacenter.enterprisecenter;

import cn.obvolor.datacenter.AbstractBusinessData;
import cn.obvolor.datacenter.InvalidateResponseException;
import cn.obvolor.datacenter.Parser;
import cn.obvolor.datacenter.config.ConstConfig;
import cn.obvolor.datacenter.enterprisecenter.data.AccountInfo;
import cn.obvolor.log.CustomLog;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Login4Mobile extends AbstractBusinessData<AccountInfo>{
	
	private String tag = Login4Mobile.class.getName();
	
	public int login(String account, String password){
		
		CustomLog.i(tag, "Login4Mobile , account = " + account);

		JSONObject json;
		json = new JSONObject();
		try {
			json.put("account", account);
			json.put("password", password);
		} catch (JSONException e) {
			
			// -3 marks a failure to build the request JSON.
			return -3;
		}

		// Returns exec's code, -1 if a request is already in flight on this instance.
		return super.exec(ConstConfig.getLogin4Mobile(), "service=Login4Mobile&params=" + json.toString());
	}

	@Override
	protected AccountInfo parseContentBody(JSONObject jo) throws InvalidateResponseException {
		JSONObject userInfo;
		try{
			if(null==jo){
				CustomLog.e(tag, "enterprise login invalidate reponse");
				throw new InvalidateResponseException();
			}
			// Any missing required key throws JSONException, which is reported as an invalid
			// response.
			userInfo = jo.getJSONObject("userInfo");
			AccountInfo ai = new AccountInfo();
			
			ai.nickName = userInfo.getString("nickname");
			ai.accesstoken = userInfo.getString("accessToken");
			ai.useEndTime = userInfo.getString("useEndTime");
			ai.nubeNumber = userInfo.getString("nubeNumber");
			// serviceType must be numeric: 2 or "2" both give 2, while a non-numeric value throws
			// JSONException.
			ai.serviceType = userInfo.getInt("serviceType");
			ai.useStartTime = userInfo.getString("useStartTime");
			ai.headUrl = userInfo.getString("headUrl");
			// mobile is the only optional field; when it is absent, ai.mobile keeps its default.
			if (userInfo.has("mobile")) {
				ai.mobile = userInfo.getString("mobile");
			}
			// Only an empty accessToken is rejected; an empty useEndTime is accepted, unlike in
			// the member login.
			if(ai.accesstoken.isEmpty()){
				CustomLog.e(tag, "enterprise login interface no token");
				throw new InvalidateResponseException();
			}
			return ai;
		}catch(JSONException e){
			CustomLog.e(tag, "enterprise login invalidate reponse");
			throw new InvalidateResponseException();
		}
	}

	@Override
	protected Parser getParser() {
		return new EnterpriseCenterParser();
	}

}
