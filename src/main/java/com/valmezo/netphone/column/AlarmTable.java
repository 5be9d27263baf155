package com.valmezo.netphone.column;

/**
 * 告警消息表 t_alarm
 */
public class AlarmTable {
	public static final String TABLENAME = "t_alarm";
}
