/*
 * URIs for the local content provider. CONTENT holds one authority, and each table URI is that
 * authority with a /t_ table path appended. The DAOs pass these to a ContentResolver, and some
 * append a further segment, such as a number or an id, to target rows.
 */
package com.valmezo.netphone.constant;

import android.net.Uri;

/**
 * 本地数据库内容提供者(NetPhoneIpProviderSYW)的URI
 */
public class ProviderConstant {

	/**
	 * Every URI below is built from this string, so changing the authority moves all of them
	 * together.
	 */
	private static final String CONTENT = "content://com.valmezo.android.netphoneip.provider.syw";

	/**
	 * The bare authority URI; NetPhoneDaoImpl and FamilyNumberDao append operation names such as
	 * QUERY_ONLINE_COUNT_INFO to it.
	 */
	public static final Uri NETPHONE_URI = Uri.parse(CONTENT);
	/** 通知（消息）表 */
	public static final Uri NETPHONE_NOTICE_URI = Uri.parse(CONTENT + "/t_notices");
	/** 新朋友表 */
	public static final Uri NETPHONE_NEWFRIEND_URI = Uri.parse(CONTENT + "/t_newfriend");
	/** 通话记录表 */
	public static final Uri NETPHONE_CALLRECORDS_URI = Uri.parse(CONTENT + "/t_callrecords");
	/** 亲情号码表 */
	public static final Uri NETPHONE_FAMILY_NUMBER_URI = Uri.parse(CONTENT + "/t_family");
	/** 快捷回复表 */
	public static final Uri NETPHONE_REPLY_MSG_URI = Uri.parse(CONTENT + "/t_reply_msg");
	/** 会话表 */
	public static final Uri NETPHONE_THREADS_URI = Uri.parse(CONTENT + "/t_threads");
	/** 亲情设备表 */
	public static final Uri NETPHONE_DEVICE_URI = Uri.parse(CONTENT + "/t_device");
	/** 告警消息表 */
	public static final Uri NETPHONE_ALARM_URI = Uri.parse(CONTENT + "/t_alarm");
	/** 号码缓存表 */
	public static final Uri NETPHONE_NUMBERCACHE_URI = Uri.parse(CONTENT + "/t_numbercache");
	/** 群组表 */
	public static final Uri NETPHONE_GROUP_URI = Uri.parse(CONTENT + "/t_multi_chat_groups");
	/** 群组成员表 */
	public static final Uri NETPHONE_GROUP_MEMBER_URI = Uri.parse(CONTENT + "/t_multi_chat_users");
	/** 公众号浏览历史表 */
	public static final Uri NETPHONE_PUBLIC_NO_HISTORY_URI = Uri.parse(CONTENT + "/t_publicno_history");
	/** 公众号缓存表 */
	public static final Uri NETPHONE_PUBLIC_NO_CACHE_URI = Uri.parse(CONTENT + "/t_publicno_cache");
	/** 搜索历史表 */
	public static final Uri NETPHONE_SEARCH_HIS_URI = Uri.parse(CONTENT + "/t_search_history");
}
