/*
 * Collects the notices table name and its column names, so that queries elsewhere refer to these
 * columns through shared constants rather than repeated string literals.
 */
package com.valmezo.netphone.column;

/**
 * 通知（消息）表 t_notices
 */
public class NoticesTable {
	public static final String TABLENAME = "t_notices";

	public static final String NOTICE_COLUMN_ID = "id";
	public static final String NOTICE_COLUMN_TYPE = "type";
	public static final String NOTICE_COLUMN_ISNEW = "isNews";
	public static final String NOTICE_COLUMN_RECIEVER = "receiver";
	public static final String NOTICE_COLUMN_RECEIVEDTIME = "receivedTime";
	public static final String NOTICE_COLUMN_SENDTIME = "sendTime";
}
