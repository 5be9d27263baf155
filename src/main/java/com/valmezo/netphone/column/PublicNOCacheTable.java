/*
 * Names the response-cache table and holds its create statement. IF NOT EXISTS makes running it
 * again harmless, and the id auto-increments.
 */
package com.valmezo.netphone.column;

/**
 * 公众号接口结果缓存表 t_publicno_cache
 */
public class PublicNOCacheTable {
	public static final String TABLENAME = "t_publicno_cache";

	/**
	 * createTime exists only in the table; PublicNOCacheBean has no field for it.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLENAME + " ("
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "url TEXT,"
			+ "params TEXT,"
			+ "result TEXT,"
			+ "createTime TIMESTAMP"
			+ ");";
}
