/*
 * Sends a Login service request carrying one phoneId to the create-meeting URL and returns the
 * JSON response object as is.
 */
package cn.obvolor.datacenter.meetingmanage;

import cn.obvolor.datacenter.AbstractBusinessData;
import cn.obvolor.datacenter.Parser;
import cn.obvolor.datacenter.config.ConstConfig;
import cn.obvolor.log.CustomLog;

import org.json.JSONObject;

public abstract class Authentication extends
	AbstractBusinessData<JSONObject> {

    private static final String TAG = Authentication.class.getName();
    
    public int authenticate(String phoneId) {
	
	CustomLog.d(TAG, "call authenticate. phoneId = " + phoneId);
	
	// Returned unchanged when building the JSON or calling exec throws; the exception is only
	// logged.
	int result = -3;

	try {
	    JSONObject jo = new JSONObject();
	    jo.put("phoneId", phoneId);
	    StringBuffer sb = new StringBuffer();
	    sb.append("service=Login&params=").append(jo.toString());
	    result = exec(ConstConfig.getCreateMeetingUrl(), sb.toString());
	} catch (Exception e) {
	    CustomLog.e(TAG, e.getMessage());
	}
	
	return result;
    }
    
    @Override
    protected Parser getParser() {
	return new MeetingManageParser();
    }

    @Override
    protected JSONObject parseContentBody(JSONObject jo)
	    {
	// A null response is only logged and then returned as null; no exception is thrown.
	if (jo == null) {
	    CustomLog.e(TAG, "jo == null");
	} 
	
	return jo;
    }

}
