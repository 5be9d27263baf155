/*
 * Reads and writes rows of the alarm table through the content provider, keyed by id and grouped
 * by sender. New rows always start unread with isNews 1. updateIsNewStatus clears that flag for
 * one sender, and the two count methods count unread rows for one sender or for all.
 */
package com.valmezo.netphone.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valmezo.netphone.constant.ProviderConstant;

/**
 * 告警消息表（t_alarm）的操作：sender 为发出告警的设备号，isNews 为1表示未读
 */
public class AlarmMsgDao {

	private Context context;

	public AlarmMsgDao(Context context) {
		this.context = context;
	}

	/** 存一条设备 sender 发来的未读告警 */
	public void insertAlarm(String id, int type, String body, String sender, long receivedTime) {
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("type", type);
		values.put("isNews", 1);
		values.put("body", body);
		values.put("sender", sender);
		values.put("receivedTime", receivedTime);
		context.getContentResolver().insert(ProviderConstant.NETPHONE_ALARM_URI, values);
	}

	/** 该设备的全部告警消息，最新的在前 */
	public Cursor getAllAlertInfoByDeveiceNube(String nubeNumber) {
		// The caller owns the returned cursor and must close it; the provider may also return
		// null.
		return context.getContentResolver().query(ProviderConstant.NETPHONE_ALARM_URI, null, "sender = ?",
				new String[] { nubeNumber }, "receivedTime desc");
	}

	/** 该设备的未读告警数 */
	public int queryAlarmNumber(String nubeNumber) {
		return count("isNews = 1 and sender = ?", new String[] { nubeNumber });
	}

	/** 全部设备的未读告警数 */
	public int queryAlarmNumber() {
		return count("isNews = 1", null);
	}

	/** 该设备的告警消息置为已读 */
	public void updateIsNewStatus(String nubeNumber) {
		ContentValues values = new ContentValues();
		values.put("isNews", 0);
		context.getContentResolver().update(ProviderConstant.NETPHONE_ALARM_URI, values,
				"isNews = 1 and sender = ?", new String[] { nubeNumber });
	}

	public void deleteAlertMsgById(String id) {
		// id is the value given at insert time, not a row number.
		context.getContentResolver().delete(ProviderConstant.NETPHONE_ALARM_URI, "id = ?", new String[] { id });
	}

	public void deleteAllAlertMsg(String nubeNumber) {
		context.getContentResolver().delete(ProviderConstant.NETPHONE_ALARM_URI, "sender = ?",
				new String[] { nubeNumber });
	}

	private int count(String selection, String[] args) {
		int count = 0;
		// Only the id column is fetched because just the row count matters; a null cursor counts
		// as zero.
		Cursor cursor = context.getContentResolver().query(ProviderConstant.NETPHONE_ALARM_URI,
				new String[] { "id" }, selection, args, null);
		if (cursor != null) {
			count = cursor.getCount();
			cursor.close();
		}
		return count;
	}
}
