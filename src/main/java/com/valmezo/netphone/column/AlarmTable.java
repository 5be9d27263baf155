/*
 * Names the alarm table and turns the cursor's current row into an AlarmBean by reading its id,
 * body and receivedTime columns.
 */
package com.valmezo.netphone.column;

import android.database.Cursor;

import com.valmezo.netphone.bean.AlarmBean;

/**
 * 告警消息表 t_alarm
 */
public class AlarmTable {
	public static final String TABLENAME = "t_alarm";

	/** 游标当前行的告警消息 */
	public static AlarmBean pureCursor(Cursor cursor) {
		AlarmBean bean = new AlarmBean();
		// getColumnIndex gives -1 for a column missing from the query, and reading index -1 fails,
		// so the query must select all three columns.
		bean.setId(cursor.getString(cursor.getColumnIndex("id")));
		bean.setBody(cursor.getString(cursor.getColumnIndex("body")));
		bean.setReceivedTime(cursor.getLong(cursor.getColumnIndex("receivedTime")));
		return bean;
	}
}
