/*
 * Binds a token to a phoneId by posting a BindToken service request to the bind-token URL, with an
 * extra terminalType in the second form. Both entry points build the JSON params, append them to a
 * service=BindToken form body and hand it to the inherited exec. getSlaveUrl swaps the master and
 * slave BMS domains held in ConstConfig and returns the bind-token URL read after the swap.
 */
package cn.obvolor.datacenter.meetingmanage;

import cn.obvolor.datacenter.AbstractBusinessData;
import cn.obvolor.datacenter.Parser;
import cn.obvolor.datacenter.config.ConstConfig;
import cn.obvolor.datacenter.meetingmanage.data.ResponseEmpty;
import cn.obvolor.log.CustomLog;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BindToken extends
	AbstractBusinessData<ResponseEmpty> {

    private String tag = BindToken.class.getName();
    public int bindToken(String phoneId, String token, String name){
	// The token itself is never logged; only whether it is null shows up, as null or ***.
	CustomLog.i(tag, " bindToken, phoneId:"+ phoneId+ "token:"+ (token == null ? "null" : "***") + "name:"+ name);
	JSONObject jo = new JSONObject();
	StringBuffer sb = new StringBuffer();
	int result = -3;

		try {
		    jo.put("phoneId", phoneId);
		    jo.put("token", token);
		    jo.put("name", name);
		} catch (JSONException e) {
			// On a JSON error -3 is returned without sending anything; exceptions from exec are
			// not caught here.
			return result;
		}
		
		sb.append("service=BindToken").append("&").append("params=").append(jo.toString());
		result = exec(ConstConfig.getBindTokenUrl(), sb.toString());
		return result;
	
    }
    
    /**
     * Same request as bindToken plus a terminalType entry in params.
     */
    public int bindToken4jmeeting(String phoneId, String token, String name,String terminalType){
    	CustomLog.i(tag, " bindToken4jmeeting, phoneId:"+ phoneId+ "token:"+ (token == null ? "null" : "***") + "name:"+ name+ " terminalType:"+ terminalType);
    	JSONObject jo = new JSONObject();
    	StringBuffer sb = new StringBuffer();
    	int result = -3;

    		try {
    		    jo.put("phoneId", phoneId);
    		    jo.put("token", token);
    		    jo.put("name", name);
    		    jo.put("terminalType", terminalType);
    		} catch (JSONException e) {
    			return result;
    		}
    		
    		sb.append("service=BindToken").append("&").append("params=").append(jo.toString());
    		result = exec(ConstConfig.getBindTokenUrl(), sb.toString());
    		return result;
    	}

    @Override
    protected Parser getParser() {
	return new MeetingManageParser();
    }
    
    @Override
    public String getSlaveUrl() {
      String ret = "";
      // Returns empty, leaving the domains untouched, when no slave meeting-management prefix is
      // configured.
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
      // Only the URL is returned, and the swapped domains are not restored in this method.
      ret = ConstConfig.getBindTokenUrl();

    return ret;
  }
}
