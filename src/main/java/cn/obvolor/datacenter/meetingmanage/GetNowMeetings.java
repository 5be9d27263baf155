/*
 * Lists the meetings currently in progress for a token, with one GetMeetingInfo per entry of the
 * response's data array. getNowMeetings posts the GetNowMeetings service to the same URL that
 * GetMeetings uses. parseContentBody reads the response strictly at the top level but leniently
 * per item. getSlaveUrl swaps the master and slave BMS domains held in ConstConfig, then rebuilds
 * the URL from them.
 */
package cn.obvolor.datacenter.meetingmanage;

import cn.obvolor.datacenter.AbstractBusinessData;
import cn.obvolor.datacenter.InvalidateResponseException;
import cn.obvolor.datacenter.Parser;
import cn.obvolor.datacenter.config.ConstConfig;
import cn.obvolor.log.CustomLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 名称：GetNowMeetings
 * 功能：获取当前召开的会议列表
 */

public abstract class GetNowMeetings extends AbstractBusinessData<List<GetMeetingInfo>>{
    
    private String tag = GetNowMeetings.class.getName();

    /**
	 * @des 获取当前召开的会议列表
     * @param token 
     * @return
     */
    public int getNowMeetings(String token){
    	CustomLog.i(tag, "call getNowMeetings");
        int ret;
        
        try{
            JSONObject json = new JSONObject();
            json.put("token", token);            
			ret = exec(ConstConfig.getGetMeetingsUrl(), "service=GetNowMeetings&params=" + json.toString());
        }catch(Exception e){
            CustomLog.e(tag, e.getMessage());
            // Failures here map to -5, while the other request methods in this package use -3.
            ret = -5;
        }
        return ret;
    }

	@Override
	protected List<GetMeetingInfo> parseContentBody(JSONObject jo)
			throws InvalidateResponseException {
		try{
			if(jo == null){
				CustomLog.e(tag, "GetNowMeetings jo == null");
				throw new InvalidateResponseException();
			}
			CustomLog.d(tag, jo.toString());
			// getInt and getJSONArray throw on a missing or wrongly typed key, and the catch below
			// turns that into InvalidateResponseException. So count and data are required, while
			// the fields of each item are optional.
			int count = jo.getInt("count");
			CustomLog.d("会议数量", String.valueOf(count));
			List<GetMeetingInfo> getmeetingInfoList = new ArrayList<GetMeetingInfo>();
			JSONObject obj = null;
			JSONArray jary = jo.getJSONArray("data");
			for(int i=0; i<jary.length(); i++){
				obj = jary.getJSONObject(i);
				GetMeetingInfo info = new GetMeetingInfo();
				info.createTime = obj.optString("createTime");
				info.creatorName = obj.optString("creatorName");
				info.meetingId = obj.optInt("meetingId");
				info.phoneId = obj.optString("phoneId");
				info.topic = obj.optString("topic");
				info.meetingType = obj.optInt("meetingType");
				// Every item carries the top-level count, which is never compared with
				// jary.length(); for example, count 3 with two entries gives two items, each with
				// count 3.
				info.count = count;
				getmeetingInfoList.add(info);
			}
			return getmeetingInfoList;
			
		}catch(JSONException e){
			CustomLog.e(tag, " GetNowMeetings invalidate reponse");
			throw new InvalidateResponseException();
		}
		
	}

	@Override
	protected Parser getParser() {
		return new MeetingManageParser();
	}
	
	
	@Override
	public String getSlaveUrl(){//尝试另一个会议调度中心
		// With no slave meeting-management prefix configured, no swap happens and "" is returned.
		if(ConstConfig.getSlaveMeetingManagementHttpUrlPrefix()==null||ConstConfig.getSlaveMeetingManagementHttpUrlPrefix().isEmpty()){
			return "";
		}
		// Swaps the domains through a saved copy: master A and slave B become master B and slave
		// A, and a second call restores them. The change lives in ConstConfig, so it outlasts this
		// request.
		String SlaveUrl = ConstConfig.getMasterBmsWebDomain();
		CustomLog.e(tag, "ConstConfig.getSlaveBmsWebDomain()="+ConstConfig.getSlaveBmsWebDomain()+"ConstConfig.getMasterBmsWebDomain()="+ConstConfig.getMasterBmsWebDomain());
		ConstConfig.setMasterBmsWebDomain(ConstConfig.getSlaveBmsWebDomain());
		ConstConfig.setSlaveBmsWebDomain(SlaveUrl);
		CustomLog.e(tag, "ConstConfig.getSlaveBmsWebDomain()="+ConstConfig.getSlaveBmsWebDomain()+"ConstConfig.getMasterBmsWebDomain()="+ConstConfig.getMasterBmsWebDomain());
		// Built after the swap, so the returned URL uses the new master domain.
		return ConstConfig.getGetMeetingsUrl();
	}
}
