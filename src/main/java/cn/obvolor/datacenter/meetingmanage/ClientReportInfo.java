/*
 * Reports client information by posting a ClientReportInfo service request to the bind-on-account
 * URL, with a params text the caller supplies ready-made. getSlaveUrl swaps the master and slave
 * BMS domains in ConstConfig and returns the bind-on-account URL read afterward.
 */
package cn.obvolor.datacenter.meetingmanage;

import cn.obvolor.datacenter.AbstractBusinessData;
import cn.obvolor.datacenter.Parser;
import cn.obvolor.datacenter.config.ConstConfig;
import cn.obvolor.datacenter.meetingmanage.data.ResponseEmpty;
import cn.obvolor.log.CustomLog;

public abstract class ClientReportInfo extends
		AbstractBusinessData<ResponseEmpty> {

	private String tag = ClientReportInfo.class.getName();

	public int submitInfo(String params) {
		CustomLog.d(tag, "ClientReportInfo:" + params);

		// Returned as -3 when an exception is thrown, which is only logged.
		int result = -3;
		try {
			StringBuffer sb = new StringBuffer();
			// params is appended verbatim; no JSON building or encoding happens here.
			sb.append("service=ClientReportInfo").append("&").append("params=")
					.append(params);
			result = exec(ConstConfig.getBindOnAccountUrl(), sb.toString());
		} catch (Exception e) {
			CustomLog.e(tag, e.getMessage());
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
      // No slave prefix configured means an empty result and no swap.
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
      // The swapped domains are not restored in this method.
      ret = ConstConfig.getBindOnAccountUrl();

    return ret;
  }
}
