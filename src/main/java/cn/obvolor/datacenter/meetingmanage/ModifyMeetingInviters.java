/*
 * Builds and sends a request that invites app users and phone numbers to an existing meeting, and
 * on failover swaps the master and standby BMS web domains held in ConstConfig. Both
 * modifymeetingInviter overloads end in the five-argument one. That overload serialises the inputs
 * into one JSON object and hands it to exec from AbstractBusinessData, and a MeetingManageParser
 * reads the reply. getSlaveUrl changes static configuration that every other reader of those
 * domains sees, so its effect outlives the call.
 */
package cn.obvolor.datacenter.meetingmanage;

import cn.obvolor.datacenter.AbstractBusinessData;
import cn.obvolor.datacenter.Parser;
import cn.obvolor.datacenter.config.ConstConfig;
import cn.obvolor.datacenter.meetingmanage.data.ResponseEmpty;
import cn.obvolor.log.CustomLog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 调用邀请人接口依赖于此抽象类 。
 */
public abstract class ModifyMeetingInviters extends AbstractBusinessData<ResponseEmpty>{
    private String tag = ModifyMeetingInviters.class.getName();
	
    /****会议APP*****/
    public static final String MEETING_APP_JIHY ="JIHY";
    public static final String MEETING_APP_KESHI_JIHY = "KESHI_JIHY";
    
	/**
	 * 邀请人与会，会议APP默认为{@link #MEETING_APP_JIHY}
	 * @param token 执行业务权限的凭证
	 * @param meetingId 会议id
	 * @param invotedUsers 邀请云视通appId
	 * @param invotedPhones 邀请云视通手机号 
	 * @return 若返回值≥0,则为此次任务的id；
	 * -1 参数不合法,invotedUsers或者invotedPhones为空；
	 * -3 执行函数内部抛出异常
	 */
	public int modifymeetingInviter(String token, int meetingId,List<String> invotedUsers,List<String> invotedPhones) {
		// This overload always sends MEETING_APP_JIHY; use the five-argument form to send
		// MEETING_APP_KESHI_JIHY or any other value.
		String app = MEETING_APP_JIHY;
		return modifymeetingInviter(app, token, meetingId, invotedUsers, invotedPhones);
	}
    /**
     * 邀请人与会
     * @param app 会议类型
     * @param token 执行业务权限的凭证
     * @param meetingId 会议id
     * @param invotedUsers 邀请云视通appId
     * @param invotedPhones 邀请云视通手机号
     * @return 若返回值≥0,则为此次任务的id；
     * -1 参数不合法,invotedUsers或者invotedPhones为空；
     * -3 执行函数内部抛出异常
     */
    public int modifymeetingInviter(String app, String token, int meetingId,List<String> invotedUsers,List<String> invotedPhones) {
        CustomLog.i(tag, "call modifymeetingInviter meetingId : "+ meetingId);
        // Only null lists are rejected here; empty lists pass this check and are sent as empty
        // arrays.
        if(invotedUsers == null || invotedPhones ==null){
            CustomLog.e(tag, "invotedUsers \u6216\u8005 invotedPhones \u4e3a\u7a7a");
            return -1;
        }
        JSONObject object = new JSONObject();
        JSONArray invotedUsersarray=new JSONArray();
        JSONArray invotedPhonesarray=new JSONArray();
        try {

            //构建邀请云视通userid数组
            for (int i = 0; i < invotedUsers.size(); i++) {
                JSONObject jsonobj = new JSONObject();
                jsonobj.put("phoneId", invotedUsers.get(i));
                invotedUsersarray.put(jsonobj);
            }
            //构建邀请手机数组
            for (int i = 0; i < invotedPhones.size(); i++) {
                invotedPhonesarray.put(invotedPhones.get(i));
            }

            object.put("app", app);
            object.put("token", token);
            object.put("meetingId", meetingId);
            object.put("invotedUsers", invotedUsersarray);
            object.put("invotedPhones", invotedPhonesarray);

            CustomLog.d(tag, "modifymeetingInviter success"+"service=ModifyMeetingInviters"+ "&meetingId="+meetingId);
            // The body is form-style text, "service=ModifyMeetingInviters&params=" followed by the
            // JSON. Any exception while building or sending yields -3.
            return exec(ConstConfig.getmodifyMeetingInvitersUrl(), "service=ModifyMeetingInviters"+ "&params="+object.toString());
        } catch (Exception e) {
            CustomLog.e(tag, e.getMessage());
            return -3;
        }
    }
	@Override
	public String getSlaveUrl() {
		String SlaveUrl="";
		// With no standby meeting-management prefix configured, this returns an empty string and
		// leaves both domains untouched.
		if (ConstConfig.getSlaveMeetingManagementHttpUrlPrefix()==null
				||ConstConfig.getSlaveMeetingManagementHttpUrlPrefix().isEmpty()
				) {
			return SlaveUrl;

		}
		// 交换主备域名后返回备用地址
		SlaveUrl=ConstConfig.getMasterBmsWebDomain();
		CustomLog.e(tag,
				"ConstConfig.getSlaveBmsWebDomain()="+ConstConfig.getSlaveBmsWebDomain()+
				"ConstConfig.getMasterBmsWebDomain()="+ConstConfig.getMasterBmsWebDomain() );
		// The master takes the old standby value and the standby takes the old master saved in
		// SlaveUrl, so two successive calls restore the original order.
		ConstConfig.setMasterBmsWebDomain(ConstConfig.getSlaveBmsWebDomain());
		ConstConfig.setSlaveBmsWebDomain(SlaveUrl);
		CustomLog.e(tag,
				"ConstConfig.getSlaveBmsWebDomain()="+ConstConfig.getSlaveBmsWebDomain()+
						"ConstConfig.getMasterBmsWebDomain()="+ConstConfig.getMasterBmsWebDomain() );
		// The returned URL is read after the swap, not taken from the old master domain held in
		// SlaveUrl.
		return ConstConfig.getmodifyMeetingInvitersUrl();
	}
	@Override
	protected Parser getParser() {
		return new MeetingManageParser();
	}
}
