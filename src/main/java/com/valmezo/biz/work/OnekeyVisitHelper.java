/*
 * Static helpers for the one-key visit flow. One builds the sendMessage request parameters for the
 * message-share service. The other fans a SIP short message out to several receivers. Neither
 * sends the HTTP request itself.
 */
package com.valmezo.biz.work;

import android.content.Context;

import com.valmezo.common.xutils.http.client.RequestParams;
import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.bean.MessageBean;
import com.valmezo.netphone.preference.DaoPreference.PrefType;
import com.valmezo.shouyiwang.utils.CommonUtil;
import com.valmezo.shouyiwang.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一键回家：经消息分享服务（sendMessage）发给设备的消息，及随后通知设备的SIP短消息
 */
public class OnekeyVisitHelper {

	/**
	 * 发送消息的参数：消息类型 type、所属应用 app、接收者和消息体；未登录或组装失败时返回null
	 */
	public static RequestParams createParameter(MessageBean msg, String type, String app) {
		String token = NetPhoneApplication.getPreference().getKeyValue(PrefType.LOGIN_ACCESSTOKENID, "");
		// With no stored token, null is returned, so callers must check the result before sending.
		if (token.length() == 0) {
			return null;
		}
		try {
			JSONObject params = new JSONObject();
			params.put("sender", NetPhoneApplication.getPreference().getKeyValue(PrefType.LOGIN_NUBENUMBER, ""));
			// Receivers are wrapped through Arrays.asList into a JSON array.
			params.put("receivers", new JSONArray(java.util.Arrays.asList(msg.getReceivers())));
			params.put("type", type);
			params.put("app", app);
			params.put("body", msg.getBody());
			RequestParams requestParams = new RequestParams();
			requestParams.addBodyParameter("service", "sendMessage");
			requestParams.addBodyParameter("accessToken", token);
			requestParams.addBodyParameter("params", params.toString());
			return requestParams;
		} catch (JSONException e) {
			LogUtil.e("组装消息参数异常", e);
			return null;
		}
	}

	/** 给接收者（多个时以";"分隔）发送SIP短消息 */
	public static void sendSIPShortMSG(Context context, String receivers, String message) {
		// Java's split drops trailing empty pieces, so "a;b;" sends to two receivers. An empty
		// middle segment, as in "a;;b", still yields an empty receiver. receivers must not be
		// null.
		for (String receiver : receivers.split(";")) {
			CommonUtil.sendSIPShortMSG(context, receiver, message);
		}
	}
}
