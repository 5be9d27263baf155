/*
 * Fetches a terminal's configured video resolution and maps it to a DeviceResolutionType.
 * getterminalinfo posts the GetTerminalInf service with the account under the key "terminal".
 * parseContentBody maps the resolution string, and getSlaveUrl applies the same master/slave BMS
 * domain swap in ConstConfig as GetNowMeetings before it rebuilds the terminal-info URL.
 */
package cn.obvolor.datacenter.meetingmanage;

import cn.obvolor.datacenter.AbstractBusinessData;
import cn.obvolor.datacenter.InvalidateResponseException;
import cn.obvolor.datacenter.Parser;
import cn.obvolor.datacenter.config.ConstConfig;
import cn.obvolor.datacenter.meetingmanage.data.DeviceResolutionType;
import cn.obvolor.log.CustomLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取配置信息
 */
public abstract class GetTerminalInfo extends AbstractBusinessData<DeviceResolutionType>{
	private String tag = GetTerminalInfo.class.getName();
	/**
	 * 获取设备配置信息
	 * @param terminalAccount
	 * @return 成功：0
		 <br />失败：其他错误码
	 */
	public int getterminalinfo(String terminalAccount){
		CustomLog.i(tag, "terminal: " + terminalAccount);
		int ret;
		JSONObject json = new JSONObject();
		try {
			json.put("terminal", terminalAccount);
			ret = exec(ConstConfig.getGetTerminalInfoUrl(), "service=GetTerminalInf&params=" + json.toString());
		} catch (JSONException e) {
			// Only a JSONException while building the params maps to -3, and nothing is logged for
			// it.
			ret = -3;
		}
		return ret;
	}

	@Override
	protected DeviceResolutionType parseContentBody(JSONObject jo)
			throws InvalidateResponseException {
		try {
			if(jo == null){
				CustomLog.e(tag, "GetTerminalInfo JSONObject == null");
				throw new InvalidateResponseException();
			}
			// vga is the fallback when the string matches none of the four names. The matching
			// ignores case, so "720P" maps to hdpi and "1080p" maps to xhdpi. A missing resolution
			// key makes getString throw, which is reported as an invalid response instead of
			// falling back to vga.
			DeviceResolutionType tempType = DeviceResolutionType.vga;
			if(jo.getString("resolution").equalsIgnoreCase("qvga")){
				tempType = DeviceResolutionType.qvga;
			}else if(jo.getString("resolution").equalsIgnoreCase("vga")){
				tempType = DeviceResolutionType.vga;
			}else if(jo.getString("resolution").equalsIgnoreCase("720p")){
				tempType = DeviceResolutionType.hdpi;
			}else if(jo.getString("resolution").equalsIgnoreCase("1080p")){
				tempType = DeviceResolutionType.xhdpi;
			}else{
				CustomLog.e(tag, "GetTerminalInfo失败，默认返回vga类型");
			}
			return tempType;
		} catch (JSONException e) {
			CustomLog.e(tag, "GetTerminalInfo invalidate reponse");
			throw new InvalidateResponseException();
		}
	}
	
	
	@Override
	public String getSlaveUrl(){//尝试另一个会议调度中心
		// With no slave meeting-management prefix configured, the domains stay as they are and ""
		// is returned.
		if(ConstConfig.getSlaveMeetingManagementHttpUrlPrefix()==null||ConstConfig.getSlaveMeetingManagementHttpUrlPrefix().isEmpty()){
			return "";
		}
		// Swaps master and slave through a saved copy, so two calls in a row restore the original
		// order.
		String SlaveUrl = ConstConfig.getMasterBmsWebDomain();
		CustomLog.e(tag, "ConstConfig.getSlaveBmsWebDomain()="+ConstConfig.getSlaveBmsWebDomain()+"ConstConfig.getMasterBmsWebDomain()="+ConstConfig.getMasterBmsWebDomain());
		ConstConfig.setMasterBmsWebDomain(ConstConfig.getSlaveBmsWebDomain());
		ConstConfig.setSlaveBmsWebDomain(SlaveUrl);
		CustomLog.e(tag, "ConstConfig.getSlaveBmsWebDomain()="+ConstConfig.getSlaveBmsWebDomain()+"ConstConfig.getMasterBmsWebDomain()="+ConstConfig.getMasterBmsWebDomain());
		// Rebuilt after the swap, so the terminal-info URL now uses the former slave domain.
		return ConstConfig.getGetTerminalInfoUrl();
	}

	@Override
	protected Parser getParser() {
		return new MeetingManageParser();
	}
}
