/*
 * Runnable that parses one device SIP message and stores it as an alarm through AlarmMsgDao. The
 * alarm gets a fresh random UUID and the current time, and its body array is stored as JSON text.
 */
package com.valmezo.biz.work;

import android.content.Context;

import com.valmezo.netphone.dao.AlarmMsgDao;
import com.valmezo.shouyiwang.utils.LogUtil;

import org.json.JSONObject;

import java.util.UUID;

/**
 * 看家设备发来的sip消息：{"sender":设备号,"type":告警类型,"body":[{thumbUrl,originalUrl,takeTime}]}，
 * 存为一条未读告警（t_alarm）
 */
public class HouseKeepingRunnable implements Runnable {

	private Context context;
	private String sipData;

	public HouseKeepingRunnable(Context context, String sipData) {
		this.context = context;
		this.sipData = sipData;
	}

	@Override
	public void run() {
		try {
			JSONObject data = new JSONObject(sipData);
			new AlarmMsgDao(context).insertAlarm(UUID.randomUUID().toString(), data.optInt("type"),
					data.getJSONArray("body").toString(), data.getString("sender"), System.currentTimeMillis());
		} catch (Exception e) {
			// A missing body or sender, or unparsable JSON, is only logged and nothing is stored;
			// a missing type defaults to 0 through optInt.
			LogUtil.e("看家消息无法解析:" + sipData, e);
		}
	}
}
