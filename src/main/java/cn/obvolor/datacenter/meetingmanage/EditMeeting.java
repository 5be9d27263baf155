/*
 * Edits a meeting by posting an EditMeeting service request with token, meetingId and userContact
 * to the edit-meeting URL; responses are parsed by EditMeetingParser.
 */
package cn.obvolor.datacenter.meetingmanage;

import cn.obvolor.datacenter.AbstractBusinessData;
import cn.obvolor.datacenter.Parser;
import cn.obvolor.datacenter.config.ConstConfig;
import cn.obvolor.datacenter.meetingmanage.data.ResponseEmpty;
import cn.obvolor.log.CustomLog;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class EditMeeting extends
		AbstractBusinessData<ResponseEmpty> {
	
	private String tag = EditMeeting.class.getName();
	
	public int editMeeting(String token,int meetingId,String userContact){
		// The token is masked as *** in the log.
		CustomLog.i(tag, " editMeeting, meetingId:"+ meetingId+ "userContact:"+ userContact + "token"+ (token == null ? "null" : "***"));
		JSONObject jo = new JSONObject();
		int result = -3;
		// If either value is null the result is -1 and no request is sent.
		if(token==null||userContact==null){
			CustomLog.e(tag, "token 或者 userContact 为空");
			result = -1;
		}else{
			try {
				jo.put("token", token);
				// meetingId is an int here and goes into the JSON as a number.
				jo.put("meetingId", meetingId);
				jo.put("userContact", userContact);
				StringBuffer sb = new StringBuffer();
				sb.append("service=EditMeeting")
					.append("&")
					.append("params=")
					.append(jo.toString());

				result = exec(ConstConfig.getEditMeetingUrl(), sb.toString());
			} catch (JSONException e) {
				CustomLog.e(tag, e.getMessage());
				// -3 on a JSON error; exceptions from exec itself are not caught here.
				result = -3;
			}
		}
		return result;
	}
	
	@Override
	protected Parser getParser() {
		return new EditMeetingParser();
	}

}
