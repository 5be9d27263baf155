/*
 * Asks the meeting service for the text of a meeting invitation SMS and returns that text as a
 * plain String. The two getMeetingInvitationSMS overloads share the same validation, service name
 * and edit-meeting URL. The five-argument overload also puts app and meetingType into the params
 * JSON. After exec, parseContentBody pulls the invitationSMS field out of the parsed body.
 */
package cn.obvolor.datacenter.meetingmanage;

import cn.obvolor.datacenter.AbstractBusinessData;
import cn.obvolor.datacenter.InvalidateResponseException;
import cn.obvolor.datacenter.Parser;
import cn.obvolor.datacenter.config.ConstConfig;
import cn.obvolor.log.CustomLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 名称：GetMeetingInvitationSMS
 * 功能：获取会议短信邀请内容
 */

public class GetMeetingInvitationSMS extends AbstractBusinessData<String>{
    
    private String tag = GetMeetingInvitationSMS.class.getName();
    
    /**
     * Candidate values for the app argument of the five-argument overload; nothing in this class
     * reads these constants itself.
     */
    public static final String MEETING_APP_KESHI_JIHY = "KESHI_JIHY"; 
    public static final String MEETING_APP_JIHY = "JIHY"; 
    /**
     * Meeting types are strings here, for example "1" for instant, and they go into the JSON
     * unchanged, whereas MOneCreateMeeting sends them as ints.
     */
    public static final String MEETINGTYPE_INSTANT = "1"; 
    public static final String MEETINGTYPE_RESERVE = "2";
    public int getMeetingInvitationSMS(int meetingId, String inviterPhoneId, String inviterName){
    	CustomLog.i(tag, "call getMeetingInvitationSMS " + " meetingId = " + meetingId 
    			+ " inviterPhoneId = " + inviterPhoneId 
    			+ " inviterName= " + inviterName);
    	int ret;
    	//判断参数是否合法
		if(inviterPhoneId.equals("") || inviterName.equals("") || meetingId == 0 ){
			CustomLog.e(tag, "输入参数不合法");
			ret = -1;
		}else{
	    	JSONObject json = new JSONObject();
			try {
				json.put("meetingId", meetingId);
				json.put("inviterPhoneId", inviterPhoneId);
				json.put("inviterName", inviterName);
				// Posted to the edit-meeting URL, producing a body such as
				// "service=GetMeetingInvitationSMS&params={\"meetingId\":5,\"inviterPhoneId\":\"p\",\"inviterName\":\"n\"}".
				ret = exec(ConstConfig.getEditMeetingUrl(), "service=GetMeetingInvitationSMS&params=" + json.toString());
			} catch (JSONException e) {
				CustomLog.e(tag, e.getMessage());
				ret = -3;
			}
		}
		return ret;
    }

    public int getMeetingInvitationSMS(String app, String meetingType, int meetingId, String inviterPhoneId, String inviterName){
    	CustomLog.i(tag, "call getMeetingInvitationSMS " + "meetingType = " + meetingType
    			+ " meetingId = " + meetingId 
    			+ " inviterPhoneId = " + inviterPhoneId 
    			+ " inviterName= " + inviterName);
    	int ret;
    	//判断参数是否合法
		if(inviterPhoneId.equals("") || inviterName.equals("") || meetingId == 0 ){
			CustomLog.e(tag, "输入参数不合法");
			ret = -1;
		}else{
	    	JSONObject json = new JSONObject();
			try {
				json.put("app", app);
				json.put("meetingType", meetingType);
				json.put("meetingId", meetingId);
				json.put("inviterPhoneId", inviterPhoneId);
				json.put("inviterName", inviterName);
				ret = exec(ConstConfig.getEditMeetingUrl(), "service=GetMeetingInvitationSMS&params=" + json.toString());
			} catch (JSONException e) {
				CustomLog.e(tag, e.getMessage());
				ret = -3;
			}
		}
		return ret;
    }
	@Override
	protected Parser getParser() {
		return new MeetingManageParser();
	}


	@Override
	protected String parseContentBody(JSONObject jo) throws InvalidateResponseException {
		if (jo == null) {
			//无效的返回
			CustomLog.e(tag, "GetMeetingInvitationSMS JSONObject == null");
			throw new InvalidateResponseException();
		}
		// optString returns "" when invitationSMS is absent, so callers get an empty text rather
		// than null.
		return jo.optString("invitationSMS");
	}
}
