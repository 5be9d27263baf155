/*
 * Checks a login token against the account service with a synchronous POST, so the caller is
 * blocked until the reply arrives. The result is true only when the reply parses as JSON whose
 * status is the string "0".
 */
package com.valmezo.netphone.utils;

import android.text.TextUtils;

import com.valmezo.common.xutils.http.HttpUtils;
import com.valmezo.common.xutils.http.SyncResult;
import com.valmezo.common.xutils.http.client.HttpRequest.HttpMethod;
import com.valmezo.netphone.constant.UrlConstant;
import com.valmezo.netphone.preference.DaoPreference.PrefType;
import com.valmezo.netphone.ui.activity.GetInterfaceParams;
import com.valmezo.shouyiwang.utils.LogUtil;

import org.json.JSONObject;

/**
 * 同步（在调用线程中）访问帐号服务的操作
 */
public class SyncLoginAction {

	/**
	 * 向帐号服务验证令牌是否有效；令牌为空、请求失败或服务回复非 0 时为无效
	 */
	public static boolean verifyToken(String token) {
		// A null or empty token returns false without sending a request.
		if (TextUtils.isEmpty(token)) {
			return false;
		}
		SyncResult result = new HttpUtils().sendSync(HttpMethod.POST,
				UrlConstant.getCommUrl(PrefType.KEY_BAIKU_PASSPORT_URL), GetInterfaceParams.verifyTokenParams(token));
		if (!result.isOK()) {
			LogUtil.d("验证令牌请求失败:" + result.getResult());
			return false;
		}
		try {
			// optString gives "" when status is missing, and that counts as invalid.
			return "0".equals(new JSONObject(result.getResult()).optString("status"));
		} catch (Exception e) {
			LogUtil.e("验证令牌回复解析失败", e);
			return false;
		}
	}
}
