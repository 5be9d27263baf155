package com.valmezo.netphone.dao;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.valmezo.netphone.constant.ProviderConstant;

/**
 * 通知（消息）表的操作
 */
public class NoticesDao {

	private Context context;

	public NoticesDao(Context context) {
		this.context = context;
	}

	/**
	 * 未读通知数
	 */
	public int getNewNoticeCount() {
		int count = 0;
		Cursor cursor = context.getContentResolver().query(
				Uri.withAppendedPath(ProviderConstant.NETPHONE_URI, "COUNT_NEW_NOTICES"), null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
			cursor.close();
		}
		return count;
	}
}
