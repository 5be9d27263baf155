/*
 * Looks up accounts by a list of nube numbers. The numbers are sent as {"nubeNumbers": [...]} to
 * the searchAccount service at ConstConfig.getSearchAccount. The asynchronous form reports through
 * the inherited onSuccess or onFail; the synchronous form returns the list, or null.
 * parseContentBody turns each entry of the reply's "users" array into a Users object, copying only
 * the keys that are present. Missing string fields stay unset, except imei, which defaults to "".
 */
package cn.obvolor.datacenter.enterprisecenter;

import cn.obvolor.datacenter.AbstractBusinessData;
import cn.obvolor.datacenter.InvalidateResponseException;
import cn.obvolor.datacenter.Parser;
import cn.obvolor.datacenter.config.ConstConfig;
import cn.obvolor.datacenter.enterprisecenter.data.Users;
import cn.obvolor.log.CustomLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视讯天下账号查询
 */
public class SearchAccount extends AbstractBusinessData<List<Users>> {
	
	private String tag = SearchAccount.class.getName();

	/**
	 * 搜索视讯号
	 */
	public int searchAccount(String nubeNumbers[]) {
		CustomLog.i(tag,"SearchAccount");
		// A null array gives -4 with no request made; an empty array is allowed and sends [].
		if (nubeNumbers == null) {
			CustomLog.e(tag, "nubeNumbers为空");
			return -4;
		}
		JSONObject json;
		try {
			json = new JSONObject();

			JSONArray ja=new JSONArray();

			for(int i=0;i<nubeNumbers.length;i++){
			  ja.put(nubeNumbers[i]);
			}

			json.put("nubeNumbers",ja);
			return super.exec(ConstConfig.getSearchAccount(), "service=searchAccount&params=" + json.toString());
		} catch (Exception e) {
			CustomLog.e(tag, e.getMessage());
			return -3;
		}
	}

	public List<Users> searchAccountSync(final String[] nubeNumbers){
		CustomLog.i(tag,"SearchAccountSync");
		// Returns null for null input, the same value execSync gives for a rejected or unparsed
		// reply.
		if (nubeNumbers == null) {
			CustomLog.e(tag, "nubeNumbers为空");
			return null;
		}
		JSONObject json;
		try {
			json = new JSONObject();

			JSONArray ja=new JSONArray();

			for(int i=0;i<nubeNumbers.length;i++){
				ja.put(nubeNumbers[i]);
			}

			json.put("nubeNumbers",ja);
		} catch (Exception e) {
			CustomLog.e(tag, e.getMessage());
			// A build failure returns null before any request is sent.
			return null;
		}

		// May throw ConnectException when the first server fails and there is no backup, or when
		// the backup also fails.
		return super.execSync(ConstConfig.getSearchAccount(), "service=searchAccount&params=" + json.toString());
	}
	/*
	 * 解析视讯号
	 */
	@Override
	protected List<Users> parseContentBody(JSONObject jo) throws InvalidateResponseException {
		JSONObject jsonOfContact;
		List<Users> userList;
		try{
			if(null==jo){
				CustomLog.e(tag, "SearchAccount JSONObject == null");
				throw new InvalidateResponseException();
			}
			userList = new ArrayList<Users>();
			CustomLog.d(tag, "parseContentBody:" + jo.toString());
			// A missing "users" key throws JSONException, giving an invalid response. A non-array
			// value throws ClassCastException, which exec reports as -131075 but which execSync
			// lets reach the caller.
			JSONArray jary =(JSONArray) jo.get("users");

			// An empty array yields an empty list and only a log line, not a failure.
			if(jary.length()>0){
				for(int i=0,l=jary.length();i<l;i++){
					jsonOfContact=jary.getJSONObject(i);
					Users us = new Users();
					if(objExist("name", jsonOfContact)){
						us.name =jsonOfContact.getString("name");
					}

					if(objExist("nickName", jsonOfContact)){
						us.nickName =jsonOfContact.getString("nickName");
					}

					if(objExist("mobile", jsonOfContact)){
						us.mobile =jsonOfContact.getString("mobile");
					}
					
					if(objExist("serviceType", jsonOfContact)){
						// serviceType is compared as text: "0" gives 0, and any other value, such
						// as "1" or "5", gives 1; when the key is absent, the default is kept.
						if(jsonOfContact.getString("serviceType").toString().equals("0")){
							us.serviceType=0;
						}
						else
							us.serviceType=1;
					}
					if(objExist("appType", jsonOfContact)){
						us.appType =jsonOfContact.getString("appType");
					}
					if(objExist("nubeNumber", jsonOfContact)){
						us.nubeNumber =jsonOfContact.getString("nubeNumber");
					}
					if(objExist("uid", jsonOfContact)){
						us.uid =jsonOfContact.getString("uid");
					}
					if(objExist("headUrl", jsonOfContact)){
						us.headUrl =jsonOfContact.getString("headUrl");
					}
					// imei is always set: an absent key gives "".
					if(objExist("imei", jsonOfContact)){
						us.imei =jsonOfContact.getString("imei");
					}
					else
						us.imei = "";
					// optString gives "" for a missing key instead of throwing, so these two
					// fields never fail the parse.
					us.useStartTime = jsonOfContact.optString("useStartTime");
					us.useEndTime = jsonOfContact.optString("useEndTime");
					userList.add(us);
				}
			}else{
				CustomLog.e(tag, "未查到该视讯号");
			}
			// Logs the list size, which is 0 when the array was empty.
			CustomLog.d(tag, "userList.size = " + userList.size());
			return userList;
		}catch(JSONException e){
			CustomLog.e(tag,"SearchAccount invalidate reponse");
			throw new InvalidateResponseException();
		}
	}

	@Override
	protected Parser getParser() {
		return new EnterpriseCenterParser();
	}
	/**
	 * jsonobj中是否存在这个key
	 * @param key 键名
	 * @param jsObj 要检查的JSON对象
	 * @return 存在时为true
	 */
	boolean objExist(String key,JSONObject jsObj){
		// A plain wrapper over JSONObject.has, used to guard each optional field read above.
		return jsObj.has(key);
	}
}
