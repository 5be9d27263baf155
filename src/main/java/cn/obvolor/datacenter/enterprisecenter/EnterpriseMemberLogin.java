/*
 * Logs in an enterprise member by device ID. login wraps the ID as {"imei": id} and posts it as
 * the entMemberLogin service to the address from ConstConfig.getAcquireAccountInfo. The inherited
 * exec then reports through onSuccess or onFail. EnterpriseCenterParser splits the reply, and
 * parseContentBody turns its userInfo object into an AccountInfo.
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

/**
 * 企业用户登录
 */
public abstract class EnterpriseMemberLogin extends AbstractBusinessData<AccountInfo> {
	
	private String tag = EnterpriseMemberLogin.class.getName();

	/**
	 * 企业用户登录接口调用
	 * @param deviceID 设备ID
	 * @return 执行结果码
	 */
	public int login(String deviceID) {
		
		CustomLog.i(tag, "enterprise login, imei:" + deviceID);
		
		JSONObject json;
		json = new JSONObject();
		
		try {
			json.put("imei", deviceID);
		} catch (JSONException e) {
			
			// -3 marks a failure to build the request JSON, kept apart from exec's -1 busy code.
			return -3;
		}

		// Returns exec's code, which is -1 if this instance already has a request in flight.
		return super.exec(ConstConfig.getAcquireAccountInfo(), "service=entMemberLogin&params=" + json.toString());
	}

	@Override
	protected AccountInfo parseContentBody(JSONObject jo) throws InvalidateResponseException {
		JSONObject userInfo;
		try{
			if(null==jo){
				CustomLog.e(tag, "enterprise login invalidate reponse");
				throw new InvalidateResponseException();
			}
			// A missing key makes getJSONObject or getString throw JSONException, which becomes
			// InvalidateResponseException, so exec reports -131074.
			userInfo = jo.getJSONObject("userInfo");
			AccountInfo ai = new AccountInfo();
			ai.nickName = userInfo.getString("nickname");
			ai.accesstoken = userInfo.getString("accessToken");
			ai.useEndTime = userInfo.getString("useEndTime");
			ai.nubeNumber = userInfo.getString("nubeNumber");
			// An empty accessToken or useEndTime is rejected as well; nickname and nubeNumber may
			// be empty.
			if(ai.accesstoken.isEmpty()||ai.useEndTime.isEmpty()){
				CustomLog.e(tag, "enterprise login interface no token and useEndTime");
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
