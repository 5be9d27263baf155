/*
 * Finds accounts by mobile number for the personal-center account search. The mobile numbers and
 * the user token are sent as {"mobileNos": [...], "token": ...} to the searchAccountByMobile
 * service. The asynchronous form reports through onSuccess or onFail, while the synchronous form
 * returns the list or null. parseContentBody maps each entry of the reply's "users" array to a
 * Users object, copying only the keys that are present. imei defaults to "", and serviceType is
 * reduced to 0 or 1.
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
 * 视讯天下账号查询(账号搜索功能（个人中心）)
 */
public abstract class SearchAccountByMobile extends AbstractBusinessData<List<Users>> {
	
	private String tag = SearchAccountByMobile.class.getName();

	/**
	 * 使用手机号码搜索视讯号
	 * @param mobileNos 手机号码数组
	 * @param token 用户token
	 * @return 执行结果码
	 */
	public int searchAccountByMobile(String mobileNos[], final String token) {
		CustomLog.i(tag," searchAccountByMobile");
		if (mobileNos == null) {
			CustomLog.e(tag, " mobileNos为空");
			// A null array gives -4 with no request made; an empty array is sent as [].
			return -4;
		}
		JSONObject json;
		try {
			json = new JSONObject();
			JSONArray ja=new JSONArray();
			for(int i=0;i<mobileNos.length;i++){
				ja.put(mobileNos[i]);
			}
			json.put("mobileNos",ja);
			// The token goes inside the params JSON, next to the numbers.
			json.put("token", token);
			return super.exec(ConstConfig.getSearchAccountByMobile(), "service=searchAccountByMobile&params=" + json.toString());
		} catch (Exception e) {
			// Any exception, including one raised inside exec, becomes -3.
			CustomLog.e(tag, e.getMessage());
			return -3;
		}
	}
	
	public List<Users> searchAccountByMobileSync(String mobileNos[], final String token) {
		CustomLog.i(tag," searchAccountByMobile");
		if (mobileNos == null) {
			CustomLog.e(tag, " mobileNos为空");
			// Returns null for null input, as it does when the reply is rejected.
			return null;
		}
		JSONObject json;
		// Stays null if building fails, since the catch below only logs; string concatenation then
		// puts the text "null" after params=.
		String joNumbers = null;
		try {
			json = new JSONObject();
			JSONArray ja=new JSONArray();
			for(int i=0;i<mobileNos.length;i++){
				ja.put(mobileNos[i]);
			}
			json.put("mobileNos",ja);
			json.put("token", token);
			joNumbers = json.toString();
		} catch (Exception e) {
			CustomLog.e(tag, e.getMessage());
		}
		// May throw ConnectException when the first server fails and there is no backup, or when
		// the backup also fails.
		return super.execSync(ConstConfig.getSearchAccountByMobile(), "service=searchAccountByMobile&params=" + joNumbers);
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
				CustomLog.e(tag, ": searchAccountByMobile JSONObject == null");
				throw new InvalidateResponseException();
			}
			userList = new ArrayList<Users>();
			CustomLog.d("parseContentBody->jo: ", jo.toString());
			// A missing "users" key gives an invalid response. A non-array value throws
			// ClassCastException, reported as -131075 by exec but passed to the caller by
			// execSync.
			JSONArray jary =(JSONArray) jo.get("users");
			// There is no length check: an empty array simply yields an empty list.
			for(int i=0,l=jary.length();i<l;i++){
				jsonOfContact=jary.getJSONObject(i);
				Users us = new Users();

				if(objExist("appType", jsonOfContact)){
					us.appType =jsonOfContact.getString("appType");
				}
				if(objExist("nickName", jsonOfContact)){
					us.nickName =jsonOfContact.getString("nickName");
				}
				if(objExist("uid", jsonOfContact)){
					us.uid =jsonOfContact.getString("uid");
				}
				if(objExist("headUrl", jsonOfContact)){
					us.headUrl =jsonOfContact.getString("headUrl");
				}
				if(objExist("nubeNumber", jsonOfContact)){
					us.nubeNumber =jsonOfContact.getString("nubeNumber");
				}
				if(objExist("mobile", jsonOfContact)){
					us.mobile =jsonOfContact.getString("mobile");
				}
				if(objExist("name", jsonOfContact)){
					us.name =jsonOfContact.getString("name");
				}
				if(objExist("serviceType", jsonOfContact)){
					// "0" gives 0 and any other text gives 1; without the key, the default stays.
					if(jsonOfContact.getString("serviceType").toString().equals("0")){
						us.serviceType=0;
					}
					else
						us.serviceType=1;
				}
				// An absent imei becomes "", so the field is never left unset; use times are not
				// read here.
				if(objExist("imei", jsonOfContact)){
					us.imei = jsonOfContact.getString("imei");
				}
				else
					us.imei = "";
				userList.add(us);
			}

			// The list keeps the order of the reply's "users" array.
			return userList;
		}catch(JSONException e){
			CustomLog.e(tag, ": searchAccountByMobile invalidate reponse");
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
		// Thin wrapper over JSONObject.has, used to guard each optional field read above.
		return jsObj.has(key);
	}
}
