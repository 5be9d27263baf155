/*
 * Requests a fresh token from the ExtendToken service using the refill token from an earlier
 * login. refill builds the params and sends them through exec, MeetingManageParser reads the
 * reply, and parseContentBody returns the JSON unchanged.
 */
package cn.obvolor.datacenter.meetingmanage;

import cn.obvolor.datacenter.AbstractBusinessData;
import cn.obvolor.datacenter.Parser;
import cn.obvolor.datacenter.config.ConstConfig;
import cn.obvolor.log.CustomLog;

import org.json.JSONObject;

/**
 * 重新获取token 依赖于此抽象类。
 */
public abstract class RefillToken extends AbstractBusinessData<JSONObject>{

	private static final String TAG = RefillToken.class.getName();
	/**
	 * 重新获取token
	 * @param refillToken 上一次登录成功返回数据中的refillToken
	 * @return 若返回值≥0,则为此次任务的id；-3 执行函数内部抛出异常
	 */
	public int refill(String refillToken) {
		CustomLog.d(TAG,"call refill ..");
		
		try {
			JSONObject object = new JSONObject();
			// The refill token travels under the "token" key.
			object.put("token", refillToken);

			return exec(ConstConfig.getRefillTokenUrl(), "service=ExtendToken"+ "&params="+object.toString());
		} catch (Exception e) {
			CustomLog.e(TAG, e.getMessage());
			return -3;
		}
	}
	
	@Override
	protected Parser getParser() {
		return new MeetingManageParser();
	}
	
	@Override
	protected JSONObject parseContentBody(JSONObject jo) {
		// A null body is only logged, so null comes back as the result.
		if (jo == null) {
			CustomLog.e(TAG, "jo == null");
		}
		
		return jo;
	}

}
