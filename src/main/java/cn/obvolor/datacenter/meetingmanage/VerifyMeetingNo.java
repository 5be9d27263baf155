/*
 * Asks the VerifyMeetingNo service to check a meeting id under a token, and supplies a standby URL
 * for failover. verifymeetingNo sends the params through exec and a MeetingManageParser reads the
 * reply. getSlaveUrl swaps the master and standby BMS web domains in ConstConfig, which is static
 * state shared with other request classes.
 */
package cn.obvolor.datacenter.meetingmanage;

import cn.obvolor.datacenter.AbstractBusinessData;
import cn.obvolor.datacenter.Parser;
import cn.obvolor.datacenter.config.ConstConfig;
import cn.obvolor.datacenter.meetingmanage.data.ResponseEmpty;
import cn.obvolor.log.CustomLog;

import org.json.JSONObject;

/**
 * 调用校验会议号接口依赖于此抽象类 。
 */
public abstract class VerifyMeetingNo extends AbstractBusinessData<ResponseEmpty>{
    private String tag = VerifyMeetingNo.class.getName();

	
	/**
	 * 校验会议号 
	 * @param token 执行业务权限的凭证
	 * @param meetingId 会议id
	 * @return 若返回值≥0,则为此次任务的id；-3 执行函数内部抛出异常
	 */
	public int verifymeetingNo(String token,int meetingId) {
		CustomLog.i(tag, "call verifymeetingNo meetingId : "+ meetingId);
		try {
			JSONObject object = new JSONObject();
			// No argument is checked here, and meetingId goes into the params as a JSON number.
			object.put("token", token);
			object.put("meetingId", meetingId);
			
			CustomLog.d(tag, "verifymeetingNo success"+"service=VerifyMeetingNo"+ "&meetingId="+meetingId);
			return exec(ConstConfig.getVerifyMeetingNoUrl(), "service=VerifyMeetingNo"+ "&params="+object.toString());
		} catch (Exception e) {
			CustomLog.e(tag, e.getMessage());
			return -3;
		}
	}
	
	@Override
	protected Parser getParser() {
		return new MeetingManageParser();
	}
	@Override
	public String getSlaveUrl() {
		String verifyMeetingNoUrl="";
		// With no standby meeting-management prefix configured, an empty string is returned and no
		// swap happens.
		if (ConstConfig.getSlaveMeetingManagementHttpUrlPrefix()==null
				||ConstConfig.getSlaveMeetingManagementHttpUrlPrefix().isEmpty()
				) {
			return verifyMeetingNoUrl;

		}
		// 交换主备域名后返回备用地址
		String SlaveUrl = ConstConfig.getMasterBmsWebDomain();
		CustomLog.e(tag,
				"ConstConfig.getSlaveBmsWebDomain()="+ConstConfig.getSlaveBmsWebDomain()+
						"ConstConfig.getMasterBmsWebDomain()="+ConstConfig.getMasterBmsWebDomain() );
		// Each call swaps the two domains again, so two calls restore the original master.
		ConstConfig.setMasterBmsWebDomain(ConstConfig.getSlaveBmsWebDomain());
		ConstConfig.setSlaveBmsWebDomain(SlaveUrl);
		CustomLog.e(tag,
				"ConstConfig.getSlaveBmsWebDomain()="+ConstConfig.getSlaveBmsWebDomain()+
						"ConstConfig.getMasterBmsWebDomain()="+ConstConfig.getMasterBmsWebDomain() );
		verifyMeetingNoUrl =ConstConfig.getVerifyMeetingNoUrl();
		return verifyMeetingNoUrl;
	}
}
