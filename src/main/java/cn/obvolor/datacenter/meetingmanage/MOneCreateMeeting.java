/*
 * Creates an instant or reserved meeting from a list of invitees, and returns the new meeting's id
 * and admin phone id. createMeetingForMOne turns each name-value pair into its own JSON object and
 * posts the CreateMeeting service to the create-meeting URL. parseContentBody reads two string
 * fields from the reply. getSlaveUrl applies the same master/slave BMS domain swap as the other
 * classes.
 */
package cn.obvolor.datacenter.meetingmanage;

import cn.obvolor.datacenter.AbstractBusinessData;
import cn.obvolor.datacenter.InvalidateResponseException;
import cn.obvolor.datacenter.Parser;
import cn.obvolor.datacenter.config.ConstConfig;
import cn.obvolor.datacenter.meetingmanage.data.MeetingInfo;
import cn.obvolor.log.CustomLog;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 名称：MOneCreateMeeting
 */
public abstract class MOneCreateMeeting extends AbstractBusinessData<MeetingInfo>{
	private String tag = MOneCreateMeeting.class.getName();
	
	/**
	 * Sent as JSON numbers, unlike the string meeting types in GetMeetingInvitationSMS.
	 */
	public static final int MEETINGTYPE_INSTANT = 1;
	public static final int MEETINGTYPE_RESERVE = 2;
	
	/**根据名单创建瞬时会议或者预约会议
	 * @param invotedUsers
	 * @param token
	 * @param meetingType 可选值：1：瞬时会议  2：预约会议
	 * @param beginDateTime 预约会议的开始时间
	 * @return
	 */
	public int createMeetingForMOne(List<BasicNameValuePair> invotedUsers, String token, int meetingType, String beginDateTime){
		CustomLog.i(tag, "call createMeeting");
		int ret;
		// Only the token is checked; a null or empty invotedUsers list still sends the request,
		// with an empty array.
		if(token == null){
			CustomLog.e(tag, "invotedUsers 或者 token 为空");
			ret = -1;
		}else{
			try {
				JSONObject json = new JSONObject();
				JSONArray ja = new JSONArray();
				if (invotedUsers != null && invotedUsers.size() > 0) {
					// Each pair becomes a single-key object, so ("phoneId","p1") and
					// ("phoneId","p2") give [{"phoneId":"p1"},{"phoneId":"p2"}]; duplicate names
					// are kept.
					for(NameValuePair nvp : invotedUsers){
						JSONObject jo = new JSONObject();
						jo.put(nvp.getName(), nvp.getValue());
						ja.put(jo);
					}
				}
				json.put("token", token);
				json.put("meetingType", meetingType);
				// beginDateTime is sent as given and is not checked against meetingType, so it is
				// included for instant meetings as well.
				json.put("beginDateTime", beginDateTime);
				json.put("invotedUsers", ja);
				ret = exec(ConstConfig.getCreateMeetingUrl(), "service=CreateMeeting&params=" + json.toString());
			} catch (Exception e) {
				CustomLog.e(tag, e.getMessage());
				ret = -3;
			}
		}
		return ret;
	}

	@Override
	protected MeetingInfo parseContentBody(JSONObject jo)
			throws InvalidateResponseException {
		if (jo == null) {
			//无效的返回
			CustomLog.e(tag, "CREATEMEETING JSONObject == null");
			throw new InvalidateResponseException();
		}
		MeetingInfo info = new MeetingInfo();
		// meetingId is read as a string here, while the other classes read it as an int; missing
		// fields become "".
		info.meetingId = jo.optString("meetingId");
		info.adminPhoneId = jo.optString("adminPhoneId");
		return info;
	}


	@Override
	protected Parser getParser() {
		return new MeetingManageParser();
	}

	@Override
	public String getSlaveUrl(){//尝试另一个会议调度中心
		// With no slave meeting-management prefix configured, no swap is made and "" is returned.
		if(ConstConfig.getSlaveMeetingManagementHttpUrlPrefix()==null||ConstConfig.getSlaveMeetingManagementHttpUrlPrefix().isEmpty()){
			return "";
		}
		String SlaveUrl = ConstConfig.getMasterBmsWebDomain();
		CustomLog.e(tag, "ConstConfig.getSlaveBmsWebDomain()="+ConstConfig.getSlaveBmsWebDomain()+"ConstConfig.getMasterBmsWebDomain()="+ConstConfig.getMasterBmsWebDomain());
		ConstConfig.setMasterBmsWebDomain(ConstConfig.getSlaveBmsWebDomain());
		ConstConfig.setSlaveBmsWebDomain(SlaveUrl);
		CustomLog.e(tag, "ConstConfig.getSlaveBmsWebDomain()="+ConstConfig.getSlaveBmsWebDomain()+"ConstConfig.getMasterBmsWebDomain()="+ConstConfig.getMasterBmsWebDomain());
		// Rebuilt after the swap, so the create-meeting URL uses the new master domain.
		return ConstConfig.getCreateMeetingUrl();
	}
}
