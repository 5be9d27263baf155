/*
 * Sends a text message to one phone number through the SendSMS service after checking that token,
 * number and text are all non-empty. sendSMS builds the JSON params and passes them to exec, and
 * MeetingManageParser handles the reply.
 */
package cn.obvolor.datacenter.meetingmanage;

import cn.obvolor.datacenter.AbstractBusinessData;
import cn.obvolor.datacenter.Parser;
import cn.obvolor.datacenter.config.ConstConfig;
import cn.obvolor.datacenter.meetingmanage.data.ResponseEmpty;
import cn.obvolor.log.CustomLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送短信服务
 */
public class SendSMS extends
		AbstractBusinessData<ResponseEmpty> {

    
    private String tag = SendSMS.class.getName();

	/**
	 * 发送短信
	 * 
	 * @param token
	 *            执行业务权限的凭证
     * @param  phoneNumber 手机号 
	 * @param msg
	 *            短信内容
	 * @return 若返回值≥0,则为此次任务的id；
	 *         -1 参数不合法(token、手机号或者短信内容为空)；
	 *         -2 构建请求参数时抛出异常
	 */
	public int sendSMS(String token,String phoneNumber,
			String msg) {
		CustomLog.i(tag, "Call sendSMS,phoneNumber="+phoneNumber+" msg ="+msg);
       // Null and empty strings are both rejected before any JSON is built, so -1 means no request
       // was sent.
       if(token == null || token.equals("") || phoneNumber == null || phoneNumber.equals("")||
    		   msg == null || msg.equals("")){
    	   CustomLog.e(tag, "sendSMS ,\u53c2\u6570\u4e0d\u5408\u6cd5");
    	   return -1;
       }
		
		JSONObject object = new JSONObject();
		try {
			object.put("token", token);
			object.put("phoneNumber", phoneNumber);
			object.put("message", msg);
		} catch (JSONException e) {
			e.printStackTrace();
			return -2;
		}

		// Unlike the -1 and -2 paths, exec's return is passed straight through; the request goes
		// to the URL from getCreateMeetingUrl.
		return exec(ConstConfig.getCreateMeetingUrl(),
				"service=SendSMS" + "&params=" + object.toString());
	}

	@Override
	protected Parser getParser() {
		return new MeetingManageParser();
	}

}
