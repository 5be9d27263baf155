/*
 * Requests one meeting's details from the meeting scheduling service and maps the response body
 * into a MeetingInfomation. getMeetingInfomation checks the id, builds a JSON params object and
 * hands the form body to the inherited exec. The response is then decoded by the
 * MeetingManageParser returned from getParser, and the resulting body object is passed to
 * parseContentBody. That method turns it into the result object.
 */
package cn.obvolor.datacenter.meetingmanage;

import cn.obvolor.datacenter.AbstractBusinessData;
import cn.obvolor.datacenter.InvalidateResponseException;
import cn.obvolor.datacenter.Parser;
import cn.obvolor.datacenter.config.ConstConfig;
import cn.obvolor.datacenter.meetingmanage.data.MeetingInfomation;
import cn.obvolor.log.CustomLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 名称：GetMeetingInfomation
 * 功能：从会议调度中心获取会议信息
 */

public class GetMeetingInfomation extends AbstractBusinessData<MeetingInfomation>{
    
    private String tag = GetMeetingInfomation.class.getName();
	/**获取会议信息
	 * @param meetingId 会议ID，为0时视为非法参数
	 * @return -1:参数非法；-3:组装参数失败；其他为请求结果
     */
    public int getMeetingInfomation(int meetingId){
    	CustomLog.i(tag, "call getMeetingInfomation ,meetingId = " + meetingId);
        int ret;
        // Zero is the only id rejected here; negative ids pass the check and are sent to the
        // server as they are.
        if(meetingId == 0){
        	CustomLog.e(tag, "meetingId 为0");
        	ret = -1;
        	return ret;
        }else{
        	JSONObject json = new JSONObject();
    		try {
    			json.put("meetingId", meetingId);
    			// The body is a form string, e.g.
    			// "service=GetMeetingInfo&params={\"meetingId\":123}". The result of exec is
    			// returned unchanged.
    			ret = exec(ConstConfig.getMeetingInfomationUrl(), "service=GetMeetingInfo&params=" + json.toString());
    		} catch (JSONException e) {
    			e.printStackTrace();
    			// Reached only when json.put throws, so the request is never sent in that case.
    			ret = -3;
    		}
        }
		return ret;
    }


	@Override
	protected Parser getParser() {
		// A new parser is created on each call, so no parser state is carried between requests.
		return new MeetingManageParser();
	}


	@Override
	protected MeetingInfomation parseContentBody(JSONObject jo) throws InvalidateResponseException {
		if (jo == null) {
			//无效的返回
			CustomLog.e(tag, "getMeetingInfomation JSONObject == null");
			throw new InvalidateResponseException();
		}
		// Every field is read with optString or optInt, so a missing key yields "" or 0 instead of
		// an exception; only a null body counts as an invalid response.
		MeetingInfomation mInfomation = new MeetingInfomation();
		
		//企业账号
		mInfomation.enterpriseId = jo.optString("enterpriseId");
		//用户账号
		mInfomation.terminalAccount = jo.optString("terminalAccount");
		//用户姓名
		mInfomation.terminalAccountName = jo.optString("terminalAccountName");
		//预定会议开始时间
		mInfomation.expectStarttime = jo.optString("expectStarttime");
		//预定会议结束时间
		mInfomation.expectEndtime = jo.optString("expectEndtime");
		//实际会议开始时间
		mInfomation.realStarttime = jo.optString("realStarttime");
		//实际会议结束时间
		mInfomation.realEndtime = jo.optString("realEndtime");
		//会议名字
		mInfomation.meetingName = jo.optString("meetingName");
		//会议主题
		mInfomation.topic = jo.optString("topic");
		//会议ID
		mInfomation.meetingId = jo.optInt("meetingId");
		// Copied as an int like the id fields, and it becomes 0 when the key is absent.
		mInfomation.numberOfsquares = jo.optInt("numberOfsquares");
		//会议状态
		mInfomation.meetingStatus = jo.optInt("meetingStatus");
		//会议类型
		mInfomation.meetingType = jo.optInt("meetingType");
		return mInfomation;
	}
    
}
