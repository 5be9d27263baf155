/*
 * Runs the friend sync calls against the unified service. post sends one blocking request with the
 * given service name, token and params, and turns a transport failure into CustomNetException;
 * toSyncData maps the reply into a SyncData. doDownLoad then writes the returned contacts and
 * new-friend requests into the provider. doUpload only reports whether the reply carried
 * recycle-bin contacts, leaving the handling of them to the caller.
 */
package com.valmezo.biz.work;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.valmezo.common.xutils.http.HttpUtils;
import com.valmezo.common.xutils.http.SyncResult;
import com.valmezo.common.xutils.http.client.HttpRequest.HttpMethod;
import com.valmezo.common.xutils.http.client.RequestParams;
import com.valmezo.netphone.bean.ContactPo;
import com.valmezo.netphone.constant.ProviderConstant;
import com.valmezo.netphone.constant.UrlConstant;
import com.valmezo.netphone.preference.DaoPreference.PrefType;
import com.valmezo.shouyiwang.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 好友数据与统一服务的上传、下载
 */
public class SyncAction {

	/** 网络错误 */
	public static class CustomNetException extends Exception {
		public CustomNetException(String message) {
			super(message);
		}
	}

	private ContentResolver resolver;

	public SyncAction(Context context) {
		this.resolver = context.getContentResolver();
	}

	/**
	 * 下载好友数据并保存到好友表
	 */
	public SyncData doDownLoad(String service, Map<String, Object> requestMap, String jsessionId)
			throws CustomNetException, JSONException {
		JSONObject resp = post(service, requestMap, jsessionId);
		SyncData data = toSyncData(resp);
		// Contacts are saved only when the mapped code is "1" (server status "0") and the response
		// parsed to an object; otherwise dataSize stays 0.
		if ("1".equals(data.getCode()) && data.getJsonObj() != null) {
			JSONArray contacts = data.getJsonObj().optJSONArray("contacts");
			if (contacts != null) {
				// All contacts are converted before the first save, so a non-object entry throws
				// JSONException before anything is written.
				for (ContactPo po : jsonArrayToContactPo(contacts)) {
					saveContact(po);
				}
				data.setDataSize(contacts.length());
			}
			JSONArray newFriends = data.getJsonObj().optJSONArray("newFriends");
			// New-friend requests are also stored only on success, each as a separate insert.
			for (int i = 0; newFriends != null && i < newFriends.length(); i++) {
				saveNewFriend(newFriends.getJSONObject(i));
			}
		}
		return data;
	}

	/**
	 * 别人加我为好友的请求：存为待接受（状态2）的未读新朋友
	 */
	private void saveNewFriend(JSONObject friend) {
		ContentValues values = new ContentValues();
		// Missing fields are stored as empty strings through optString, including sex.
		for (String field : new String[] { "id", "number", "nubeNumber", "nickname", "headUrl", "contactUserId", "sex" }) {
			values.put(field, friend.optString(field));
		}
		// status 2 marks a pending request and isNews 1 marks it unread. visible 0 and the local
		// receive time are set here rather than taken from the server.
		values.put("status", 2);
		values.put("isNews", 1);
		values.put("visible", 0);
		values.put("receivedTime", System.currentTimeMillis());
		resolver.insert(ProviderConstant.NETPHONE_NEWFRIEND_URI, values);
		LogUtil.d("收到好友请求:" + friend.optString("nubeNumber"));
	}

	/**
	 * 上传好友数据；应答中带回的contacts为回收站数据
	 */
	public SyncData doUpload(String service, Map<String, Object> requestMap, String jsessionId)
			throws CustomNetException, JSONException {
		SyncData data = toSyncData(post(service, requestMap, jsessionId));
		// Recycle is true only when contacts is a non-empty array, so [] gives false. The code is
		// not checked here.
		JSONArray contacts = data.getJsonObj() == null ? null : data.getJsonObj().optJSONArray("contacts");
		data.setRecyle(contacts != null && contacts.length() > 0);
		return data;
	}

	public static List<ContactPo> jsonArrayToContactPo(JSONArray array) throws JSONException {
		List<ContactPo> list = new ArrayList<ContactPo>();
		for (int i = 0; i < array.length(); i++) {
			list.add(ContactPo.fromJson(array.getJSONObject(i)));
		}
		return list;
	}

	private JSONObject post(String service, Map<String, Object> requestMap, String jsessionId)
			throws CustomNetException, JSONException {
		RequestParams params = new RequestParams();
		params.addBodyParameter("service", service);
		params.addBodyParameter("accessToken", jsessionId);
		// Only the "params" entry of requestMap is sent, as text; a missing entry becomes the
		// string "null".
		params.addBodyParameter("params", String.valueOf(requestMap.get("params")));
		SyncResult result = new HttpUtils().sendSync(HttpMethod.POST,
				UrlConstant.getCommUrl(PrefType.KEY_BAIKU_UNIFIEDSERVICET_URL), params);
		// Only a transport failure throws here. A reply that is not JSON throws JSONException from
		// the next line.
		if (!result.isOK()) {
			throw new CustomNetException("网络连接失败，请稍后重试");
		}
		return new JSONObject(result.getResult());
	}

	private static SyncData toSyncData(JSONObject resp) throws JSONException {
		SyncData data = new SyncData();
		String status = resp.optString("status");
		// Server status "0" is mapped to code "1", the success value callers test for. Any other
		// status, such as "3", passes through unchanged, and a missing one gives an empty code.
		data.setCode("0".equals(status) ? "1" : status);
		// response may arrive as a JSON object or as a string holding one; anything else leaves
		// jsonObj null.
		Object response = resp.opt("response");
		if (response instanceof JSONObject) {
			data.setJsonObj((JSONObject) response);
		} else if (response instanceof String && ((String) response).startsWith("{")) {
			data.setJsonObj(new JSONObject((String) response));
		}
		return data;
	}

	/**
	 * 按contactId更新或插入，下载的数据不再上传
	 */
	private void saveContact(ContactPo po) {
		ContentValues values = po.toContentValues();
		// Every downloaded contact is written with syncStat 1, the same value SyncHelpper sets on
		// rows after a sync.
		values.put("syncStat", 1);
		Uri base = ProviderConstant.NETPHONE_URI;
		String[] args = new String[] { po.getContactId() };
		Cursor cursor = resolver.query(Uri.withAppendedPath(base, "QUERY_LINKMAN_ID"),
				new String[] { "contactId" }, "contactId = ?", args, null);
		// Existence is checked by contactId with a query, and the update or insert follows as a
		// separate provider call.
		boolean exists = cursor != null && cursor.getCount() > 0;
		if (cursor != null) {
			cursor.close();
		}
		if (exists) {
			resolver.update(Uri.withAppendedPath(base, "UPDATE_LINKMAN_ITEM"), values, "contactId = ?", args);
		} else {
			resolver.insert(Uri.withAppendedPath(base, "INSERT_LINKMAN_ITEM"), values);
		}
		LogUtil.d("保存下载的好友:" + po.getContactId());
	}
}
