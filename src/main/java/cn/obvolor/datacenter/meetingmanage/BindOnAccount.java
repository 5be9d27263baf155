/*
 * Posts a BindOnAccount service request with one IMEI to the bind-on-account URL and returns the
 * response JSON object unchanged.
 */
package cn.obvolor.datacenter.meetingmanage;

import cn.obvolor.datacenter.AbstractBusinessData;
import cn.obvolor.datacenter.Parser;
import cn.obvolor.datacenter.config.ConstConfig;
import cn.obvolor.log.CustomLog;

import org.json.JSONObject;

public abstract class BindOnAccount extends
	        AbstractBusinessData<JSONObject> {

    private static final String TAG = BindOnAccount.class.getName();
    
    public int bind(String imei) {
	
	CustomLog.d(TAG, "call bind imei = " + imei);
	
	// Kept at -3 if any exception is thrown; the exception is only logged.
	int result = -3;

	try {
	    JSONObject jo = new JSONObject();
	    jo.put("imei", imei);
	    StringBuffer sb = new StringBuffer();
	    // Body has the form service=BindOnAccount&params={"imei":...}, with the JSON text appended
	    // as is.
	    sb.append("service=BindOnAccount").append("&").append("params=").append(jo.toString());
	    result = exec(ConstConfig.getBindOnAccountUrl(), sb.toString());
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
    protected JSONObject parseContentBody(
	    JSONObject jo) {
	// Null is logged and returned; no exception is thrown.
	if (jo == null) {
	    CustomLog.e(TAG, "jo == null");
	} 
	
	return jo;
    }


}
