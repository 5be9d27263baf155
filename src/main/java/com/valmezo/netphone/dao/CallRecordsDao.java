/*
 * Call-record storage through the content provider. Rows are inserted with the current time in
 * milliseconds. getAllRecordsBean turns every row into a CallRecordBean with that time formatted
 * as yyyyMMddHHmmss, and deleteRecordByNubeNumAndTime parses the text back into a one-second
 * range, so both must use the same pattern and locale. getOldRecordNumber finds records that lack
 * a phone number, and updatePhoneNumberByNubeNumber fills them in one number at a time.
 */
package com.valmezo.netphone.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.valmezo.netphone.bean.CallRecordBean;
import com.valmezo.netphone.constant.ProviderConstant;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 通话记录表 t_callrecords 的操作（经内容提供者 NetPhoneIpProviderSYW）
 */
public class CallRecordsDao {

	private static final String TIME_PATTERN = "yyyyMMddHHmmss";

	private Context context;

	public CallRecordsDao(Context context) {
		this.context = context;
	}

	/**
	 * Returns "" both for a missing column and for a null value, so callers never get null but
	 * cannot tell the two cases apart.
	 */
	private static String text(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		String value = index >= 0 ? cursor.getString(index) : null;
		return value == null ? "" : value;
	}

	/**
	 * 全部通话记录，按呼叫时间倒序；显示名取好友表中的名字
	 */
	public CopyOnWriteArrayList<CallRecordBean> getAllRecordsBean() {
		// A CopyOnWriteArrayList can be iterated while it is changed elsewhere without a
		// ConcurrentModificationException.
		CopyOnWriteArrayList<CallRecordBean> list = new CopyOnWriteArrayList<CallRecordBean>();
		Cursor cursor = context.getContentResolver().query(ProviderConstant.NETPHONE_CALLRECORDS_URI,
				null, null, null, null);
		if (cursor == null) {
			return list;
		}
		try {
			SimpleDateFormat format = new SimpleDateFormat(TIME_PATTERN, Locale.getDefault());
			while (cursor.moveToNext()) {
				CallRecordBean bean = new CallRecordBean();
				bean.setContactId(text(cursor, "contactId"));
				bean.setNubeNumber(text(cursor, "nubeNumber"));
				bean.setNumber(text(cursor, "number"));
				bean.setName(text(cursor, "name"));
				bean.setSavedName(text(cursor, "savedname"));
				bean.setCallDir(text(cursor, "callDirection"));
				bean.setCallType(text(cursor, "callType"));
				bean.setHeadUrl(text(cursor, "headUrl"));
				bean.setDataType(text(cursor, "dataType"));
				int timeIndex = cursor.getColumnIndex("time");
				// The stored milliseconds are rendered in the default time zone, so a call at
				// 09:05:30 becomes 14 digits ending in 090530.
				bean.setCallTime(format.format(new Date(cursor.getLong(timeIndex))));
				list.add(bean);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * 还没有手机号的通话记录的视讯号（去重）
	 */
	public List<String> getOldRecordNumber() {
		List<String> numbers = new ArrayList<String>();
		for (CallRecordBean bean : getAllRecordsBean()) {
			// numbers.contains is a linear scan; it keeps the first-seen order and drops
			// duplicates.
			if (TextUtils.isEmpty(bean.getNumber()) && !TextUtils.isEmpty(bean.getNubeNumber())
					&& !numbers.contains(bean.getNubeNumber())) {
				numbers.add(bean.getNubeNumber());
			}
		}
		return numbers;
	}

	/**
	 * 为该视讯号的全部通话记录填上手机号；手机号为空时不改
	 */
	public void updatePhoneNumberByNubeNumber(String nubeNumber, String phone) {
		if (TextUtils.isEmpty(nubeNumber) || TextUtils.isEmpty(phone)) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("number", phone);
		// The number is appended to the URI path instead of being sent as a selection, so the
		// provider decides which rows that path matches.
		context.getContentResolver().update(
				Uri.withAppendedPath(ProviderConstant.NETPHONE_CALLRECORDS_URI, nubeNumber), values, null, null);
	}

	/**
	 * 记下一次通话（现在）：方向 0 去电、1 来电、2 未接；类型 101 语音、102 视频；数据类型 0 通话、2 客服
	 */
	public void insertRecord(String nubeNumber, int callDirection, int callType, int dataType) {
		ContentValues values = new ContentValues();
		values.put("nubeNumber", nubeNumber);
		values.put("callDirection", callDirection);
		values.put("callType", callType);
		values.put("time", System.currentTimeMillis());
		values.put("dataType", dataType);
		context.getContentResolver().insert(ProviderConstant.NETPHONE_CALLRECORDS_URI, values);
	}

	public void deleteAllRecords() {
		context.getContentResolver().delete(ProviderConstant.NETPHONE_CALLRECORDS_URI, null, null);
	}

	/**
	 * 删除该视讯号在该时间（yyyyMMddHHmmss）的通话记录
	 */
	public void deleteRecordByNubeNumAndTime(String nubeNumber, String time) {
		long from;
		try {
			// Parsing succeeds only for text in the same pattern; any failure silently deletes
			// nothing.
			from = new SimpleDateFormat(TIME_PATTERN, Locale.getDefault()).parse(time).getTime();
		} catch (Exception e) {
			return;
		}
		// Stored times keep milliseconds while the text has whole seconds, so the range covers
		// from to from + 999 ms. For example, a parsed 1000 matches 1000 through 1999.
		context.getContentResolver().delete(
				Uri.withAppendedPath(ProviderConstant.NETPHONE_CALLRECORDS_URI, nubeNumber),
				"time >= ? AND time < ?", new String[] {String.valueOf(from), String.valueOf(from + 1000)});
	}
}
