/*
 * Fetches the meeting list for a token and user contact, and returns the response body as a
 * generic map from key to value. getMeetings posts the GetMeetings service through exec.
 * parseContentBody copies the top-level keys without interpreting them, so callers must know the
 * shape of each value.
 */
package cn.obvolor.datacenter.meetingmanage;

import cn.obvolor.datacenter.AbstractBusinessData;
import cn.obvolor.datacenter.InvalidateResponseException;
import cn.obvolor.datacenter.Parser;
import cn.obvolor.datacenter.config.ConstConfig;
import cn.obvolor.log.CustomLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 名称：GetMeetings
 * 功能：获取会议列表
 */

public abstract class GetMeetings extends AbstractBusinessData<Map<String, Object>>{
    
    private String TAG = GetMeetings.class.getName();

    public int getMeetings(String token, String userContact){
        CustomLog.d(TAG, "call getMeetings ." + " userContact = " + userContact);
        int ret;

        // Any exception raised while building the JSON or inside exec is mapped to -3.
        try{
            JSONObject json = new JSONObject();
            json.put("token", token);            
            json.put("userContact", userContact);
            CustomLog.d(TAG, "getMeetings success");
			ret = exec(ConstConfig.getGetMeetingsUrl(), "service=GetMeetings&params=" + json.toString());
        }catch(Exception e){
            CustomLog.e(TAG, e.getMessage());
            ret = -3;
        }
        return ret;
    }

	
	@Override
	protected Parser getParser() {
		return new MeetingManageParser();
	}


	@Override
	protected Map<String, Object> parseContentBody(JSONObject bodyObject)
			throws InvalidateResponseException {
		// 将返回体中的每个键值对原样放入Map，没有键时返回null
		Iterator<String> iter = bodyObject.keys();
		Map<String, Object> map = null;
	    if(iter != null && iter.hasNext()){
	    	map = new HashMap<String, Object>();
	    }
	    
	    try {
	    	String key;
	    	while (iter != null && iter.hasNext()) {
                    key = iter.next();  
                    map.put(key, bodyObject.get(key));
                    CustomLog.e("key", key);
                    CustomLog.e("bodyObject", bodyObject.get(key).toString());
            }
        } catch (JSONException e) {
            CustomLog.e(TAG, e.getMessage());
        }
	    CustomLog.e(TAG, "map: " + map);
	    return map;
	}
    
}
