/*
 * Asks the server for its current time and returns the datetime field as a string. getTime sends
 * an empty params object through exec, and parseContentBody requires the datetime key.
 */
package cn.obvolor.datacenter.meetingmanage;

import cn.obvolor.datacenter.AbstractBusinessData;
import cn.obvolor.datacenter.InvalidateResponseException;
import cn.obvolor.datacenter.Parser;
import cn.obvolor.datacenter.config.ConstConfig;
import cn.obvolor.log.CustomLog;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GetTimeNow extends AbstractBusinessData<String> {
	private static final String TAG = GetTimeNow.class.getName();

	/**
	 * 功能：获取服务器当前时间 
	 * 参数：service=&params= json对象
	 * @return -3：请求异常；其他为请求结果
	 */
	public int getTime() {
		CustomLog.d(TAG, "Call GetTimeNow ");
		int ret;

		try {
			// No parameters are needed, so the body is "service=GetTimeNow&params={}".
			JSONObject json = new JSONObject();

			ret = exec(
					ConstConfig.getGetTimeNowUrl(),
					"service=GetTimeNow&params="
							+ json.toString());
		} catch (Exception e) {
			CustomLog.e(TAG, e.getMessage());
			// The catch covers exec as well as building the JSON, so any exception becomes -3.
			ret = -3;

		}
		return ret;
	}

	@Override
	protected String parseContentBody(JSONObject jo)
			throws InvalidateResponseException {

		try {

			if (jo == null) {
				CustomLog.e(TAG, "GetTimeNow JSONObject == null");
				throw new InvalidateResponseException();
			}
			// getString throws when datetime is missing, so a missing value becomes
			// InvalidateResponseException rather than "".
			return jo.getString("datetime");
		} catch (JSONException e) {
			CustomLog.e(TAG, "GetTimeNow JSONException");
			throw new InvalidateResponseException();
		}
	}

	@Override
	protected Parser getParser() {
		return new MeetingManageParser();
	}
}
