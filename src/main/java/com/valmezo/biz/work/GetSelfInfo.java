/*
 * Builds and sends one synchronous SearchAccount POST to the unified service URL. The numbers go
 * into a query JSON under nubeNumbers or accounts, and the stored access token is attached. The
 * call blocks the calling thread and returns the raw SyncResult for the caller to parse.
 */
package com.valmezo.biz.work;

import com.valmezo.common.xutils.http.HttpUtils;
import com.valmezo.common.xutils.http.SyncResult;
import com.valmezo.common.xutils.http.client.HttpRequest.HttpMethod;
import com.valmezo.common.xutils.http.client.RequestParams;
import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.constant.UrlConstant;
import com.valmezo.netphone.preference.DaoPreference.PrefType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 查询帐号的详细信息（统一服务 SearchAccount）
 */
public class GetSelfInfo {

	/**
	 * @param list 要查询的号码
	 * @param isNumber true时为视讯号，false时为手机号码（帐号）
	 */
	public static SyncResult doHttpAction(List<String> list, Boolean isNumber) {
		// Numbers are copied into the array in list order, so the list must be non-null.
		JSONArray numbers = new JSONArray();
		for (String item : list) {
			numbers.put(item);
		}
		JSONObject query = new JSONObject();
		try {
			query.put("isSendNotNubeUser", "false");
			query.put("productId", "all");
			query.put(isNumber ? "nubeNumbers" : "accounts", numbers);
		} catch (JSONException e) {
			// A JSON failure returns a failed SyncResult carrying the exception message, and no
			// request is sent.
			return new SyncResult(false, e.getMessage());
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("service", "SearchAccount");
		params.addBodyParameter("accessToken",
				NetPhoneApplication.getPreference().getKeyValue(PrefType.LOGIN_ACCESSTOKENID, ""));
		params.addBodyParameter("params", query.toString());
		return new HttpUtils().sendSync(HttpMethod.POST,
				UrlConstant.getCommUrl(PrefType.KEY_BAIKU_UNIFIEDSERVICET_URL), params);
	}
}
