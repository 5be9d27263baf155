/*
 * Posts a getRelatingNumbers request to the unified service, with the stored access token and a
 * JSON params field holding the account's video number. Each returned number is inserted through
 * the content provider under an ADD_FAMILY_NUMBER path. On success, onPostExecute marks the first
 * login as done and broadcasts FAMILY_DATA_UPDATE_ACTION.
 */
package com.valmezo.netphone.asyncTask;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.valmezo.common.xutils.http.HttpUtils;
import com.valmezo.common.xutils.http.SyncResult;
import com.valmezo.common.xutils.http.client.HttpRequest.HttpMethod;
import com.valmezo.common.xutils.http.client.RequestParams;
import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.constant.BizConstant;
import com.valmezo.netphone.constant.ProviderConstant;
import com.valmezo.netphone.constant.UrlConstant;
import com.valmezo.netphone.preference.DaoPreference;
import com.valmezo.netphone.preference.DaoPreference.PrefType;
import com.valmezo.shouyiwang.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首次登录时查询帐号关联的号码（一键回家的亲情号码），保存到亲情号码表
 */
public class QueryRelatingNumberTask extends AsyncTask<String, Void, Boolean> {

	private Context context;

	public QueryRelatingNumberTask(Context context) {
		this.context = context;
	}

	@Override
	protected Boolean doInBackground(String... args) {
		// The string arguments are not used; token and video number come from preferences.
		DaoPreference pref = NetPhoneApplication.getPreference();
		RequestParams params = new RequestParams();
		params.addBodyParameter("service", "getRelatingNumbers");
		params.addBodyParameter("accessToken", pref.getKeyValue(PrefType.LOGIN_ACCESSTOKENID, ""));
		try {
			JSONObject query = new JSONObject();
			query.put("nubeNumber", pref.getKeyValue(PrefType.LOGIN_NUBENUMBER, ""));
			// The query is sent as a JSON string inside an ordinary form field.
			params.addBodyParameter("params", query.toString());
			SyncResult result = new HttpUtils().sendSync(HttpMethod.POST,
					UrlConstant.getCommUrl(PrefType.KEY_BAIKU_UNIFIEDSERVICET_URL), params);
			if (!result.isOK()) {
				LogUtil.d("查询关联号码失败:" + result.getResult());
				return false;
			}
			JSONObject resp = new JSONObject(result.getResult());
			if (!"0".equals(resp.optString("status"))) {
				return false;
			}
			JSONObject response = new JSONObject(resp.getString("response"));
			JSONArray numbers = response.optJSONArray("numbers");
			// A missing or empty numbers array still returns true, so the first-login flag gets
			// set with nothing inserted.
			for (int i = 0; numbers != null && i < numbers.length(); i++) {
				JSONObject item = numbers.getJSONObject(i);
				String nubeNumber = item.optString("nubeNumber");
				ContentValues values = new ContentValues();
				values.put("nubeNumber", nubeNumber);
				values.put("nickname", item.optString("nickName"));
				values.put("number", item.optString("mobile"));
				// Each row gets the current time in milliseconds since the epoch as timePoint.
				values.put("timePoint", System.currentTimeMillis());
				// The video number is appended to the provider path after ADD_FAMILY_NUMBER/ and
				// is also stored in the values.
				context.getContentResolver().insert(
						Uri.withAppendedPath(ProviderConstant.NETPHONE_URI, "ADD_FAMILY_NUMBER/" + nubeNumber), values);
			}
			return true;
		} catch (Exception e) {
			LogUtil.e("查询关联号码异常", e);
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean success) {
		if (success) {
			NetPhoneApplication.getPreference().setKeyValue(PrefType.ONEKEYVISIT_FIRST_LOGIN, "1");
			context.sendBroadcast(new Intent(BizConstant.FAMILY_DATA_UPDATE_ACTION));
		}
	}
}
