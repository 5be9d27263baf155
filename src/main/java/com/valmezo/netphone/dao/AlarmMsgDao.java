package com.valmezo.netphone.dao;

import android.content.Context;
import android.database.Cursor;

import com.valmezo.netphone.constant.ProviderConstant;

/**
 * 设备告警消息表（t_alarm）的操作
 */
public class AlarmMsgDao {

	private Context context;

	public AlarmMsgDao(Context context) {
		this.context = context;
	}

	/** 该设备未读的告警消息数 */
	public int queryAlarmNumber(String nubeNumber) {
		int n = 0;
		Cursor cursor = context.getContentResolver().query(ProviderConstant.NETPHONE_ALARM_URI,
				new String[] { "id" }, "sender = ? and isNews = 1", new String[] { nubeNumber }, null);
		if (cursor != null) {
			n = cursor.getCount();
			cursor.close();
		}
		return n;
	}
}
