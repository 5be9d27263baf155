/*
 * Creates an instant or reserved meeting by posting a CreateMeeting service request to the
 * create-meeting URL, carrying the app, topic, token, meeting type, start time and invitee
 * phoneIds. The short overload fills in the JIHY app with an empty topic and start time and
 * delegates to the full form, which builds the JSON and calls the inherited exec. parseContentBody
 * pulls the meeting id and admin phoneId from the response. getSlaveUrl swaps the master and slave
 * BMS domains in ConstConfig before returning the create-meeting URL.
 */
package cn.obvolor.datacenter.meetingmanage;

import cn.obvolor.datacenter.AbstractBusinessData;
import cn.obvolor.datacenter.InvalidateResponseException;
import cn.obvolor.datacenter.Parser;
import cn.obvolor.datacenter.config.ConstConfig;
import cn.obvolor.datacenter.meetingmanage.data.MeetingInfo;
import cn.obvolor.log.CustomLog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class CreateMeeting extends
	AbstractBusinessData<MeetingInfo> {

    private String tag = CreateMeeting.class.getName();
         
    public static final String MEETING_APP_JIHY = "JIHY";
    public static final String MEETING_APP_KESHI_JIHY = "KESHI_JIHY";
    public static final int MEETINGTYPE_INSTANT = 1;  // 即时会议
    public static final int MEETINGTYPE_RESERVE = 2;  // 预约会议

    /**
     * Sends app JIHY with an empty topic and an empty beginDateTime.
     */
    public int createMeeting(String token,int meetingType,List<String> phoneId){
        return createMeeting(MEETING_APP_JIHY,"",phoneId,token,meetingType,"");
    }

    
    
    public int createMeeting(String app, String topic,List<String> phoneId,
	        String token,int meetingType,String beginDateTime) {
	CustomLog.i(tag, "call createMeeting .token = " + (token == null ? "null" : "***"));
	// Results: -1 for a null phoneId list, with nothing sent; -3 when building or sending throws;
	// otherwise whatever exec returns.
	int result = -1;
	
	if (phoneId == null) {
	    CustomLog.e(tag, "phoneId 为空");
	    return -1;
	}
	    
	JSONObject jo = new JSONObject();
	JSONArray jsonArray = new JSONArray();
	try {
	    // Each id becomes its own object, so ["1001","1002"] becomes
	    // [{"phoneId":"1001"},{"phoneId":"1002"}]; an empty list is still sent as an empty array
	    // under invotedUsers.
	    for(int i = 0; i < phoneId.size(); i++) {
		JSONObject temp = new JSONObject();
		temp.put("phoneId", phoneId.get(i));
		jsonArray.put(temp);
	    }
	    jo.put("app", app);
	    jo.put("topic",topic);
	    jo.put("token", token);
	    jo.put("meetingType", meetingType);
	    jo.put("invotedUsers", jsonArray);
	    jo.put("beginDateTime",beginDateTime);
	    
	    StringBuffer sb = new StringBuffer();
	    sb.append("service=CreateMeeting")
	       .append("&")
	       .append("params=")
	       .append(jo.toString());

	    result = exec(ConstConfig.getCreateMeetingUrl(), sb.toString());
	} catch (Exception e) {
	    CustomLog.e(tag, e.getMessage());
	    result = -3;
	}

	return result;
    }
    
    @Override
    protected MeetingInfo parseContentBody(
	    JSONObject jo) throws InvalidateResponseException {
	if (jo == null) {
	    CustomLog.e(tag, "CREATEMEETING JSONObject == null");
	    throw new InvalidateResponseException();
	}
	
	MeetingInfo mi = new MeetingInfo();
	
	// optString yields an empty string for a missing key, so absent fields do not throw.
	mi.meetingId = jo.optString("meetingId");
	mi.adminPhoneId = jo.optString("adminPhoneId");

	return mi;
    }

    @Override
    protected Parser getParser() {
	return new MeetingManageParser();
    }
    
    @Override
    public String getSlaveUrl() {
      String ret = "";
      // Returns empty, with no swap, when no slave meeting-management prefix is set.
      if (ConstConfig.getSlaveMeetingManagementHttpUrlPrefix() == null
              || ConstConfig.getSlaveMeetingManagementHttpUrlPrefix().isEmpty()) {
          return ret;
      }
      // swap master and slave BMS domains before building the retry URL
      String tempUrl = ConstConfig.getMasterBmsWebDomain();
      CustomLog.e(tag,"ConstConfig.getSlaveBmsWebDomain()="+ConstConfig.getSlaveBmsWebDomain()+"ConstConfig.getMasterBmsWebDomain()="+ConstConfig.getMasterBmsWebDomain());
      ConstConfig.setMasterBmsWebDomain(ConstConfig.getSlaveBmsWebDomain());
      ConstConfig.setSlaveBmsWebDomain(tempUrl);
      CustomLog.e(tag,"ConstConfig.getSlaveBmsWebDomain()="+ConstConfig.getSlaveBmsWebDomain()+"ConstConfig.getMasterBmsWebDomain()="+ConstConfig.getMasterBmsWebDomain());      
      ret = ConstConfig.getCreateMeetingUrl();

    return ret;
  }

}
