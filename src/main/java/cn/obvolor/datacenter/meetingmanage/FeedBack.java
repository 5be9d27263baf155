/*
 * Stores user feedback text by posting a StoreFeedbackText service request to the suggestion URL.
 * getSlaveUrl swaps the master and slave BMS domains held in ConstConfig and returns the
 * suggestion URL read after the swap.
 */
package cn.obvolor.datacenter.meetingmanage;

import cn.obvolor.datacenter.AbstractBusinessData;
import cn.obvolor.datacenter.Parser;
import cn.obvolor.datacenter.config.ConstConfig;
import cn.obvolor.datacenter.meetingmanage.data.ResponseEmpty;
import cn.obvolor.log.CustomLog;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class FeedBack extends
		AbstractBusinessData<ResponseEmpty> {
	
	private String tag = FeedBack.class.getName();
	
	public int StoreFeedbackText(String feedbackText){
		CustomLog.i(tag, "StoreFeedbackText, feedbackText:"+ feedbackText);
		JSONObject jo = new JSONObject();
		int result = -3;
		
			try {
				// JSONObject escapes quotes and other special characters in the text; a null value
				// removes the key, so the params become {}.
				jo.put("feedbackText", feedbackText);
				StringBuffer sb = new StringBuffer();
				sb.append("service=StoreFeedbackText")
					.append("&")
					.append("params=")
					.append(jo.toString());

				result = exec(ConstConfig.getSuggestionUrl(), sb.toString());
			} catch (JSONException e) {
				// A JSON error returns -3 without sending; exceptions from exec are not caught
				// here.
				return result;
			}
		return result;
	}
	
	@Override
	protected Parser getParser() {
		return new MeetingManageParser();
	}
	
	@Override
    public String getSlaveUrl() {
      String ret = "";
      // With no slave prefix configured the result is empty and the domains stay as they are.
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
      // The swapped domains are not restored here.
      ret = ConstConfig.getSuggestionUrl();

    return ret;
  }

}
