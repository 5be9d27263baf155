/*
 * Looks up account information for a device by its imei through the entMemberLogin service and
 * hands back the response JSON unchanged. acquireAccountInfo sends through exec and
 * EnterpriseCenterParser parses the reply. parseContentBody turns a null body into
 * InvalidateResponseException.
 */
package cn.obvolor.datacenter.usercenter;

import cn.obvolor.datacenter.AbstractBusinessDataForAcquireAccountInfo;
import cn.obvolor.datacenter.InvalidateResponseException;
import cn.obvolor.datacenter.Parser;
import cn.obvolor.datacenter.config.ConstConfig;
import cn.obvolor.datacenter.enterprisecenter.EnterpriseCenterParser;
import cn.obvolor.log.CustomLog;

import org.json.JSONObject;

public abstract class AcquireAccountInfo extends AbstractBusinessDataForAcquireAccountInfo<JSONObject>   {
	private static final String TAG = AcquireAccountInfo.class.getName();
	public int acquireAccountInfo(String imei) {
		int id;
		try {
			JSONObject object = new JSONObject();
			object.put("imei", imei);
			CustomLog.d(TAG, "imei");
			// exec's id is returned as is; any exception while building or sending gives -3.
			id = exec(ConstConfig.getAcquireAccountInfo(), "service=entMemberLogin"+ "&params="+object.toString());
		} catch (Exception e) {
			CustomLog.e(TAG, e.getMessage());
			id = -3;
		}
		return id;
	}

	@Override
	protected JSONObject parseContentBody(JSONObject jobj)
			throws InvalidateResponseException {
		try {
			if(jobj == null){
				CustomLog.e(TAG, "AcquireAccountInfo  invalidate reponse");
				throw new InvalidateResponseException();
			}
			CustomLog.d(TAG, jobj.toString());
			return jobj;
		} catch (Exception e) {
			CustomLog.e(TAG, e.toString());
			throw new InvalidateResponseException();
		}
	}
	@Override
	protected Parser getParser() {
		return new EnterpriseCenterParser();
	}
}
