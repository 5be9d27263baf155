/*
 * Holds only the conversation table's name, so queries can refer to it.
 */
package com.valmezo.netphone.column;

/**
 * 会话表 t_threads
 */
public class ThreadsTable {
	public static final String TABLENAME = "t_threads";
}
