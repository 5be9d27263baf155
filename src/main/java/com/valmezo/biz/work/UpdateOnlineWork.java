/*
 * Runnable that applies one presence message to the friend data. It parses the JSON body and
 * updates isOnline, through the provider, for rows matching the nubeNumber. It broadcasts
 * NUBE_DATA_UPDATE_ACTION only when at least one row changed.
 */
package com.valmezo.biz.work;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.valmezo.netphone.constant.BizConstant;
import com.valmezo.netphone.constant.ProviderConstant;
import com.valmezo.shouyiwang.utils.LogUtil;

import org.json.JSONObject;

/**
 * 好友在线状态变更：body为{"nubeNumber":视讯号,"isOnline":0或1}
 */
public class UpdateOnlineWork implements Runnable {

	private Context context;
	private String body;

	public UpdateOnlineWork(Context context, String body) {
		this.context = context;
		this.body = body;
	}

	@Override
	public void run() {
		try {
			JSONObject presence = new JSONObject(body);
			ContentValues values = new ContentValues();
			// A missing isOnline defaults to 0 through optInt; an unparsable body is only logged.
			values.put("isOnline", presence.optInt("isOnline"));
			int count = context.getContentResolver().update(
					Uri.withAppendedPath(ProviderConstant.NETPHONE_URI, "UPDATE_ONLINE_STATUS_TIME"), values,
					"nubeNumber = ?", new String[] { presence.optString("nubeNumber") });
			if (count > 0) {
				context.sendBroadcast(new Intent(BizConstant.NUBE_DATA_UPDATE_ACTION));
			}
		} catch (Exception e) {
			LogUtil.e("好友状态变更处理失败", e);
		}
	}
}
