/*
 * Names the browsing-history table and holds its create statement; IF NOT EXISTS lets it run on
 * every open.
 */
package com.valmezo.netphone.column;

/**
 * 公众号内容浏览历史表 t_publicno_history
 */
public class PublicNOHistoryTable {
	public static final String TABLENAME = "t_publicno_history";

	/**
	 * contentId, publicNo and hasLiveMedia are TEXT columns, so SQLite stores the ints from
	 * PublicNOHistoryBean as text.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLENAME + " ("
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "contentId TEXT,"
			+ "publicNo TEXT,"
			+ "name TEXT,"
			+ "imageUrl TEXT,"
			+ "hasLiveMedia TEXT,"
			+ "createTime TIMESTAMP"
			+ ");";
}
