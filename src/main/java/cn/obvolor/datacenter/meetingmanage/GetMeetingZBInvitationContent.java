/*
 * Fetches the SMS content for a live-broadcast meeting invitation: the message text and the URL of
 * a meeting picture. getMeetingZBInvitationContent validates its three inputs, then posts the
 * GetMeetingZBInvitationSMS service to the create-meeting URL through exec. parseContentBody then
 * fills a MeetingZBInvitationInfo from the parsed body.
 */
package cn.obvolor.datacenter.meetingmanage;

import cn.obvolor.datacenter.AbstractBusinessData;
import cn.obvolor.datacenter.InvalidateResponseException;
import cn.obvolor.datacenter.Parser;
import cn.obvolor.datacenter.config.ConstConfig;
import cn.obvolor.datacenter.meetingmanage.data.MeetingZBInvitationInfo;
import cn.obvolor.log.CustomLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 名称：GetMeetingZBInvitationContent
 * 功能：从会议调度中心获取直播会议短信内容
 */

public class GetMeetingZBInvitationContent extends AbstractBusinessData<MeetingZBInvitationInfo>{
    
	private String tag = GetMeetingZBInvitationContent.class.getName();

	/**
	 * 获取直播会议短信内容
	 * @param meetingId
	 * @param inviterPhoneId
	 * @param inviterName
	 * @return -1：参数非法；-3：组装参数失败；其他为请求结果
	 */
	public int getMeetingZBInvitationContent(int meetingId, String inviterPhoneId, String inviterName){
    	CustomLog.i(tag, "Call getMeetingZBInvitationContent," + "meetingId = " + meetingId 
    			+ " inviterPhoneId=" + inviterPhoneId 
    			+ " inviterName=" + inviterName);
    	int ret;
		//判断参数是否合法
		if(meetingId == 0 || inviterPhoneId == null  || inviterPhoneId.equals("") || inviterName == null  || inviterName.equals("")){
			CustomLog.e(tag, "getMeetingZBInvitationContent参数不合法");
			ret = -1;
		}else{
			JSONObject json = new JSONObject();
    		try {
    			json.put("meetingId", meetingId);
    			json.put("inviterPhoneId", inviterPhoneId);
    			json.put("inviterName", inviterName);
    			// The request goes to the create-meeting URL, not the edit-meeting URL used by
    			// GetMeetingInvitationSMS.
    			ret = exec(ConstConfig.getCreateMeetingUrl(), "service=GetMeetingZBInvitationSMS&params=" + json.toString());
    		} catch (JSONException e) {
    			e.printStackTrace();
    			ret = -3;
    		}
		}
		return ret;
    }

	@Override
	protected MeetingZBInvitationInfo parseContentBody(JSONObject bodyObject) throws InvalidateResponseException {
		if(bodyObject == null){
			CustomLog.e(tag, "MeetingZBInvitationInfo JSONObject == null");
			throw new InvalidateResponseException();
		}
		MeetingZBInvitationInfo info = new MeetingZBInvitationInfo();
		// Both fields default to "" when missing; only a null body raises
		// InvalidateResponseException.
		info.invitationSMS = bodyObject.optString("invitationSMS");
		info.meetingPictureURL = bodyObject.optString("meetingPictureURL");
		CustomLog.e(tag, "Test info: " + info.toString());
		return info;
	}

	@Override
	protected Parser getParser() {
		return new MeetingManageParser();
	}
}
