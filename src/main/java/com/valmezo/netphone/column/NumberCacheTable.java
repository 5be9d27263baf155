/*
 * Names the table that maps phone numbers to network numbers, along with its three columns: the
 * row id, the phone number and the network number.
 */
package com.valmezo.netphone.column;

/**
 * 号码缓存表 t_numbercache：手机号码与视讯号的对应
 */
public class NumberCacheTable {
	public static final String TABLENAME = "t_numbercache";

	public static final String NUMBERCACHE_COLUMN_ID = "id";
	public static final String NUMBERCACHE_COLUMN_PHONE = "phoneNumber";
	public static final String NUMBERCACHE_COLUMN_NEBU = "nubeNumber";
}
