/*
 * Serves one SQLite database, opened for the logged-in account, to the rest of the app through
 * content URIs. The static block maps each URI path under AUTHORITY to an int route code. query,
 * insert, update and delete switch on that code and either pass the caller's selection to a fixed
 * table or run a hand-written SQL statement whose values come from the URI's extra path segments.
 * These four methods and applyBatch first call checkProvider, which opens the database lazily and
 * reopens it when a preference flag says the account changed. Writes that report a new row id or a
 * positive count call notifyChange, and returned cursors watch their own request URI.
 */
package com.valmezo.netphone.providers;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.valmezo.db.DBHelper;
import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.column.AlarmTable;
import com.valmezo.netphone.column.NewFriendTable;
import com.valmezo.netphone.column.NoticesTable;
import com.valmezo.netphone.column.NumberCacheTable;
import com.valmezo.netphone.column.PublicNOCacheTable;
import com.valmezo.netphone.column.PublicNOHistoryTable;
import com.valmezo.netphone.column.ThreadsTable;
import com.valmezo.netphone.constant.BizConstant;
import com.valmezo.netphone.constant.ProviderConstant;
import com.valmezo.netphone.preference.DaoPreference;
import com.valmezo.shouyiwang.utils.CommonUtil;
import com.valmezo.shouyiwang.utils.LogUtil;

import java.util.ArrayList;

/**
 * 客户端本地数据库的内容提供者
 */
public class NetPhoneIpProviderSYW extends ContentProvider {
	/**
	 * The open database for the current account, shared by every route. It stays null until the
	 * first checkProvider call, and initDatabase closes and replaces it when the account changes,
	 * so a handle kept from an earlier call may already be closed.
	 */
	private SQLiteDatabase db; 
	/**
	 * Every route is registered under this authority with its name as the first path segment.
	 * Inside the switches, getPathSegments().get(0) is the route name, and get(1), get(2) and so
	 * on are the route's arguments.
	 */
	public static final String AUTHORITY="com.valmezo.android.netphoneip.provider.syw";
	/**
	 * Base URI that insert extends with the new row id for the contact and activity tables; the
	 * other tables use their own URIs from ProviderConstant.
	 */
	public static final Uri CONTENT_URI = ProviderConstant.NETPHONE_URI;
	/**
	 * Built with NO_MATCH, so match() returns -1 for any path not registered below. That value
	 * reaches the default branch of each switch, where query and insert return null and update and
	 * delete return -1.
	 */
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	
	private static final int NET_PHONE_LINKMANS_LIST=101;
	private static final int NET_PHONE_LINKMANS_ITEM=102;
	private static final int UPLOAD_GET_COUNT=201;
	private static final int QUERY_NUBE_FRIENDS_LIST=202;
	private static final int UPDATE_SYNC_STATUS=203;
	private static final int GET_MAX_TIMESTAMP=204;
	private static final int QUERY_LINKMAN_ID=205;
	private static final int DELETE_LINKMAN=206;
	private static final int UPDATE_LINKMAN_ITEM=207;
	private static final int INSERT_LINKMAN_ITEM=208;
	private static final int UPDATE_LINKMAN_TIME=209;
	private static final int LINKMAN_LIST=210;
	private static final int INSERT_GALNEFEN_LINKMAN =211;
	private static final int QUERY_FIND_LINKMAN_COUNT=401;
	//查询视频联系人时使用的方法
	private static final int QUERY_VIDEO_LINKMAN=402;
	private static final int QUERY_FIND_LINKMAN=403;
	private static final int QUERY_APP_LINKMAN_NUMBER=404;
	private static final int GET_APP_LINKMAN_DATA=405;

	
	private static final int UPDATE_CONTACT_SORTKEY_INFO=406;
	private static final int UPDATE_MULT_CONTACT_SORTKEY_INFO=407;
	private static final int UPDATE_AUTH_STATUS=408;
	private static final int QUERY_LINKMAN_ITEM=409;
	private static final int UPDATE_ONLINE_STATUS_TIME=410;
	private static final int QUERY_MAX_SORT=411;
	private static final int BATCH_UPDATE_ONLINE_ITEM=412;
	private static final int MATCH_NAME_BYNUMBER_ITEM=413;
	private static final int QUERY_ONLINE_COUNT_INFO=414; 
	private static final int QUERY_NEW_FRIEND_INFO=415;
	private static final int QUERY_NEW_FRIEND_COUNT_INFO=416;
	private static final int DEL_NUBE_CONTACT_BY_ID=417;
	private static final int UPDATE_CONTACT_INFO=418;
	private static final int MATCH_CONTACT_BYNUMBER_ITEM=418;
	private static final int MATCH_CONTACT_BYNUBENUMBER_ITEM=419;
	private static final int QUERY_APP_LINKMAN_COUNT=420;
	private static final int QUERY_NUBE_FRIEND_INFO=421;
	private static final int UPDATE_NUBE_FRIEND_INFO=422;
	private static final int QUERY_LINKMAN_BY_NUBENUMBER=423;//查询nube联系人信息
	private static final int QUERY_SOURCE_ITEM=611;
	private static final int QUERY_NUBE_FRIEND_RECORD=438;
	private static final int QUERY_NEW_FRIEND_RECORD=439;
	private static final int GET_APP_LINKMAN_DATA_NEW=449;
	private static final int GET_APP_LINKMAN_LOCAL_FIND_DATA_NEW=450;
	private static final int GET_APP_LINKMAN_NUMBER_DATA_NEW=451;
	private static final int GET_APP_LINKMAN_NEW=452;
	private static final int QUERY_GALNEFEN_LINKMAN=460;
	private static final int QUERY_GALNEFEN_LINKMAN_BY_NUBENUMBER=461;
	private static final int QUERY_LINKMAN_KEY=424;
	private static final int QUERY_LINKMAN_BY_PHONENUMBER=425;//根据手机号查询联系人信息
	private static final int QUERY_VISIBLE_NUBE_FRIEND_INFO=426; //可见的好友联系人

	//视频联系人查询优化
	private static final int QUERY_VIDEO_LINKMAN_BY_FULLPYM=434;
	//查询简单的联系人信息nubeNumber和name
	private static final int QUERY_SIMPLE_LINKMAN=435;
	//按分组查询视频联系人
	private static final int QUERY_VIDEO_LINKMAN_BY_FULLPYM_FOR_XIN=436;
	//查找亲情号码nubeNumber对应的姓名
	private static final int QUERY_INFO_ROR_FAMILYE_BY_NUBENUMBER=437;
	
	//查询手机号码为空的联系人
	private static final int QUERY_EMPTY_LINKMAN_ITEM=431;
	private static final int UPDATE_LINKMAN_STATUS_ITEM =432;
	private static final int DELETE_LINKMAN_STATUS_ITEM =433;
	
	private static final int GET_UNREAD_NEW_FRIEND=507;
	//名片消息查询
	private static final int QUERY_VCARD_CURSOR=508;
	private static final int DELETE_VCARD_MSG=509; // 删除名片消息
	//通知表路由
	private static final int NET_PHONE_NOTICE_LIST = 301;
	/**
	 * Item route for a single notice: the id comes from the URI's last segment and is combined
	 * with any caller selection.
	 */
	private static final int NET_PHONE_NOTICE_ITEM = 302;
	private static final int COUNT_VCARD_NOTICES=304;
	private static final int COUNT_NEW_NOTICES=305;
	private static final int UPDATE_NEW_NOTICES_READ=306;
	//分页查询
	private static final int QUERY_PAGE_NOTICES=308;
	//查询会话的所有通知
	private static final int QUERY_ALL_NOTICES=309;
	//查询某个时刻之后的通知
	private static final int QUERY_COND_NOTICES=310;
	//新朋友列表路由
	private static final int NET_PHONE_NEWFRIEND_LIST=501;
	private static final int NET_PHONE_NEWFRIEND_ITEM=502;
	
	//清空备份新朋友表
	private static final int DELETE_NEWFRIEND_TABLE=600;
	//查询联系人通话记录
	private static final int QUERY_CONTACT_RECORD=601;
	private static final int CHECK_CONTACT_RECORD=602;
	private static final int CHECK_CONTACT_ISONLINE=603;
	
	
	private static final int UPDATE_FRIEND_ITEM=510;
	
	private static final int NET_PHONE_NUBEFRIEND=504;
	private static final int NET_PHONE_ACTIVITY_ITEM=503;
	
	private static final int CALL_RECORD_LIST=505;
	private static final int CALL_RECORD_ITEM=506;

	private static final int DELETE_FRIEND_ITEM=555;


	
	//亲情设备列表
	private static final int DEVICE_LIST = 1000;
	
	private static final int ALARM_LIST=1100;
	
	private static final int ADD_FAMILY_NUMBER=701;
	private static final int UPDATE_FAMILY_NUMBER=703;
	private static final int UPDATE_FAMILY_2_NOTNEW=708;
	private static final int UPDATE_FAMILY_ISNEW=710;
	private static final int DELETE_FAMILY_NUMBER=704;
	private static final int QUERY_FAMILY_NUMBER=705;
	
	private static final int QUERY_MY_DEVICE_NUMBER_AND_NUBE_FRIEND_NAME=1004;
	
	private static final int QUERY_FAMILY_INFO_BY_NUBENUMBER=709;
	
	//查询不是联系人的亲情号码信息
	private static final int QUERY_NO_CONTACT_FAMILY_NUMBER=706;
	//查询亲情号码对应的好友的姓名
	private static final int QUERY_FAMILY_NUMBER_AND_NUBE_FRIEND_NAME=707;
	
	private static final int ADD_REPLYMSG=801;
	private static final int DELETE_REPLYMSG=802;
	private static final int QUERY_REPLYMSG=803;
	private static final int NETPHONE_THREADS_LIST=901;
	private static final int NETPHONE_THREADS_ITEM=902;
	private static final int NETPHONE_THREADS_GETALL=900;
	
	/**
	 * The number cache routes follow the notice pattern: the list route uses the caller's
	 * selection on the whole table, and the item route adds an id taken from the last path
	 * segment.
	 */
	private static final int NUMBER_CACHE_LIST=1200;
	private static final int NUMBER_CACHE_ITEM=1201;
	
	//群组列表
	private static final int GROUP_LIST = 1301;
	//群组成员列表
	private static final int GROUP_MEMBER_LIST = 1302;
	
	private static final int GROUP_MEMBER_ADD_UPDATE = 1303; // 插入或更新成员
	
	private static final int GROUP_3_MEMBERS_NAME_BY_GID = 1304; // 查询群成员名称
	
	
	//查询未离开的群聊全部成员
	private static final int QUERY_GROUP_MEMBERS = 1307;
	//查询群聊中的一个成员
	private static final int QUERY_GROUP_MEMBER_ITEM = 1308;

	//查询群聊人数
	private static final int QUERY_GROUP_MEMBER_CNT = 1309;
	//根据nubeNumber查询当前用户所在的有效群id
	private static final int QUERY_THREAD_GROUPS = 1310;
	
	//公众号历史
	private static final int PUBLIC_NO_HISTORY = 1401;
	//公众号缓存
	private static final int PUBLIC_NO_CACHE = 1402;

	/**
	 * Backs the t_search_history path; query, insert, update and delete all pass the caller's
	 * arguments straight to that table.
	 */
	private static final int SEARCH_HIS = 1403;

	
	static {
		// A "*" in a registered path stands for exactly one segment of any text. For example, the
		// path QUERY_COND_NOTICES/42/1000 matches QUERY_COND_NOTICES with segments
		// ["QUERY_COND_NOTICES", "42", "1000"], which query reads by index.
		uriMatcher.addURI(AUTHORITY, "NET_PHONE_LINKMANS_LIST", NET_PHONE_LINKMANS_LIST);
		uriMatcher.addURI(AUTHORITY, "NET_PHONE_LINKMANS_ITEM", NET_PHONE_LINKMANS_ITEM);
		// The single segment is a table name; query quotes it into the SQL as an identifier
		// instead of binding it as a value.
		uriMatcher.addURI(AUTHORITY, "UPLOAD_GET_COUNT/*", UPLOAD_GET_COUNT);
		uriMatcher.addURI(AUTHORITY, "QUERY_NUBE_FRIENDS_LIST", QUERY_NUBE_FRIENDS_LIST);
		uriMatcher.addURI(AUTHORITY, "UPDATE_SYNC_STATUS", UPDATE_SYNC_STATUS);
		uriMatcher.addURI(AUTHORITY, "GET_MAX_TIMESTAMP/*", GET_MAX_TIMESTAMP);
		uriMatcher.addURI(AUTHORITY, "QUERY_LINKMAN_ID", QUERY_LINKMAN_ID);
		uriMatcher.addURI(AUTHORITY, "t_nubefriend",LINKMAN_LIST);
		uriMatcher.addURI(AUTHORITY, "DELETE_LINKMAN", DELETE_LINKMAN);
		uriMatcher.addURI(AUTHORITY, "UPDATE_LINKMAN_ITEM", UPDATE_LINKMAN_ITEM);
		uriMatcher.addURI(AUTHORITY, "INSERT_LINKMAN_ITEM", INSERT_LINKMAN_ITEM);
		uriMatcher.addURI(AUTHORITY, "INSERT_GALNEFEN_LINKMAN", INSERT_GALNEFEN_LINKMAN);
		uriMatcher.addURI(AUTHORITY, "UPDATE_LINKMAN_TIME", UPDATE_LINKMAN_TIME);
		
		uriMatcher.addURI(AUTHORITY, "QUERY_FIND_LINKMAN_COUNT", QUERY_FIND_LINKMAN_COUNT);
		uriMatcher.addURI(AUTHORITY, "QUERY_VIDEO_LINKMAN", QUERY_VIDEO_LINKMAN);
		//优化视频联系人查询
		uriMatcher.addURI(AUTHORITY, "QUERY_VIDEO_LINKMAN_BY_FULLPYM", QUERY_VIDEO_LINKMAN_BY_FULLPYM);
		uriMatcher.addURI(AUTHORITY, "QUERY_VIDEO_LINKMAN_BY_FULLPYM_FOR_XIN", QUERY_VIDEO_LINKMAN_BY_FULLPYM_FOR_XIN);

		uriMatcher.addURI(AUTHORITY, "QUERY_INFO_ROR_FAMILYE_BY_NUBENUMBER/*", QUERY_INFO_ROR_FAMILYE_BY_NUBENUMBER);
		uriMatcher.addURI(AUTHORITY, "QUERY_SIMPLE_LINKMAN", QUERY_SIMPLE_LINKMAN);
		
		uriMatcher.addURI(AUTHORITY, "QUERY_FIND_LINKMAN", QUERY_FIND_LINKMAN);
		uriMatcher.addURI(AUTHORITY, "QUERY_APP_LINKMAN_NUMBER", QUERY_APP_LINKMAN_NUMBER);
		uriMatcher.addURI(AUTHORITY, "GET_APP_LINKMAN_DATA", GET_APP_LINKMAN_DATA);
		
		uriMatcher.addURI(AUTHORITY, "GET_APP_LINKMAN_DATA_NEW", GET_APP_LINKMAN_DATA_NEW);
		
		//galnefen
		uriMatcher.addURI(AUTHORITY, "QUERY_GALNEFEN_LINKMAN", QUERY_GALNEFEN_LINKMAN);
		// The bare path and the one-segment path are separate routes. Without a segment, query
		// lists contacts; with one, it looks up the contact whose nubeNumber equals that segment.
		uriMatcher.addURI(AUTHORITY, "QUERY_GALNEFEN_LINKMAN/*", QUERY_GALNEFEN_LINKMAN_BY_NUBENUMBER);
		
		uriMatcher.addURI(AUTHORITY, "GET_APP_LINKMAN_NUMBER_DATA_NEW", GET_APP_LINKMAN_NUMBER_DATA_NEW);
		uriMatcher.addURI(AUTHORITY, "GET_APP_LINKMAN_LOCAL_FIND_DATA_NEW", GET_APP_LINKMAN_LOCAL_FIND_DATA_NEW);
	
		
		// Segment 1 is a nubeNumber, bound as a query parameter when looking up rows whose
		// isMutualTrust is 5.
		uriMatcher.addURI(AUTHORITY, "GET_APP_LINKMAN_NEW/*", GET_APP_LINKMAN_NEW);
		
		uriMatcher.addURI(AUTHORITY, "UPDATE_AUTH_STATUS", UPDATE_AUTH_STATUS);
		uriMatcher.addURI(AUTHORITY, "QUERY_LINKMAN_ITEM/*", QUERY_LINKMAN_ITEM);
		uriMatcher.addURI(AUTHORITY, "UPDATE_ONLINE_STATUS_TIME", UPDATE_ONLINE_STATUS_TIME);
		uriMatcher.addURI(AUTHORITY, "QUERY_MAX_SORT", QUERY_MAX_SORT);
		uriMatcher.addURI(AUTHORITY, "BATCH_UPDATE_ONLINE_ITEM", BATCH_UPDATE_ONLINE_ITEM);
		uriMatcher.addURI(AUTHORITY, "MATCH_NAME_BYNUMBER_ITEM", MATCH_NAME_BYNUMBER_ITEM);
		uriMatcher.addURI(AUTHORITY, "DEL_NUBE_CONTACT_BY_ID", DEL_NUBE_CONTACT_BY_ID);
		uriMatcher.addURI(AUTHORITY, "UPDATE_CONTACT_INFO", UPDATE_CONTACT_INFO);
		uriMatcher.addURI(AUTHORITY, "QUERY_ONLINE_COUNT_INFO", QUERY_ONLINE_COUNT_INFO);
		uriMatcher.addURI(AUTHORITY, "QUERY_NEW_FRIEND_INFO", QUERY_NEW_FRIEND_INFO);
		uriMatcher.addURI(AUTHORITY, "QUERY_NEW_FRIEND_COUNT_INFO", QUERY_NEW_FRIEND_COUNT_INFO);
		uriMatcher.addURI(AUTHORITY, "MATCH_CONTACT_BYNUMBER_ITEM", MATCH_CONTACT_BYNUMBER_ITEM);
		//根据号码查找nubeNumber
		uriMatcher.addURI(AUTHORITY, "MATCH_CONTACT_BYNUBENUMBER_ITEM", MATCH_CONTACT_BYNUBENUMBER_ITEM);
		uriMatcher.addURI(AUTHORITY, "UPDATE_CONTACT_SORTKEY_INFO", UPDATE_CONTACT_SORTKEY_INFO);
		
		// Two integer segments give the old and new sortKey positions of a moved contact; update
		// shifts the contacts that lie between them.
		uriMatcher.addURI(AUTHORITY, "UPDATE_MULT_CONTACT_SORTKEY_INFO/*/*", UPDATE_MULT_CONTACT_SORTKEY_INFO);
		uriMatcher.addURI(AUTHORITY, "QUERY_APP_LINKMAN_COUNT", QUERY_APP_LINKMAN_COUNT);
		
		uriMatcher.addURI(AUTHORITY, "QUERY_LINKMAN_BY_NUBENUMBER/*", QUERY_LINKMAN_BY_NUBENUMBER);
		//根据数据来源查询邀请好友不可见数据
		uriMatcher.addURI(AUTHORITY, "QUERY_SOURCE_ITEM", QUERY_SOURCE_ITEM);
		
		
		uriMatcher.addURI(AUTHORITY, "QUERY_NUBE_FRIEND_INFO", QUERY_NUBE_FRIEND_INFO);
		//可见的好友联系人信息
		uriMatcher.addURI(AUTHORITY, "QUERY_VISIBLE_NUBE_FRIEND_INFO", QUERY_VISIBLE_NUBE_FRIEND_INFO);
		uriMatcher.addURI(AUTHORITY, "QUERY_NUBE_FRIEND_RECORD", QUERY_NUBE_FRIEND_RECORD);
		uriMatcher.addURI(AUTHORITY, "QUERY_NEW_FRIEND_RECORD", QUERY_NEW_FRIEND_RECORD);
		
		uriMatcher.addURI(AUTHORITY, "UPDATE_NUBE_FRIEND_INFO", UPDATE_NUBE_FRIEND_INFO);
		uriMatcher.addURI(AUTHORITY, "QUERY_LINKMAN_KEY", QUERY_LINKMAN_KEY);
		
		uriMatcher.addURI(AUTHORITY,"QUERY_EMPTY_LINKMAN_ITEM",QUERY_EMPTY_LINKMAN_ITEM);
		uriMatcher.addURI(AUTHORITY,"UPDATE_LINKMAN_STATUS_ITEM", UPDATE_LINKMAN_STATUS_ITEM);
		uriMatcher.addURI(AUTHORITY,"DELETE_LINKMAN_STATUS_ITEM", DELETE_LINKMAN_STATUS_ITEM );

		uriMatcher.addURI(AUTHORITY,"DELETE_VCARD_MSG", DELETE_VCARD_MSG);
		uriMatcher.addURI(AUTHORITY, "QUERY_VCARD_CURSOR",QUERY_VCARD_CURSOR);		
		uriMatcher.addURI(AUTHORITY,  NoticesTable.TABLENAME, NET_PHONE_NOTICE_LIST);
		uriMatcher.addURI(AUTHORITY,  NoticesTable.TABLENAME+ "/*", NET_PHONE_NOTICE_ITEM);
		//查询分页通知消息
		uriMatcher.addURI(AUTHORITY, "QUERY_PAGE_NOTICES/*/*/*", QUERY_PAGE_NOTICES);
		//查询所有的通知
		uriMatcher.addURI(AUTHORITY, "QUERY_ALL_NOTICES/*", QUERY_ALL_NOTICES);
		// Segment 1 is the thread id and segment 2 the earliest sendTime to include, which query
		// parses as a long.
		uriMatcher.addURI(AUTHORITY, "QUERY_COND_NOTICES/*/*", QUERY_COND_NOTICES);
		uriMatcher.addURI(AUTHORITY, "COUNT_VCARD_NOTICES", COUNT_VCARD_NOTICES);
		uriMatcher.addURI(AUTHORITY, "COUNT_NEW_NOTICES", COUNT_NEW_NOTICES);
		uriMatcher.addURI(AUTHORITY, "UPDATE_NEW_NOTICES_READ", UPDATE_NEW_NOTICES_READ);
		
		uriMatcher.addURI(AUTHORITY,  NewFriendTable.TABLENAME, NET_PHONE_NEWFRIEND_LIST);
		uriMatcher.addURI(AUTHORITY,  NewFriendTable.TABLENAME+ "/*", NET_PHONE_NEWFRIEND_ITEM);
		uriMatcher.addURI(AUTHORITY, "GET_UNREAD_NEW_FRIEND", GET_UNREAD_NEW_FRIEND);
		// Segment 1 is a status and segment 2 a nubeNumber. update deletes the new-friend rows
		// that match both before applying the caller's values.
		uriMatcher.addURI(AUTHORITY,  NewFriendTable.TABLENAME+ "/*/*", UPDATE_FRIEND_ITEM);
		uriMatcher.addURI(AUTHORITY, "QUERY_LINKMAN_BY_PHONENUMBER/*", QUERY_LINKMAN_BY_PHONENUMBER);

		//活动表
		uriMatcher.addURI(AUTHORITY,  "t_activity", NET_PHONE_ACTIVITY_ITEM);
		//好友表
		uriMatcher.addURI(AUTHORITY,  "t_nubefriend", NET_PHONE_NUBEFRIEND);
		
		// Segment 1 is a nubeNumber and segment 2 a status, where "-1" selects every status except
		// 5.
		uriMatcher.addURI(AUTHORITY,  "DELETE_FRIEND_ITEM/*/*", DELETE_FRIEND_ITEM);
		
		//通话记录表
		uriMatcher.addURI(AUTHORITY,  "t_callrecords", CALL_RECORD_LIST);
		uriMatcher.addURI(AUTHORITY,  "t_callrecords/*", CALL_RECORD_ITEM);
	
		// 亲情号码
		uriMatcher.addURI(AUTHORITY,  "ADD_FAMILY_NUMBER/*", ADD_FAMILY_NUMBER);
		uriMatcher.addURI(AUTHORITY,  "UPDATE_FAMILY_NUMBER", UPDATE_FAMILY_NUMBER);
		uriMatcher.addURI(AUTHORITY,  "UPDATE_FAMILY_2_NOTNEW", UPDATE_FAMILY_2_NOTNEW);
		uriMatcher.addURI(AUTHORITY,  "UPDATE_FAMILY_ISNEW", UPDATE_FAMILY_ISNEW);
		uriMatcher.addURI(AUTHORITY,  "DELETE_FAMILY_NUMBER", DELETE_FAMILY_NUMBER);
		
		//亲情设备
		uriMatcher.addURI(AUTHORITY,  "t_device", DEVICE_LIST);
		uriMatcher.addURI(AUTHORITY,  AlarmTable.TABLENAME, ALARM_LIST);
		
		uriMatcher.addURI(AUTHORITY,  "QUERY_MY_DEVICE_NUMBER_AND_NUBE_FRIEND_NAME", QUERY_MY_DEVICE_NUMBER_AND_NUBE_FRIEND_NAME);

		uriMatcher.addURI(AUTHORITY,  "QUERY_FAMILY_NUMBER", QUERY_FAMILY_NUMBER);
		uriMatcher.addURI(AUTHORITY,  "QUERY_FAMILY_INFO_BY_NUBENUMBER", QUERY_FAMILY_INFO_BY_NUBENUMBER);

		uriMatcher.addURI(AUTHORITY,  "QUERY_NO_CONTACT_FAMILY_NUMBER", QUERY_NO_CONTACT_FAMILY_NUMBER);
		
		uriMatcher.addURI(AUTHORITY,  "QUERY_FAMILY_NUMBER_AND_NUBE_FRIEND_NAME", QUERY_FAMILY_NUMBER_AND_NUBE_FRIEND_NAME);
		
		uriMatcher.addURI(AUTHORITY,  "DELETE_NEWFRIEND_TABLE", DELETE_NEWFRIEND_TABLE);
		// Each of these three routes takes a nubeNumber as its only segment and binds it as a
		// query parameter.
		uriMatcher.addURI(AUTHORITY,  "QUERY_CONTACT_RECORD/*", QUERY_CONTACT_RECORD);
		uriMatcher.addURI(AUTHORITY,  "CHECK_CONTACT_RECORD/*", CHECK_CONTACT_RECORD);
		uriMatcher.addURI(AUTHORITY,  "CHECK_CONTACT_ISONLINE/*", CHECK_CONTACT_ISONLINE);
		
		uriMatcher.addURI(AUTHORITY, "ADD_REPLYMSG", ADD_REPLYMSG);
		uriMatcher.addURI(AUTHORITY, "DELETE_REPLYMSG", DELETE_REPLYMSG);
		uriMatcher.addURI(AUTHORITY, "QUERY_REPLYMSG", QUERY_REPLYMSG);
		
		// The thread list route gives whole-table access with caller selections; the item route
		// after it keys on the thread's id column.
		uriMatcher.addURI(AUTHORITY,  ThreadsTable.TABLENAME, NETPHONE_THREADS_LIST);
		uriMatcher.addURI(AUTHORITY,  ThreadsTable.TABLENAME+ "/*", NETPHONE_THREADS_ITEM);
		uriMatcher.addURI(AUTHORITY,  "NETPHONE_THREADS_GETALL", NETPHONE_THREADS_GETALL);

		//号码缓存记录
		uriMatcher.addURI(AUTHORITY, NumberCacheTable.TABLENAME, NUMBER_CACHE_LIST);
		uriMatcher.addURI(AUTHORITY, NumberCacheTable.TABLENAME + "/*", NUMBER_CACHE_ITEM);

		//群组列表
		uriMatcher.addURI(AUTHORITY, "t_multi_chat_groups", GROUP_LIST);
		//群组成员列表
		uriMatcher.addURI(AUTHORITY, "t_multi_chat_users", GROUP_MEMBER_LIST);
		uriMatcher.addURI(AUTHORITY, "GROUP_MEMBER_ADD_UPDATE", GROUP_MEMBER_ADD_UPDATE); // 插入或更新成员
		
		uriMatcher.addURI(AUTHORITY, "GROUP_3_MEMBERS_NAME_BY_GID/*", GROUP_3_MEMBERS_NAME_BY_GID); // 查询群成员名称
		
		

		// Segment 1 is a group id; QUERY_GROUP_MEMBER_ITEM also takes the member's nubeNumber as
		// segment 2.
		uriMatcher.addURI(AUTHORITY, "QUERY_GROUP_MEMBERS/*", QUERY_GROUP_MEMBERS);
		uriMatcher.addURI(AUTHORITY, "QUERY_GROUP_MEMBER_ITEM/*/*", QUERY_GROUP_MEMBER_ITEM);
		uriMatcher.addURI(AUTHORITY, "QUERY_GROUP_MEMBER_CNT/*", QUERY_GROUP_MEMBER_CNT);
		//根据nubeNumber获取用户所在的有效群聊的id
		uriMatcher.addURI(AUTHORITY, "QUERY_THREAD_GROUPS/*", QUERY_THREAD_GROUPS);

		//公众号历史记录
		uriMatcher.addURI(AUTHORITY, PublicNOHistoryTable.TABLENAME, PUBLIC_NO_HISTORY);
		//公众号缓存
		uriMatcher.addURI(AUTHORITY, PublicNOCacheTable.TABLENAME, PUBLIC_NO_CACHE);
		//查询历史
		uriMatcher.addURI(AUTHORITY, "t_search_history", SEARCH_HIS);
	}
	
	/**
	 * Only the two linkman routes have MIME types. Any other URI, including every other registered
	 * route, makes getType throw IllegalArgumentException.
	 */
	@Override
	public String getType(Uri uri) {
		switch (uriMatcher.match(uri)) {
			case NET_PHONE_LINKMANS_LIST:
				return "vnd.android.cursor.dir/t_nubefriend";
			case NET_PHONE_LINKMANS_ITEM:
				return "vnd.android.cursor.item/t_nubefriend";
			default:
				throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
	}
	
	/**
	 * Leaves the database closed and returns true; checkProvider opens it when the first query or
	 * write arrives.
	 */
	@Override
	public boolean onCreate() { 
		//不数据库初始化改为放着第一次query动作进行
		LogUtil.d("NetPhoneProvider onCreate start");
		return true;
	}
	/**
	 * 是否切换数据库
	 * */
	public  synchronized boolean checkProvider(){
		// Reopens when the login-change flag is "1" (an unset flag reads as "0"), when no database
		// has been opened yet, or when the current one is closed. Because the method is
		// synchronized, two callers cannot run initDatabase through it at the same time. Returns
		// false when no handle could be obtained.
		String flag =NetPhoneApplication.getPreference().getKeyValue(DaoPreference.PrefType.LOGIN_NUMBER_CHANGE,"0");	
		if("1".equals(flag)||db==null||!db.isOpen()){
			initDatabase(flag);
		}
		return db!=null;
	} 
	

    /**
     * 根据标志创建数据库
     */
    private void initDatabase(String flag) {
    	// Closes the previous account's database only when the flag is "1", then opens the file
    	// for the login id in BEFORE_LOGIN_NUMBER. The flag is reset to "0" only after a non-null
    	// handle comes back, so a failed open is tried again on the next call. Any exception is
    	// logged and swallowed; if it happens after the old handle was closed, db is left null.
    	try {
			LogUtil.d("是否标示账号切换：" + flag);
    		if("1".equals(flag)){
    			LogUtil.d("开始执行切换账号的动作");
    			if(db!=null){
					LogUtil.d("关闭前一个账号的数据库");
    				db.close();
    				db=null;
    			}
    		}

			String loginUserId = NetPhoneApplication.getPreference().getKeyValue(DaoPreference.PrefType.BEFORE_LOGIN_NUMBER,"");
			LogUtil.d("当前登录帐号：" + loginUserId);
    		DBHelper dbhelper = new DBHelper(getContext(), CommonUtil.getDBPathName(loginUserId));
    		db = dbhelper.getdatabase();
    		if(db!=null){
    			NetPhoneApplication.getPreference().setKeyValue(DaoPreference.PrefType.LOGIN_NUMBER_CHANGE, "0");
    		}
		} catch (Exception e) {
			LogUtil.e("NetPhoneProvider instanceProvider Error",e);
		}
    }

    /**
     * 将路径中的参数放在查询参数的最前面
     */
    private static String[] prependArg(String first, String[] args) {
    	// Builds the arguments for item routes. Their where clause starts with "column=?" ahead of
    	// the caller's selection, so the id must come first. Example: first "7" with args
    	// ["1","x"] gives ["7","1","x"]; with null args it gives ["7"].
    	if (args == null) {
    		return new String[]{first};
    	}
    	String[] result = new String[args.length + 1];
    	result[0] = first;
    	System.arraycopy(args, 0, result, 1, args.length);
    	return result;
    }
	
	/**
	 * Opens the database if needed, runs the SQL for the matched route and returns its cursor with
	 * a notification URI set; an unmatched route returns null. Routes with hand-written SQL ignore
	 * projection, selection, selectionArgs and sortOrder, so callers must read the column aliases
	 * those statements define, such as _id, findCount or count.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		/********************
		 * 首次query前初始化数据库
		 *********************/
		checkProvider();
		Cursor cursor = null;
		switch (uriMatcher.match(uri)) {
		/**********************
		 * 关于通话记录内容提供程序
		 *
		 **********************/
		case CALL_RECORD_LIST:
		{
			// Lists every call record, newest first, with a display name taken from the matching
			// friend. The name is used first; nickName is used when the name is empty, and the
			// friend's nubeNumber (aliased as number in the subquery) when both are empty. The
			// left join keeps calls with numbers that are not friends; for those, name is null,
			// while savedname still carries the name stored with the call.
			String sql = "select " +
							"t.contactId as contactId," +
							"t.nubeNumber as nubeNumber," +
							"t.number as number," +
							"case length(n.name) when 0 then (case length(n.nickName) when 0 then n.number else n.nickName end) else n.name end as name ," +
							"t.callDirection as callDirection ," +
							"t.callType as callType ," +
							"t.time as time ," +
							"t.headUrl as headUrl, "+
							"t.lastTime as lastTime,"+
							"t.dataType as dataType," +
							"t.isNew as isNew ," +
							"t.name as savedname " +
						"from " +
							"t_callrecords t " +
							"left join " +
							"(select nubeNumber as number,nickName as nickName, name as name from t_nubefriend  where isDeleted = 0 and isMutualTrust in(0,1))n " +
							"on n.number=t.nubeNumber " +
							"order by time desc";
			cursor = db.rawQuery(sql, null);
			break;
		}
		case CALL_RECORD_ITEM:
			cursor = db.query("t_callrecords", projection, selection,
					selectionArgs, null, null, sortOrder);
			break;
			/*****************
			 * 关于联系人
			 *****************/
		case QUERY_MAX_SORT:
		{
			// Returns one row whose key column is the largest sortKey among contacts that are not
			// deleted, or null when there are none.
			String querySql="select max(sortKey) key from t_nubefriend tn where tn.isDeleted=0";
			LogUtil.d("查询最大sortkey"+querySql);
			cursor = db.rawQuery(querySql, null);
			break;
		}
		case QUERY_ONLINE_COUNT_INFO:
		{
			// Counts contacts that are online, not deleted and have isMutualTrust 0 or 1. The
			// result is one row in column count, which is 0 when nothing matches.
			String querySql="select count(contactId) count  from t_nubefriend tn where tn.isDeleted=0 and tn.isOnline=1 and tn.isMutualTrust in (0,1)";
			LogUtil.d("查询联系人信息"+querySql);
			cursor = db.rawQuery(querySql, null);
			break;
		}
		case QUERY_NEW_FRIEND_COUNT_INFO:
		{
			// Counts new-friend rows flagged isNews=1 and returns them as a single row under the
			// alias count.
			String querySql="select count(id) count  from t_newfriend tn where tn.isNews=1";
			LogUtil.d("查询新朋友数量"+querySql);
			cursor = db.rawQuery(querySql, null);
			break;
		}
		case MATCH_NAME_BYNUMBER_ITEM:
		{
			cursor = db.query("t_nubefriend", projection, selection, selectionArgs, null, null, sortOrder);
			break;
		}
		case QUERY_NEW_FRIEND_INFO:
		{
			cursor = db.query(NewFriendTable.TABLENAME, projection, selection, selectionArgs, null, null, sortOrder);
			break;
		}
		case QUERY_APP_LINKMAN_COUNT:
		{
			// Uses the same filter as QUERY_ONLINE_COUNT_INFO but without the online test, and
			// returns the result under findCount.
			String querySql="select count(contactId) findCount from t_nubefriend tn where tn.isMutualTrust in(0,1) and tn.isDeleted=0";
			LogUtil.d("获取app数量"+querySql);
			cursor = db.rawQuery(querySql, null);
			break;
		}
		case MATCH_CONTACT_BYNUMBER_ITEM:
		{
			cursor = db.query("t_nubefriend", projection, selection, selectionArgs, null, null, sortOrder);
			break;
		}
		case MATCH_CONTACT_BYNUBENUMBER_ITEM:
		{
			cursor = db.query("t_nubefriend", projection, selection, selectionArgs, null, null, sortOrder);
			break;
		}
		case QUERY_APP_LINKMAN_NUMBER:
		{
			// Applies no filter, so deleted contacts and every isMutualTrust value are included,
			// and each stored number comes back with its trust state.
			String querySql="select number number,isMutualTrust isMutualTrust,nubeNumber nubeNumber from t_nubefriend tn";
			LogUtil.d("查询发现好友"+querySql);
			cursor = db.rawQuery(querySql, null);
			break;
		}
		case QUERY_NUBE_FRIEND_INFO:
		{
			// Grouping by nubeNumber returns one row per number even when several contacts share
			// it. SQLite takes contactId, name and nickname from one arbitrary row of each group.
			String querySql="select nubeNumber nubeNumber,contactId contactId,name name,nickname nickname from t_nubefriend where isDeleted=0 group by nubeNumber";
			LogUtil.d("同步时发现好友  查询好友联系人"+querySql);
			cursor = db.rawQuery(querySql, null);
			break;
		}
		case QUERY_EMPTY_LINKMAN_ITEM:
		{
			// Returns contacts with no phone number, whether it is NULL or an empty string,
			// limited to rows that are not deleted.
			String querySql="select contactId contactId,number number,nubeNumber nubeNumber from t_nubefriend tn where (number is null or number='') and tn.isDeleted=0 ";
			LogUtil.d("查询手机号码为空的数据"+querySql);
			cursor = db.rawQuery(querySql, null);	
			break;
		}
		case QUERY_LINKMAN_BY_NUBENUMBER:
		{
			// Segment 1 is bound as the nubeNumber parameter, so its text is compared as a value
			// and not read as SQL.
			String nubeNumbes=uri.getPathSegments().get(1);
			String sql = "select contactId contactId,name name,nickname nickname,firstName firstName,lastName lastName, " +
					"lastTime lastTime,isDeleted isDeleted,pym pym,number number,nubeNumber nubeNumber," +
					"isMutualTrust isMutualTrust, headUrl headUrl,fullPym fullPym,contactUserId contactUserId,sex sex,reserveStr1 reserveStr1 " +
					" from t_nubefriend tn where tn.isMutualTrust in(0,1) and tn.isDeleted=0 and tn.nubeNumber=?";
			LogUtil.d("查询联系人信息"+sql);
			cursor = db.rawQuery(sql,new String[]{nubeNumbes});
			break;
		} 
		case QUERY_LINKMAN_KEY:
		{
			// Includes deleted rows, skips NULL numbers and numbers that are blank after trimming
			// spaces, and orders by contactId so repeated calls return rows in the same order.
			String sql="select nubeNumber nubeNumber,contactId contactId,isDeleted isDeleted,sourcesId sourcesId from t_nubefriend where isMutualTrust in(0,1) and nubeNumber is not null and ltrim(rtrim(nubeNumber)) <> '' order by contactId asc";
			LogUtil.d("查询同步替重的key"+sql);
			cursor = db.rawQuery(sql, null);
			break;
		}
		case QUERY_LINKMAN_BY_PHONENUMBER:
		{
			// Segment 1 is a phone number; only contacts with a non-blank nubeNumber are returned.
			String phoneNumber=uri.getPathSegments().get(1);
			String sql="select contactUserId contactUserId , nubeNumber nubeNumber , nickname nickname , headurl headurl  from t_nubefriend tn where tn.isDeleted=0 and tn.isMutualTrust in(0,1) and tn.number=? and nubeNumber is not null and ltrim(rtrim(nubeNumber)) <> ''";
			LogUtil.d("查询联系人信息"+sql);
			cursor = db.rawQuery(sql,new String[]{phoneNumber});
			break;
		}
		case QUERY_VISIBLE_NUBE_FRIEND_INFO:
		{
			// Returns visible friends only and, unlike QUERY_NUBE_FRIEND_INFO, does not group, so
			// duplicate nubeNumbers each yield their own row.
			String querySql="select nubeNumber nubeNumber,contactId contactId,name name,nickname nickname from t_nubefriend where isDeleted =0 and isMutualTrust in(0,1) ";
			LogUtil.d("同步时发现好友  查询可见的好友联系人"+querySql);
			cursor = db.rawQuery(querySql, null);
			break;
		}
		case UPLOAD_GET_COUNT:
		{
			// The table name comes from the URI, so it is wrapped in double quotes with any
			// embedded quote doubled, and SQLite reads it as one identifier: for example my"t
			// becomes "my""t". Without a GROUP BY, the count returns a single row, and
			// isMutualTrust is taken from one of the counted rows.
			String tableName = uri.getPathSegments().get(1);
			String queryUploadNumberSql ="select" +
					" count(contactId) scount," +
					"isMutualTrust isMutualTrust " +
					"from " +
					"\"" + tableName.replace("\"", "\"\"") + "\"" +
					" where syncStat=0 and isMutualTrust in(0,1)";

			LogUtil.d("得到需要上传的数据条数"+queryUploadNumberSql);
			cursor = db.rawQuery(queryUploadNumberSql, null);
			break;
		}
		case QUERY_NUBE_FRIENDS_LIST:
		{
			// Returns rows with syncStat=0. Rows with isDeleted set are included, because only the
			// sync state and trust state are tested.
			String queryNubeFriendSql="select contactId contactId,name name,nickname nickname,firstName firstName," +
					"lastName lastName, " +
					"lastTime lastTime,isDeleted isDeleted,pym pym,number number," +
					"nubeNumber nubeNumber,isMutualTrust isMutualTrust,isOnline isOnline," +
					"contactUserId contactUserId,headUrl headUrl,userType userType,sex sex,reserveStr1 reserveStr1 " +
					" from t_nubefriend tn where tn.syncStat=0 and tn.isMutualTrust in(0,1)";
			LogUtil.d("获取需要同步的佰酷好友数据"+queryNubeFriendSql);
			cursor = db.rawQuery(queryNubeFriendSql,null);
			break;
		}
		case GET_MAX_TIMESTAMP:
		{
			// Returns one row with the newest lastTime among contacts in trust state 0 or 1,
			// deleted ones included, or null when there are none.
			String getMaxTimeSql="select max(lastTime) lastTime from t_nubefriend where isMutualTrust in(0,1)";
			LogUtil.d("获取最大时间戳"+getMaxTimeSql);
			cursor = db.rawQuery(getMaxTimeSql,null);
			break;
		}
		case QUERY_LINKMAN_ID:
		{
			LogUtil.d("provider query friendsTable data id");
			// Uses the caller's projection and selection but discards sortOrder.
			cursor = db.query("t_nubefriend", projection, selection,
					selectionArgs, null, null, null);
			break;
		}
		case NET_PHONE_LINKMANS_LIST: 
		{		
			 // Always returns only contactId and number, whatever projection is passed; sortOrder
			 // is ignored too.
			 cursor=db.query("t_nubefriend", new String[]{"contactId", "number"}, selection,
					selectionArgs, null, null, null);
			break;
		} 
		case NET_PHONE_LINKMANS_ITEM:
		{
			// Returns every column of the contact table; projection and sortOrder are ignored.
			cursor = db.query("t_nubefriend", null, selection, selectionArgs, null,null, null);
			break;
		}
		case QUERY_FIND_LINKMAN_COUNT:
		{	
			// The user's own nubeNumber is read from preferences and excluded, so the count covers
			// other contacts only.
			String selfNubeNumber=NetPhoneApplication.getPreference().getKeyValue(DaoPreference.PrefType.LOGIN_NUBENUMBER, "");
			String query ="select count(contactId) findCount from t_nubefriend tn where tn.nubeNumber <> '"+selfNubeNumber+"' and tn.isMutualTrust in(0,1) and tn.isDeleted=0";
			LogUtil.d("获取发现好友数量"+query);
			cursor = db.rawQuery(query,null);
			break;
		}
		case QUERY_VIDEO_LINKMAN:
		{
			String selfNubeNumber=NetPhoneApplication.getPreference().getKeyValue(DaoPreference.PrefType.LOGIN_NUBENUMBER, "");
			// _id is an alias of contactId, the column name CursorAdapter requires. Online
			// contacts come first. Within each group, the ORDER BY term fullPym resolves to the
			// lower(fullPym) alias, so the sort ignores letter case. Rows with a NULL or blank
			// nubeNumber are left out, and so is the user's own number.
			String sql = "select contactId _id,name name,nickname nickname,number number," +
					"nubeNumber nubeNumber,pym pym,lower(fullPym) fullPym,isOnline isOnline,isMutualTrust isMutualTrust, sortKey sortKey," +
					" headUrl headUrl,extraInfo extraInfo" +
					" from t_nubefriend tn  where tn.isMutualTrust in (0,1) and tn.isDeleted=0 and nubeNumber <> '"+selfNubeNumber+"' " +
							"and nubeNumber is not null and ltrim(rtrim(nubeNumber)) <> '' order by isOnline desc,fullPym asc";
			LogUtil.d(" 查询视频联系人"+sql);
			
			cursor = db.rawQuery(sql,null);
			break;
		}
		case QUERY_VIDEO_LINKMAN_BY_FULLPYM:
		{
			String selfNubeNumber=NetPhoneApplication.getPreference().getKeyValue(DaoPreference.PrefType.LOGIN_NUBENUMBER, "");
			// Returns the same rows as QUERY_VIDEO_LINKMAN, ordered only by lowercased pinyin, so
			// online contacts are not moved to the top.
			String sql = "select contactId _id,name name,nickname nickname,number number," +
					"nubeNumber nubeNumber,pym pym,lower(fullPym) fullPym,isOnline isOnline,isMutualTrust isMutualTrust, sortKey sortKey," +
					" headUrl headUrl,extraInfo extraInfo" +
					" from t_nubefriend tn  where tn.isMutualTrust in (0,1) and tn.isDeleted=0 and nubeNumber <> '"+selfNubeNumber+"' " +
							"and nubeNumber is not null and ltrim(rtrim(nubeNumber)) <> '' order by fullPym asc";
			LogUtil.d(" 查询视频联系人"+sql);
			
			cursor = db.rawQuery(sql,null);
			break;
		}
		case GET_APP_LINKMAN_DATA:
		{
			String selfNubeNumber=NetPhoneApplication.getPreference().getKeyValue(DaoPreference.PrefType.LOGIN_NUBENUMBER, "");
			// Ordered by sortKey, the position that UPDATE_MULT_CONTACT_SORTKEY_INFO shifts when
			// contacts are reordered.
			String query ="select contactId _id,name name,number number,nickname nickname,headUrl headUrl,nubeNumber nubeNumber ,contactUserId contactUserId,sex sex from t_nubefriend tn  where tn.isDeleted=0 and tn.isMutualTrust in (0,1) and nubeNumber <> '"+selfNubeNumber+"' and nubeNumber is not null and ltrim(rtrim(nubeNumber)) <> '' order by sortKey asc";
			LogUtil.d("查询发现好友"+query);
			cursor = db.rawQuery(query,null);
			break;
		}
		case GET_APP_LINKMAN_DATA_NEW:
		{
			String selfNubeNumber=NetPhoneApplication.getPreference().getKeyValue(DaoPreference.PrefType.LOGIN_NUBENUMBER, "");
			// Unlike GET_APP_LINKMAN_DATA, there is no blank-number test. The <> comparison still
			// drops NULL numbers, because NULL <> x is never true.
			String query ="select contactId _id,name name,number number,nickname nickname,headUrl headUrl,nubeNumber nubeNumber,contactUserId contactUserId,lower(fullPym) fullPym,sex sex from t_nubefriend tn  where tn.isDeleted=0 and tn.isMutualTrust in (0,1) and nubeNumber <> '"+selfNubeNumber+"' order by fullPym asc";
			LogUtil.d("查询发现好友"+query);
			cursor = db.rawQuery(query,null);
			break;
		}
		case GET_APP_LINKMAN_LOCAL_FIND_DATA_NEW:
		{
			String selfNubeNumber=NetPhoneApplication.getPreference().getKeyValue(DaoPreference.PrefType.LOGIN_NUBENUMBER, "");
			// Returns contacts with isMutualTrust 5, sorted by lowercased pinyin and with
			// sourcesId added; deleted rows are not filtered out here.
			String query ="select contactId _id,name name,number number,nickname nickname,headUrl headUrl,nubeNumber nubeNumber,contactUserId contactUserId,lower(fullPym) fullPym,sex sex,sourcesId sourcesId from t_nubefriend tn  where tn.isMutualTrust in (5) and nubeNumber <> '"+selfNubeNumber+"' order by fullPym asc";
			LogUtil.d("查询发现好友"+query);
			cursor = db.rawQuery(query,null);
			break;
		}
		case GET_APP_LINKMAN_NUMBER_DATA_NEW:
		{			
			// Returns the phone numbers of every visible, non-deleted contact, with no ordering.
			String query ="select number number from t_nubefriend tn where tn.isDeleted=0 and tn.isMutualTrust in (0,1)";
			LogUtil.d("查询发现好友"+query);
			cursor = db.rawQuery(query,null);
			break;
		}
		case GET_APP_LINKMAN_NEW:
		{	
			// Looks up the isMutualTrust 5 row for the nubeNumber in segment 1; deleted rows are
			// included.
			String nubeNumber=uri.getPathSegments().get(1);
			String query ="select name name,number number,nickname nickname,headUrl headUrl,nubeNumber nubeNumber,contactUserId contactUserId,lower(fullPym) fullPym,sex sex from t_nubefriend tn  where tn.isMutualTrust in (5) and nubeNumber = ?";
			LogUtil.d("查询联系人状态为5的信息"+query);
			cursor = db.rawQuery(query,new String[]{nubeNumber});
			break;
		}
		case QUERY_LINKMAN_ITEM:// 查询联系人信息，model是single
		{
			// Looks up a single contact by the contactId in segment 1; a deleted contact yields an
			// empty cursor.
			String contactId=uri.getPathSegments().get(1);
			String sql = "select contactId contactId,name name,nickname nickname,firstName firstName,lastName lastName, " +
					"lastTime lastTime,isDeleted isDeleted,pym pym,number number,nubeNumber nubeNumber," +
					"isMutualTrust isMutualTrust, headUrl headUrl " +
					" from t_nubefriend tn where tn.isDeleted=0 and tn.contactId=?";
			LogUtil.d("查询联系人信息"+sql);
			cursor = db.rawQuery(sql,new String[]{contactId});
			break;
		}
		case QUERY_GALNEFEN_LINKMAN:
			// Applies the usual visible-contact filter, excludes the user's own number, and also
			// leaves out numbers that start with 5 or 7.
			String selfNubeNumber=NetPhoneApplication.getPreference().getKeyValue(DaoPreference.PrefType.LOGIN_NUBENUMBER, "");
			String galnefenSql = "select contactId _id,name name,nickname nickname,nubeNumber nubeNumber,number number,headUrl headUrl,contactUserId contactUserId,lower(fullPym) fullPym,sex sex,userType userType" +
					" from t_nubefriend tn  where tn.isDeleted=0 and tn.isMutualTrust in (0,1) and nubeNumber <> '"+selfNubeNumber+"' " +
							"and nubeNumber not like '5%'and nubeNumber not like '7%' order by fullPym asc";
			LogUtil.d("查询butel联系人:"+galnefenSql);
			cursor = db.rawQuery(galnefenSql,null);
			break;
		case QUERY_GALNEFEN_LINKMAN_BY_NUBENUMBER:
			// getLastPathSegment is segment 1 here because the path has exactly two segments.
			// Unlike the list route, the user's own number is not excluded.
			String nubenumber = uri.getLastPathSegment();
			String galnefenSqll = "select contactId _id,name name,nickname nickname,nubeNumber nubeNumber,number number,headUrl headUrl,contactUserId contactUserId,lower(fullPym) fullPym,sex sex,userType userType" +
					" from t_nubefriend tn  where tn.isDeleted=0 and tn.isMutualTrust in (0,1) and nubeNumber = ? " +
					"order by fullPym asc";
			LogUtil.d("查询butel联系人:"+galnefenSqll);
			cursor = db.rawQuery(galnefenSqll,new String[]{nubenumber});
			break;
		case NET_PHONE_NOTICE_LIST:
			// getCount runs the query at once, so the log shows how many notices matched before
			// the cursor is returned.
			cursor = db.query(NoticesTable.TABLENAME, projection, selection,
					selectionArgs, null, null, sortOrder);
			int i=cursor.getCount();
			LogUtil.d("NET_PHONE_NOTICE_LIST:"+i+"   NET_PHONE_NOTICE_LIST");
			break;
		case COUNT_NEW_NOTICES:
		{
			// Sums isNews over notices of types 2, 3 and 4 and returns one row. The sum is null
			// when no such notice exists, so callers must treat null as zero.
			String sql="select sum(isNews) as newNoticeCnt from t_notices where type in ('2','4','3')";
			cursor = db.rawQuery(sql, null);
			break;
		}
		case QUERY_PAGE_NOTICES:
		{
			// Pages backwards through a thread. The inner select takes the newest count notices
			// older than recvTimeBegin, and the outer select puts them back in ascending order.
			// Example: recvTimeBegin "0" with count "20" gives the latest 20 notices, oldest
			// first. Passing the first row's sendTime as the next recvTimeBegin returns the 20
			// before it, because the bound is strict. Long.parseLong throws NumberFormatException
			// on a non-numeric segment.
			String conversationId=uri.getPathSegments().get(1);
			String recvTimeBegin=uri.getPathSegments().get(2);
			String count=uri.getPathSegments().get(3);
			String p;
			
			// Each notice is joined to the sender's friend row and to the sender's group-member
			// row that has not been removed. The friend's headUrl is renamed mheadUrl so it is
			// kept apart from the member's headUrl.
			p=" select * from ("+
					"select n.*, tm.nickName,tm.phoneNum,tm.nubeNumber,tm.showName,tm.headUrl,tm.gender," +
						"tf.sex,tf.headUrl as mheadUrl,tf.name " +
					"from t_notices n " +
					"left join t_nubefriend tf on n.sender=tf.nubeNumber and tf.isMutualTrust in(0,1) and tf.isDeleted=0 " +
					"left join t_multi_chat_users tm on tm.gid = n.threadsId and tm.nubeNumber = n.sender and tm.removed=0 " +
					"where n.threadsId = ?";
			
			// A recvTimeBegin of "0" means no upper time bound, which gives the newest page.
			if(!"0".equals(recvTimeBegin)){
				p+=" and "+NoticesTable.NOTICE_COLUMN_SENDTIME+" < "+Long.parseLong(recvTimeBegin);
			}
			p+=" order by "+NoticesTable.NOTICE_COLUMN_SENDTIME+" desc "			
			+" limit 0,"+Long.parseLong(count) 
			+") order by "+NoticesTable.NOTICE_COLUMN_SENDTIME+" asc ";
			LogUtil.d("分页查询动态消息:"+p);
			cursor= db.rawQuery(p, new String[]{conversationId});
			int j=cursor.getCount();
			LogUtil.d("NET_PHONE_NOTICE_LIST:"+j+"   QUERY_PAGE_NOTICES");
			break;
		}
		case QUERY_ALL_NOTICES:
		{
			// Returns the whole thread in ascending sendTime, with the same sender joins as the
			// paged query and no limit.
			String conversationId=uri.getPathSegments().get(1);
			//全部查询的slq语句
			String sql=" select n.*, tm.nickName,tm.phoneNum,tm.nubeNumber,tm.showName,tm.headUrl,tm.gender," +
					"tf.sex,tf.headUrl as mheadUrl,tf.name " +
				"from t_notices n " +
				"left join t_nubefriend tf on n.sender=tf.nubeNumber and tf.isMutualTrust in(0,1) and tf.isDeleted=0 " +
				"left join t_multi_chat_users tm on tm.gid = n.threadsId and tm.nubeNumber = n.sender and tm.removed=0 " +
				"where n.threadsId = ?"
				+" order by "
				+ NoticesTable.NOTICE_COLUMN_SENDTIME +" asc "; 
			
			cursor=db.rawQuery(sql, new String[]{conversationId});
			break;
		}
		case QUERY_COND_NOTICES:
		{
			LogUtil.d("provider NET_PHONE_NOTICE_LIST");
			// Returns notices at or after recvTimeBegin; the bound is inclusive, so a notice whose
			// sendTime equals it is included.
			String conversationId=uri.getPathSegments().get(1);
			String recvTimeBegin=uri.getPathSegments().get(2);

			String p=" select n.*, tm.nickName,tm.phoneNum,tm.nubeNumber,tm.showName,tm.headUrl,tm.gender," +
					"tf.sex,tf.headUrl as mheadUrl,tf.name " +
					"from t_notices n " +
					"left join t_nubefriend tf on n.sender=tf.nubeNumber and tf.isMutualTrust in(0,1) and tf.isDeleted=0 " +
					"left join t_multi_chat_users tm on tm.gid = n.threadsId and tm.nubeNumber = n.sender and tm.removed=0 " +
					"where n.threadsId = ?" +
					" and "+NoticesTable.NOTICE_COLUMN_SENDTIME+" >= "+Long.parseLong(recvTimeBegin)
		
			+" order by "+NoticesTable.NOTICE_COLUMN_SENDTIME+" asc "; 
			
			cursor= db.rawQuery(p, new String[]{conversationId});
			int k=cursor.getCount();
			LogUtil.d("NET_PHONE_NOTICE_LIST:"+k+"   NET_PHONE_NOTICE_LIST");
			break;	
		}
		case NET_PHONE_NOTICE_ITEM:
			// SQLiteQueryBuilder ANDs this id test with the caller's selection.
			// appendWhereEscapeString writes the segment as a quoted SQL string literal and
			// escapes any quote inside it.
			SQLiteQueryBuilder qb2 = new SQLiteQueryBuilder();
			qb2.appendWhere(NoticesTable.NOTICE_COLUMN_ID + "=");
			qb2.appendWhereEscapeString(uri.getLastPathSegment());
			qb2.setTables(NoticesTable.TABLENAME);
			cursor = qb2.query(db, projection, selection, selectionArgs, null,
					null, sortOrder);
			break;
			/*******************
			 * 新朋友备份表
			 *********************/
		case NET_PHONE_NEWFRIEND_LIST:
			cursor = db.query(NewFriendTable.TABLENAME, projection, selection,
					selectionArgs, null, null, sortOrder);
			break;
		case GET_UNREAD_NEW_FRIEND:
			// Returns the distinct numbers of new friends that are still flagged new and whose
			// visible flag is not 1; a number with several such rows appears once.
			String sql="select " +
					"distinct "+NewFriendTable.NEWFRIEND_COLUMN_NUMBER + 
					" from " + 
					NewFriendTable.TABLENAME+
					" where "+NewFriendTable.NEWFRIEND_COLUMN_ISNEW+" =1"+
					" and "+NewFriendTable.NEWFRIEND_COLUMN_VISIBLE+" !=1";
			cursor = db.rawQuery(sql, null);
			LogUtil.d("查询unread新朋友:sql="+sql);

			break;
		case NET_PHONE_NEWFRIEND_ITEM:
			// Uses the same id-plus-selection pattern as the notice item route, on the new-friend
			// table.
			SQLiteQueryBuilder qb3 = new SQLiteQueryBuilder();
			qb3.appendWhere(NewFriendTable.NEWFRIEND_COLUMN_ID + "=");
			qb3.appendWhereEscapeString(uri.getLastPathSegment());
			qb3.setTables(NewFriendTable.TABLENAME);
			cursor = qb3.query(db, projection, selection, selectionArgs, null,
					null, sortOrder);
			break;
		/**********************
		 * 好友表
		 *********************/
		case NET_PHONE_NUBEFRIEND:
			// Returns full rows of the contact table, filtered only by the caller; projection and
			// sortOrder are ignored.
			cursor = db.query("t_nubefriend", null, selection,
					selectionArgs, null, null, null);
			break;
		case NET_PHONE_ACTIVITY_ITEM:
			cursor = db.query("t_activity", null, selection,
					selectionArgs, null, null, sortOrder);
			break;

		case QUERY_FAMILY_NUMBER:
			LogUtil.d("provider query family number");
			// A plain pass-through to t_family; QUERY_FAMILY_INFO_BY_NUBENUMBER below does the
			// same, so only the caller's selection narrows the rows.
			cursor = db.query("t_family", projection, selection, selectionArgs, null, null, sortOrder);
			break;
			
		case   QUERY_FAMILY_INFO_BY_NUBENUMBER:
			
			cursor = db.query("t_family", projection, selection,
					selectionArgs, null, null, sortOrder);
			break;
			
		case QUERY_NO_CONTACT_FAMILY_NUMBER:
			// Returns family numbers that have no friend row in trust state 0 or 1. Friend rows
			// marked deleted still count as matches here, because the subquery does not test
			// isDeleted.
			String querySqlBynubeNumber="select nubeNumber from t_family where nubeNumber not in (select nubeNumber from t_nubefriend where isMutualTrust in(0,1))";
			LogUtil.d("查询不是联系人的亲情号码sql:"+querySqlBynubeNumber);
			cursor =db.rawQuery(querySqlBynubeNumber, null);
			break;
		case QUERY_FAMILY_NUMBER_AND_NUBE_FRIEND_NAME:
			// Although written as a left join, the WHERE tests on n drop family numbers without a
			// visible, non-deleted friend. Only numbers that are friends appear, newest timePoint
			// first.
			String querySql="select f.nubeNumber as nubeNumber, n.name as name, n.nickname as nickname from t_family f left join t_nubefriend n on f.nubeNumber=n.nubeNumber where n.isMutualTrust in(0,1) and n.isDeleted=0 order by f.timePoint desc ";
			LogUtil.d("查询亲情号码sql:"+querySql);
			cursor =db.rawQuery(querySql, null);
			break;
		case NETPHONE_THREADS_GETALL:
			LogUtil.d("provider 查询会话消息");
			// Returns one row per thread with its latest notice. Subquery n2 groups notices by
			// thread: sum(isNews) is the unread count, and max() picks the latest time, so SQLite
			// fills the other bare columns from the row holding that maximum. A sendTime of 1 is
			// replaced by receivedTime before the comparison. The single-chat name and avatar come
			// from the friend matched on recipientIds, and the group name and avatar from
			// t_multi_chat_groups. Pinned threads come first, then the newest.
			String queryThreadsSql
			="select " 
							+"th.id as threadsId,"
							+"f.name,n2.nickName,n2.phoneNum,n2.nubeNumber,"
							+"th.lastTime as lastTime,"
							+"th.recipientIds,"
							+"th.type as threadType,"
							+"n2.noticesId,"
							+"n2.sender,"
							+"n2.sendTime,"
							+"n2.status,"
							+"n2.noticeType,"
							+"n2.body,"
							//多少条未读
							+"n2.isNews,"
							+"th.extendInfo,"
							//获取单聊头像
							+"f.headUrl,"
							//置顶
							+"th.top,"
							//获取群聊头像
							+"tg.headUrl as gHeadUrl,"
							//群名称
							+"tg.gName "

								+"from " +
										   "t_threads th "
							//获取会话最后一条消息
							+"left join (select " 
										+"sum(n1.isNews) as isNews,"
										+"max((case when n1.sendTime = 1 then n1.receivedTime else n1.sendTime end )) as sendTime,"
										+"n1.id as noticesId,"
										+"n1.sender,"
										+"n1.type as noticeType,"
										+"n1.status,"
										+"n1.body,"
										+"n1.threadsId,"
										+"f.name,"
										+"tu.nickName,"
										+"tu.phoneNum,"
										+"tu.nubeNumber,"
										+"f.headUrl "
										+"from t_notices n1 "
										//好友消息
										+"left join (select * from t_nubefriend where isMutualTrust in(0,1) and isDeleted=0) f "
										+"on n1.receiver=f.nubeNumber "
										//自己发出去的消息
										+"or n1.sender=f.nubeNumber "
										//群成员列表
										+"left join t_multi_chat_users tu "
										+"on n1.threadsId=tu.gid "
										+"and n1.sender=tu.nubeNumber "
										+"group by n1.threadsId"
							+") n2 "
							+"on th.id=n2.threadsId "
							+"left join t_multi_chat_groups tg on th.id = tg.gid "
							+"left join (select * from t_nubefriend where isMutualTrust in(0,1) and isDeleted=0) f on th.recipientIds = f.nubeNumber "
							
							+"order by "
							+"th.top desc,th.lastTime desc";
			cursor =db.rawQuery(queryThreadsSql, null);
			break;
		case NETPHONE_THREADS_LIST:
			LogUtil.d("provider query NETPHONE_THREADS_LIST");
			cursor = db.query(ThreadsTable.TABLENAME, projection, selection,
					selectionArgs, null, null, sortOrder);
			break;
		case NETPHONE_THREADS_ITEM:
			LogUtil.d("provider query NETPHONE_THREADS_ITEM");
			// Looks up a thread by the literal id column, with the caller's selection ANDed in.
			SQLiteQueryBuilder qb4 = new SQLiteQueryBuilder();
			qb4.appendWhere("id=");
			qb4.appendWhereEscapeString(uri.getLastPathSegment());
			qb4.setTables(ThreadsTable.TABLENAME);
			cursor = qb4.query(db, projection, selection, selectionArgs, null,
					null, sortOrder);
			break;
		case QUERY_REPLYMSG:
			LogUtil.d("provider query reply msg");
			// Passes the caller's projection, selection and order straight through to the reply
			// message table.
			cursor = db.query("t_reply_msg", projection,
					selection, selectionArgs, null, null, sortOrder);
			break;
		case	QUERY_GROUP_MEMBERS:
		{
			// Returns the members of the group in segment 1 that have not been removed, in id
			// order, each with the friend's name when the member is a visible friend.
			String gidForMembers = uri.getPathSegments().get(1);
			// sql is the variable declared in the unbraced GET_UNREAD_NEW_FRIEND case. Its scope
			// is the whole switch, so later cases assign it, and putting that case in braces would
			// stop them compiling.
			sql= "select " +
					"gm.id,gm.gid,gm.mid,gm.uid,gm.nubeNumber,gm.phoneNum,gm.nickName,gm.groupNick,gm.showName," +
					"gm.headUrl,gm.removed,nf.name,gm.gender " +
					" from t_multi_chat_users gm " +
					"left join t_nubefriend nf on gm.nubeNumber=nf.nubeNumber " +
					" and nf.isMutualTrust in(0,1) and nf.isDeleted=0 "+
					" where gm.gid=?"
					+" and  gm.removed=0 order by gm.id asc";
			LogUtil.d("provider 查询未被移出的群的全部成员:"+sql);
			cursor = db.rawQuery(sql, new String[]{gidForMembers}); 
			break;
		}
		case QUERY_GROUP_MEMBER_CNT:
		{
			String gidForCount = uri.getPathSegments().get(1);
			// count(*) has no alias, so callers read the result by column index 0.
			sql = "select count(*) from t_multi_chat_users "+
					" where gid=?"
					+" and  removed=0";
			LogUtil.d("provider 查询群成员个数:"+sql);
			cursor = db.rawQuery(sql, new String[]{gidForCount}); 
			break;
		}
		case QUERY_GROUP_MEMBER_ITEM:
		{
			// Both segments are bound as values. Unlike QUERY_GROUP_MEMBERS, removed members are
			// returned too.
			String gidForItem = uri.getPathSegments().get(1);
			String memberNube = uri.getPathSegments().get(2);
			sql = "select " +
					"gm.id,gm.gid,gm.mid,gm.uid,gm.nubeNumber,gm.phoneNum,gm.nickName,gm.groupNick,gm.showName," +
					"gm.headUrl,gm.removed,nf.name,gm.gender " +
					" from t_multi_chat_users gm " +
					"left join t_nubefriend nf on gm.nubeNumber=nf.nubeNumber " +
					" and nf.isMutualTrust in(0,1) and nf.isDeleted=0 "+
					" where gm.gid=?"
					+" and  gm.nubeNumber=?";
			LogUtil.d("provider 查询群成员:"+sql);
			cursor = db.rawQuery(sql, new String[]{gidForItem, memberNube}); 
			break;
		}
		
		case GROUP_LIST:
			cursor=db.query("t_multi_chat_groups", projection, selection, selectionArgs, null, null, sortOrder);
			break;
		case GROUP_MEMBER_LIST:
			cursor=db.query("t_multi_chat_users", projection, selection, selectionArgs, null, null, sortOrder);
			break;
		case NUMBER_CACHE_LIST:
			cursor = db.query(NumberCacheTable.TABLENAME, projection, selection,
					selectionArgs, null, null, sortOrder);
			break;
		case NUMBER_CACHE_ITEM:
			SQLiteQueryBuilder qb5 = new SQLiteQueryBuilder();
			qb5.appendWhere(NumberCacheTable.NUMBERCACHE_COLUMN_ID + "=");
			qb5.appendWhereEscapeString(uri.getLastPathSegment());
			qb5.setTables(NumberCacheTable.TABLENAME);
			cursor = qb5.query(db, projection, selection, selectionArgs, null,
					null, sortOrder);
			break;
			
		case GROUP_3_MEMBERS_NAME_BY_GID:// 查询群成员名称，最多3个
			LogUtil.d("provider 查询群聊名称");
			// Returns up to three current members of the group, with the group name repeated on
			// each row. There is no ORDER BY, so SQLite decides which three are returned.
			String gid=uri.getLastPathSegment();
			sql=" select tn.name, tm.nickName,tm.phoneNum,tg.gName,tm.nubeNumber " +
					"from t_multi_chat_users tm " +
					"left join t_nubefriend tn on tm.nubeNumber=tn.nubeNumber " +
					" and tn.isMutualTrust in(0,1) and tn.isDeleted=0 " +
					" left join t_multi_chat_groups tg on tm.gid=tg.gid " +
						"where tm.gid=? and tm.removed='0' limit 3 offset 0 ";
			cursor=db.rawQuery(sql, new String[]{gid});
			break;
			
		case QUERY_THREAD_GROUPS:
			String nubeNum = uri.getPathSegments().get(1);
			// Lists every group, whether or not the user belongs to it; where 1=1 adds no filter.
			// For each group, th.id is its thread (null when it has none) and tm.removed is the
			// user's membership flag (null when the user has no member row).
			sql= "select tg.gid,tg.gName,tg.headUrl,th.id,tm.removed " +
					" from t_multi_chat_groups tg " +
					"left join t_threads th " +
					" on tg.gid = th.recipientIds " +
					"left join t_multi_chat_users tm " +
					" on tg.gid = tm.gid and tm.nubeNumber = ?"+
					" where 1=1";
			LogUtil.d("provider 查询全部有效群聊:"+sql);
			cursor = db.rawQuery(sql, new String[]{nubeNum});
			break;
		case DEVICE_LIST:
			LogUtil.d("provider query device list");
			cursor = db.query("t_device", projection, selection, selectionArgs, null, null, sortOrder);
			break;	
		case QUERY_MY_DEVICE_NUMBER_AND_NUBE_FRIEND_NAME:
			// Returns devices with the newest relatedTime first; the caller's projection and
			// selection are ignored.
			String querysql="select td.nubeNum as nubeNum, td.headUrl as headUrl, td.nickName as nickName,td.sex as sex,td.status as status from t_device td order by td.relatedTime desc ";
			LogUtil.d("查询我的设备号码sql:"+querysql);
			cursor =db.rawQuery(querysql, null);
			break;
		case ALARM_LIST:
			cursor = db.query(AlarmTable.TABLENAME, projection, selection, selectionArgs, null, null, sortOrder);
			break;
		case QUERY_SIMPLE_LINKMAN:
			// The name falls back from name to nickname, then to number, then to nubeNumber, but
			// only for empty strings. A NULL name matches no WHEN branch, so NULL is returned.
			sql = "select nubeNumber as nubeNumber, case length(name) when 0 then (case length(nickname) when 0 " +
					"then (case length(number) when 0 then nubeNumber else number end) " +
					"else nickname end) else name end as name " +
					"from t_nubefriend "+
					" where isMutualTrust in (0,1) and isDeleted=0 and nubeNumber is not null and ltrim(rtrim(nubeNumber)) <> '' ";
			LogUtil.d("查询视频联系人名称:"+sql);
			cursor = db.rawQuery(sql,null);
			break;
		case QUERY_VIDEO_LINKMAN_BY_FULLPYM_FOR_XIN:
			// Builds the grouped list from three parts joined with UNION ALL. Part one is every
			// family member, using friend data when a visible friend matches and family data
			// otherwise, as groupType '1'. Part two adds visible friends with userType 1 who are
			// not in the family table, also as '1'. Part three is every visible friend as '2', so
			// a friend can appear in both groups. The outer sort orders only by groupType, and the
			// column names come from the first select.
			sql = "select * from ( "+
							"select * from ( "+
								"select * from ( "+
									"select ifnull(fr.contactId, tf.id) as _id, fr.name as name, ifnull(fr.nickname,tf.nickname) as nickname, " +
											"ifnull(fr.number, tf.number) as number, tf.nubeNumber as nubeNumber, fr.pym as pym, " +
											"ifnull(fr.fullPym, tf.fullPym) as fullPym, fr.isOnline as isOnline, fr.isMutualTrust as isMutualTrust,  " +
											"fr.sortKey as sortKey, ifnull(fr.headUrl,tf.headUrl) as headUrl,  " +
											"fr.extraInfo as extraInfo, ifnull(fr.userType, 2) as userType, '1' as groupType, tf.isNews as isNews, tf.sex as sex " +
											"from t_family tf " +
											"left join " +
											"(select * from t_nubefriend " +
											"where isMutualTrust in (0,1) and isDeleted=0 and nubeNumber is not null and ltrim(rtrim(nubeNumber)) <> '' ) fr " +
											"on tf.nubeNumber = fr.nubeNumber " +
											" order by fullPym asc) "+
								"union all "+
									"select * from ( "+
										"select tn.contactId as _id, tn.name as name, tn.nickname as nickname, tn.number as number, tn.nubeNumber as nubeNumber, tn.pym as pym, " +
											" lower(tn.fullPym) as fullPym, tn.isOnline as isOnline, tn.isMutualTrust as isMutualTrust, tn.sortKey as sortKey, tn.headUrl as headUrl, " +
											" tn.extraInfo as extraInfo, tn.userType as userType, '1' as groupType, '1' as isNews, tn.sex as sex "+
										"from t_nubefriend tn "+
										"where tn.userType = 1 and tn.isMutualTrust in (0,1) and tn.isDeleted=0 and tn.nubeNumber not in (select nubeNumber from t_family) " +
										" and tn.nubeNumber is not null and ltrim(rtrim(tn.nubeNumber)) <> ''  order by fullPym asc)) "+
							"union all "+
							"select * from ( "+
							"select tn.contactId as _id, tn.name as name, tn.nickname as nickname, tn.number as number, tn.nubeNumber as nubeNumber, tn.pym as pym, " +
							" lower(tn.fullPym) as fullPym, tn.isOnline as isOnline, tn.isMutualTrust as isMutualTrust, tn.sortKey as sortKey, tn.headUrl as headUrl, " +
							" tn.extraInfo as extraInf, tn.userType as userType, '2' as groupType, '1' as isNews, tn.sex as sex "+
							"from t_nubefriend tn "+
							"where tn.isMutualTrust in (0,1) and tn.isDeleted=0 and tn.nubeNumber is not null and ltrim(rtrim(tn.nubeNumber)) <> ''  order by fullPym asc)   " +
						
						") order by groupType asc";
			LogUtil.d(" 查询视频联系人"+sql);
				
			cursor = db.rawQuery(sql,null);
			break;
		case QUERY_INFO_ROR_FAMILYE_BY_NUBENUMBER:
			// Resolves a display name for one family number: the friend's name, else the nickname,
			// else the nubeNumber. When no visible friend matches, the fr columns are NULL and
			// ifnull falls back to the family nickname or nubeNumber. The segment is bound twice,
			// once for each placeholder.
			String tempNubenumber = uri.getPathSegments().get(1);
			sql = "select ifnull(case length(fr.name) when 0 then (case length(fr.nickname) when 0 then fr.nubeNumber else fr.nickname end) " +
					"else fr.name end, case length(tf.nickname) when 0 then tf.nubeNumber else tf.nickname end) as name " +
					"from t_family tf "+
					"left join "+
					"(select * from t_nubefriend "+
					"where isMutualTrust in (0,1) and isDeleted=0 and nubeNumber = ?) fr "+
					"on tf.nubeNumber = fr.nubeNumber  where tf.nubeNumber = ?";
			cursor = db.rawQuery(sql, new String[]{tempNubenumber, tempNubenumber});
			break;
		case QUERY_SOURCE_ITEM:
			// Returns non-deleted contacts in state 5 with a non-blank nubeNumber, together with
			// their sourcesId.
			sql = "select nubeNumber nubeNumber,isMutualTrust isMutualTrust,sourcesId sourcesId " +
					"from t_nubefriend tn "+
					" where tn.isMutualTrust=5 and tn.isDeleted=0 and nubeNumber is not null and ltrim(rtrim(nubeNumber)) <> '' ";
					
			LogUtil.d("查询不可见系统联系人id"+sql);
			cursor = db.rawQuery(sql,null);
			break;
		case QUERY_NUBE_FRIEND_RECORD:
			// Returns friends that also have a new-friend row in status 5. The inner join gives
			// one row per matching pair, so a number with two such rows appears twice.
			sql = "select t.nubeNumber as nubeNumber,n.id as id "+
				"from t_nubefriend t "+
				"inner join (select nubeNumber as number,id as id from t_newfriend where status=5 )n " +
				"on n.number=t.nubeNumber where t.isDeleted=0 and t.isMutualTrust in(0,1)";
			LogUtil.d("查询视频表与新朋友表具有相同nube号的记录"+sql);
			cursor = db.rawQuery(sql, null);
			break;
		case QUERY_NEW_FRIEND_RECORD:
			sql = "select id id from "+NewFriendTable.TABLENAME + 
					" where visible=1 and status=5";
					
			LogUtil.d(" 查讯新朋友不可见记录"+sql);
			cursor = db.rawQuery(sql,null);
			break;
		case QUERY_VCARD_CURSOR:
			// Returns notices of type '4', newest first. The join side depends on type:
			// CAST(n.type AS INT) below 10 matches the friend on receiver, otherwise on sender.
			// With only '4' selected, the cast gives 4, so the receiver is used. An empty name
			// falls back to the nickname, then to the nubeNumber.
			sql = "select " +
					"n.id as id, " +
					"n.title as title, " +
					"n.receivedTime as receivedTime, " +
					"n.type as type," +
					"n.isNews as isNews, " +
					"n.body as body," +
					"n.createTime as createTime, " +
					"n.sender as sender," +
					"n.receiver as receiver," +
					"case length(f.name) when 0 then (case length(f.nickname) when 0" +
							" then f.nubeNumber else f.nickname end) " +
							"else f.name end as name," +
					"n.status as status, " +
					"f.headUrl as headUrl, " +
					"n.receiverNames as receiverNames," +
					"n.msgId as msgId, " +
					"n.extInfo as extInfo, " +
					"n.failReplyId as failReplyId " +				
			"from t_notices n " +
					"left join t_nubefriend f on case when CAST(n.type AS INT) < 10 then n.receiver = f.nubeNumber else n.sender = f.nubeNumber end " +
							"and f.isDeleted = 0 and f.isMutualTrust in(0,1) " + 
			"where n.type in ('4') order by receivedTime desc";
			LogUtil.d(sql);
			cursor = db.rawQuery(sql,null);
			break;
		
		case QUERY_CONTACT_RECORD:
			// Returns the call records for one nubeNumber, ordered by callDirection descending and
			// then newest first.
			String nubeNumber = uri.getPathSegments().get(1);
			String querySql1="select contactId contactId,nubeNumber nubeNumber,name name,callDirection callDirection,time time,callType callType" +
					" from t_callrecords "+
					" where nubeNumber=?"+
					" order by callDirection desc ,time desc";
			LogUtil.d("查询联系人通话记录"+querySql1);
			cursor =db.rawQuery(querySql1, new String[]{nubeNumber});		
			break;
		case CHECK_CONTACT_RECORD:
			String nubeNumbers = uri.getPathSegments().get(1);
			// A cursor with at least one row means the number has a call record.
			String querySql2="select contactId contactId" +
					" from t_callrecords "+
					" where nubeNumber is not null and nubeNumber=?";
			LogUtil.d("查询联系人是否有通话记录"+querySql2);
			cursor =db.rawQuery(querySql2, new String[]{nubeNumbers});
			break;
		case CHECK_CONTACT_ISONLINE:
			String nube = uri.getPathSegments().get(1);
			// Reads isOnline for the nubeNumber in segment 1; deleted contacts are not excluded.
			String querySql3="select isOnline isOnline" +
					" from t_nubefriend "+
					" where isMutualTrust in(0,1) and nubeNumber is not null and nubeNumber=?";
			LogUtil.d("查询联系人是否在线"+querySql3);
			cursor =db.rawQuery(querySql3, new String[]{nube});
			break;
		case PUBLIC_NO_HISTORY:
			cursor = db.query(PublicNOHistoryTable.TABLENAME, projection, selection, selectionArgs, null, null, sortOrder);
			break;
		case PUBLIC_NO_CACHE:
			cursor = db.query(PublicNOCacheTable.TABLENAME, projection, selection, selectionArgs, null, null, sortOrder);
			break;
		case SEARCH_HIS:
			cursor = db.query("t_search_history", projection, selection, selectionArgs, null,null, sortOrder);
			break;
		default:
			break;
		}
		// Registers the cursor on the request URI, so a notifyChange on that URI or any URI
		// beneath it makes the cursor report a change.
		if(cursor!=null){
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
		}
		return cursor;
	}

	/**
	 * Returns the URI with the new row id appended. It returns null when the route is unknown,
	 * when the insert fails, or when a duplicate check skips the row. The notification is sent on
	 * the returned URI.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri _uri = null;
		long rowID = 0;
		checkProvider();
		switch (uriMatcher.match(uri)) {
			case INSERT_LINKMAN_ITEM:
			{
					LogUtil.d("provider insert friendsTable data item");
					rowID = db.insert("t_nubefriend", null, values);
		            // SQLiteDatabase.insert returns -1 on failure, so only a real row id produces
		            // a URI and a notification.
		            if (rowID > -1) {
		                _uri = ContentUris.withAppendedId(CONTENT_URI, rowID);
		                getContext().getContentResolver().notifyChange(_uri, null);
		            }
					break;
			}
			case INSERT_GALNEFEN_LINKMAN:
			{
				LogUtil.d("provider insert galnefen linkman 第三方插入nube好友");
				/*****************
				 * 先验证nube表中有没有该好友，有的话不插入
				 ******************/
				String matchSql ="select * from t_nubefriend where nubeNumber = ?"
					+" and isDeleted=0 and isMutualTrust in(0,1)";
				// Checks whether a visible friend with this nubeNumber already exists. The break
				// inside try leaves the switch while finally still closes the cursor, so nothing
				// is inserted and null is returned.
				Cursor matchCursor = null;
				try{
					matchCursor = db.rawQuery(matchSql, new String[]{values.getAsString("nubeNumber")});
					if(matchCursor!=null&&matchCursor.getCount()>0){
						LogUtil.d("第三方插入好友，发现nube表中已有该好友nubeNumber="+values.getAsString("nubeNumber"));
						break;
					}
				}catch(Exception e){
					// A failed check is only logged; the insert below still runs.
					LogUtil.e("第三方插入nube好友时， 根据号码匹配联系人 Exception", e);
				}finally{
					if(matchCursor!=null){
						matchCursor.close();
					}
				}
				// Sets the fields the caller does not choose: a new UUID contactId, not deleted,
				// offline, trust 1, userType 0, and syncStat 0 so that QUERY_NUBE_FRIENDS_LIST
				// lists the row as not yet synced. fullPym is computed from name, nickname and
				// nubeNumber. Any of these keys sent by the caller is overwritten.
				if(values!=null){
					values.put("contactId",CommonUtil.getUUID());
					values.put("isDeleted", 0);
					values.put("isOnline", 0);
					values.put("isMutualTrust", 1);
					values.put("syncStat", 0);
					values.put("userType", 0);
					String pym = CommonUtil.getPymByParams(values.getAsString("name"), values.getAsString("nickname"), values.getAsString("nubeNumber"));
					values.put("fullPym", pym);
				}
				rowID = db.insert("t_nubefriend", null, values);
				if (rowID > -1) {
					_uri = ContentUris.withAppendedId(CONTENT_URI, rowID);
					getContext().getContentResolver().notifyChange(_uri, null);
					// After a successful insert, a SYNC_START_ACTION broadcast is sent in addition
					// to the change notification.
					Intent syncIntent = new Intent(BizConstant.SYNC_START_ACTION);
					getContext().sendBroadcast(syncIntent);
				}
				break;
			}
			case NET_PHONE_NOTICE_LIST:
			{
					LogUtil.d("provider insert notices data item");
					rowID = db.insert(NoticesTable.TABLENAME, null, values);
					if (rowID > -1) {
						_uri = ContentUris.withAppendedId(ProviderConstant.NETPHONE_NOTICE_URI,
								rowID);
						getContext().getContentResolver().notifyChange(_uri, null);
					}
					break;
			}
			case NET_PHONE_NEWFRIEND_LIST:
				rowID = db.insert(NewFriendTable.TABLENAME, null, values);
				if (rowID>-1) {
					_uri = ContentUris.withAppendedId(ProviderConstant.NETPHONE_NEWFRIEND_URI,
							rowID);
					getContext().getContentResolver().notifyChange(_uri, null);
				}
				break;
			case NET_PHONE_ACTIVITY_ITEM:
				rowID = db.insert("t_activity", null, values);
				if (rowID> -1) {
					_uri = ContentUris.withAppendedId(CONTENT_URI,
							rowID);
					getContext().getContentResolver().notifyChange(_uri, null);
				}
				break;
			    
			case CALL_RECORD_LIST:
					rowID = db.insert("t_callrecords", null, values);
			          if (rowID> -1) {  
						_uri = ContentUris.withAppendedId(ProviderConstant.NETPHONE_CALLRECORDS_URI,
								rowID);
						getContext().getContentResolver().notifyChange(_uri, null);
					  } 
			          break;
			case ADD_FAMILY_NUMBER:
			{
				LogUtil.d("provider insert family number data item");
				// Segment 1 is the nubeNumber used for the duplicate check; the inserted row
				// itself is built only from values.
				String nubeNumber = uri.getPathSegments().get(1);
				String sql = "select id id from t_family tf where tf.nubeNumber =?";
				
				LogUtil.d("插入i回家号到family时，先查询此nube号是否已经是i回家号"+sql);			
				Cursor cursor = db.rawQuery(sql, new String[]{nubeNumber});
				int existing = cursor!=null ? cursor.getCount() : 0;
				if(cursor!=null){
					cursor.close();
				}
				// An existing family row for the number ends the case with nothing written and
				// null returned.
				if(existing>0){
					LogUtil.d("该nube号已经是i回家号，不再插入family表");
					break;
				}				
				rowID = db.insert("t_family", null, values);

				if (rowID> -1) {  
					_uri = ContentUris.withAppendedId(ProviderConstant.NETPHONE_FAMILY_NUMBER_URI,
							rowID);
					getContext().getContentResolver().notifyChange(_uri, null);
				}
					
				break;
			}
			case ADD_REPLYMSG:
				LogUtil.d("provider insert reply msg data item");
				rowID = db.insert("t_reply_msg", null, values);
				if (rowID > -1) {
					_uri = ContentUris.withAppendedId(ProviderConstant.NETPHONE_REPLY_MSG_URI,
							rowID);
					getContext().getContentResolver().notifyChange(_uri, null);
				}
			break;
			case NETPHONE_THREADS_LIST:
				LogUtil.d("provider insert threads data item");
				rowID = db.insert(ThreadsTable.TABLENAME, null, values);
				if (rowID > -1) {
					_uri = ContentUris.withAppendedId(ProviderConstant.NETPHONE_THREADS_URI,
					rowID);
				getContext().getContentResolver().notifyChange(_uri, null);
			}
			break;
			case DEVICE_LIST:
			{
				LogUtil.d("provider insert device data item");
				// Upserts by nubeNum. With no stored row, the values are inserted. With a stored
				// row, only a change from status 1 to 0 is written: status is set to 0 and
				// autoDetect, receiveAlerts and houseKeeping are copied from values. Any other
				// combination leaves the row untouched and returns null. In that case values must
				// hold an integer status, because it is unboxed for the comparison.
				String nubeNumberForDevice = values.getAsString("nubeNum");
				String sqlDevice = "select status from t_device where nubeNum =?";
				Cursor cursorDevice = db.rawQuery(sqlDevice, new String[]{nubeNumberForDevice});
				if(cursorDevice != null && cursorDevice.moveToFirst()){
					int status = cursorDevice.getInt(0);
					if(status == 1 && values.getAsInteger("status") == 0){
						ContentValues val = new ContentValues();
						val.put("status", 0);
						val.put("autoDetect", values.getAsInteger("autoDetect"));
						val.put("receiveAlerts", values.getAsInteger("receiveAlerts"));
						val.put("houseKeeping", values.getAsInteger("houseKeeping"));
						int count = db.update("t_device", val, "nubeNum = ? ", new String[]{nubeNumberForDevice});
						if(count > 0){
							// The id appended here is the number of updated rows, not a row id.
							_uri = ContentUris.withAppendedId(ProviderConstant.NETPHONE_DEVICE_URI, count);
									getContext().getContentResolver().notifyChange(_uri, null);
						}
					}
				}
				else {
					rowID = db.insert("t_device", null, values);
					if (rowID > -1) {
						_uri = ContentUris.withAppendedId(ProviderConstant.NETPHONE_DEVICE_URI,rowID);
						getContext().getContentResolver().notifyChange(_uri, null);
					}
				}
				cursorDevice.close();
				break;
			}
			case ALARM_LIST:
				LogUtil.d("provider insert alarm data item");
				rowID = db.insert(AlarmTable.TABLENAME, null, values);
				if (rowID > -1) {
					_uri = ContentUris.withAppendedId(ProviderConstant.NETPHONE_ALARM_URI,rowID);
					getContext().getContentResolver().notifyChange(_uri, null);
				}
			break;
			case NUMBER_CACHE_LIST:
			{
				rowID = db.insert(NumberCacheTable.TABLENAME, null, values);
				if (rowID > -1) {
				_uri = ContentUris.withAppendedId(ProviderConstant.NETPHONE_NUMBERCACHE_URI,
				rowID);
				getContext().getContentResolver().notifyChange(_uri, null);
			}
			break;
			}
			case GROUP_LIST: // 群
				rowID = db.insert("t_multi_chat_groups", null, values);
				if (rowID  > -1) {
					_uri = ContentUris.withAppendedId(ProviderConstant.NETPHONE_GROUP_URI, rowID);
					getContext().getContentResolver().notifyChange(_uri, null);
				}
			break;
			case GROUP_MEMBER_LIST: // 群成员
				rowID = db.insert("t_multi_chat_users", null, values);
				if (rowID  > -1) {
					_uri = ContentUris.withAppendedId(ProviderConstant.NETPHONE_GROUP_MEMBER_URI, rowID);
					getContext().getContentResolver().notifyChange(_uri, null);
				}
			break;
			case PUBLIC_NO_HISTORY:
				rowID = db.insert(PublicNOHistoryTable.TABLENAME, null, values);
				if (rowID > -1) {
					_uri = ContentUris.withAppendedId(ProviderConstant.NETPHONE_PUBLIC_NO_HISTORY_URI, rowID);
					getContext().getContentResolver().notifyChange(_uri, null);
				}
				break;
			case PUBLIC_NO_CACHE:
				rowID = db.insert(PublicNOCacheTable.TABLENAME, null, values);
				if (rowID > -1) {
					_uri = ContentUris.withAppendedId(ProviderConstant.NETPHONE_PUBLIC_NO_CACHE_URI, rowID);
					getContext().getContentResolver().notifyChange(_uri, null);
				}
				break;
			case SEARCH_HIS:
				rowID = db.insert("t_search_history", null, values);
				if (rowID > -1) {
					_uri = ContentUris.withAppendedId(ProviderConstant.NETPHONE_SEARCH_HIS_URI, rowID);
					getContext().getContentResolver().notifyChange(_uri, null);
				}
				break;
			default:
				
				break;
		}
		return _uri;
	}

	/**
	 * Returns the number of rows changed, or -1 when the route is unknown or runs raw SQL through
	 * execSQL, which reports no count. Only a positive count triggers the single notification at
	 * the end. It is sent to uri, which some cases replace with a table URI plus the count.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int count = -1;
		checkProvider();
		switch (uriMatcher.match(uri)) {
			case UPDATE_LINKMAN_ITEM:
			{
					LogUtil.d("provider update friendsTable data info");
					count = db.update("t_nubefriend", values,selection, selectionArgs);
					break;
			}
			case UPDATE_LINKMAN_TIME:
			{
					LogUtil.d("provider update friendsTable time info");
					count = db.update("t_nubefriend", values,selection, selectionArgs);
					break;
			}
			case UPDATE_CONTACT_SORTKEY_INFO:
			{
					LogUtil.d("provider update friendsTable sortkey info");
					count = db.update("t_nubefriend", values,selection, selectionArgs);
					break;
			}
			case UPDATE_MULT_CONTACT_SORTKEY_INFO:
			{
					LogUtil.d("provider update friendsTable mult contact sortkey info");
					// Shifts sortKey so that a contact can move from position fromId to toId.
					// Moving up from 5 to 2 adds one to keys 2, 3 and 4; moving down from 2 to 5
					// subtracts one from keys 3, 4 and 5. The moved contact's own key is not
					// touched here, and count stays -1, so no notification is sent.
					// Integer.valueOf throws NumberFormatException for a non-integer segment
					// before any SQL runs.
					String fromId = uri.getPathSegments().get(1);
					String toId = uri.getPathSegments().get(2);
					int _fromId = Integer.valueOf(fromId);
					int _toId = Integer.valueOf(toId);
					String sql = null;
					if(_fromId > _toId){//上行
							sql = "update t_nubefriend set sortkey = sortkey + 1 where sortkey >= " + toId + " And sortkey < " + fromId;
					}else{//下行
							sql = "update t_nubefriend set sortkey = sortkey - 1 where sortkey > " + fromId + " And sortkey <= " + toId;
					}
					db.execSQL(sql);
					break;
			}
			case UPDATE_AUTH_STATUS:
			{
					LogUtil.d("provider update friendsTable authStatus info");
					count = db.update("t_nubefriend", values,selection, selectionArgs);
					break;
			}
			case UPDATE_FAMILY_NUMBER:
			{
					count = db.update("t_family", values, selection, selectionArgs);
					if(count > 0){
						uri = ContentUris.withAppendedId(ProviderConstant.NETPHONE_FAMILY_NUMBER_URI, count);
					}
					break;
			}
			case UPDATE_FAMILY_2_NOTNEW:
			{
					// Sets isNews to 1 on every family row where it is 0, ignoring values and
					// selection. count is not assigned, so -1 is returned and no notification is
					// sent.
					ContentValues content = new ContentValues();
					content.put("isNews", 1);
					db.update("t_family", content, "isNews = ? ", new String[]{"0"});
					break;
			}
			case UPDATE_FAMILY_ISNEW:
			{
					count = db.update("t_family", values, selection, selectionArgs);
					if(count > 0){
						uri = ContentUris.withAppendedId(ProviderConstant.NETPHONE_FAMILY_NUMBER_URI, count);
					}
					break;
			}
			case DEVICE_LIST:
					count = db.update("t_device", values, selection, selectionArgs);
					if(count > 0){
						uri = ContentUris.withAppendedId(ProviderConstant.NETPHONE_DEVICE_URI, count);
					}
					break;
			case ALARM_LIST:
					count = db.update(AlarmTable.TABLENAME, values, selection, selectionArgs);
					if(count > 0){
						uri = ContentUris.withAppendedId(ProviderConstant.NETPHONE_ALARM_URI, count);
					}
					break;
			case GROUP_LIST: // 群
				count = db.update("t_multi_chat_groups", values,selection, selectionArgs);
				break;
			case GROUP_MEMBER_LIST: // 群成员
				count = db.update("t_multi_chat_users", values,selection, selectionArgs);
				break;
			case GROUP_MEMBER_ADD_UPDATE:
		{
				LogUtil.d("插入或更新群聊成员");
				// Inserts or updates a group member keyed by the gid and nubeNumber in values. An
				// existing row is updated by its id; otherwise the values are inserted and count
				// is set to 1 whatever insert returns. The notification then goes to the group
				// member URI instead of the request URI.
				String gid=values.getAsString("gid");
				String nubeNum=values.getAsString("nubeNumber");
				Cursor cursor  = db.rawQuery("select id from t_multi_chat_users where gid = ? and nubeNumber = ? ",new String[]{gid,nubeNum});
				if(cursor!=null && cursor.moveToFirst()){//更新
					count = db.update("t_multi_chat_users", values, "id = ? ", new String[]{cursor.getString(0)});
				}else{//插入
					db.insert("t_multi_chat_users", null, values);
					count = 1;
				}
				uri = ProviderConstant.NETPHONE_GROUP_MEMBER_URI;
				if(cursor!=null){
					cursor.close();
				}
				break;
		}
			case UPDATE_SYNC_STATUS:
			{
					LogUtil.d("provider update friendsTable sync status");
					count = db.update("t_nubefriend", values, selection, selectionArgs);
					break;
			}
			case NET_PHONE_NOTICE_ITEM:
					LogUtil.d("provider update notices data item");
					// Updates one notice by the id in the last segment. A caller selection is
					// ANDed in parentheses, and its arguments follow the id in prependArg's array.
					count = db.update(NoticesTable.TABLENAME, values,
							NoticesTable.NOTICE_COLUMN_ID + "=?"
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ')' : ""), prependArg(uri.getLastPathSegment(), selectionArgs));
					break;
			case UPDATE_NEW_NOTICES_READ:
			{
					LogUtil.d("UPDATE_NEW_NOTICES_READ");
					// Marks every unread notice of types 2, 3 and 4 as read, the same set that
					// COUNT_NEW_NOTICES sums. execSQL reports no count, so no notification
					// follows.
					String sql = "update "+NoticesTable.TABLENAME +" set "+NoticesTable.NOTICE_COLUMN_ISNEW +" = 0 where "+NoticesTable.NOTICE_COLUMN_ISNEW+" > 0 and "+NoticesTable.NOTICE_COLUMN_TYPE+" in ('2','4','3')";
					LogUtil.d("UPDATE_NEW_NOTICES_READ:"+sql);	
					db.execSQL(sql);
					break;
			}
			case NET_PHONE_NOTICE_LIST:
					LogUtil.d("provider update notices data list");
					count = db.update(NoticesTable.TABLENAME, values, selection,
							selectionArgs);
					break;
			case NET_PHONE_NEWFRIEND_LIST:
				  count = db.update(NewFriendTable.TABLENAME, values, selection,
						selectionArgs);
				 break;
			case NET_PHONE_NEWFRIEND_ITEM:
					count = db.update(NewFriendTable.TABLENAME, values,
							NewFriendTable.NEWFRIEND_COLUMN_ID + "=?"
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ')' : ""), prependArg(uri.getLastPathSegment(), selectionArgs));
					break;
		   case NET_PHONE_ACTIVITY_ITEM: 
			   count = db.update("t_activity", values, selection,
						selectionArgs); 
				 break;
		   case UPDATE_FRIEND_ITEM: 
		     // Runs in two steps. First, rows with the status and nubeNumber from segments 1 and 2
		     // are deleted, with a notification if any were removed. Then values are applied with
		     // the caller's selection, and that count decides the second notification.
		     String status=uri.getPathSegments().get(1);
		     String _nubeNumber=uri.getPathSegments().get(2);
		     if(db.delete(NewFriendTable.TABLENAME,NewFriendTable.NEWFRIEND_COLUMN_STATUS+" =? and "+NewFriendTable.NEWFRIEND_COLUMN_NUBENUMBER+ " = ?",new String[]{status,_nubeNumber})>0)
		     {
		    	 getContext().getContentResolver().notifyChange(uri, null);
		     }
		     count = db.update(NewFriendTable.TABLENAME, values, selection,
						selectionArgs); 
				 break;
		    
		   case CALL_RECORD_LIST: 
			   count = db.update("t_callrecords", values, selection,
						selectionArgs); 
				 break;
		   case CALL_RECORD_ITEM: 
			   // The call-record item route keys on nubeNumber, so every call record for that
			   // number is updated, not a single row.
			   count = db.update("t_callrecords", values, "nubeNumber=?"
						+ (!TextUtils.isEmpty(selection) ? " AND ("+ selection + ')' : ""), prependArg(uri.getLastPathSegment(), selectionArgs));
				 break;
		   case UPDATE_ONLINE_STATUS_TIME:
		   {
				LogUtil.d("provider update online status");
				count = db.update("t_nubefriend", values, selection,selectionArgs);
				break;
		   }
		   case BATCH_UPDATE_ONLINE_ITEM:
		   {
				LogUtil.d("provider batchupdate online status");
				// Marks every contact offline with no condition; count stays -1.
				String sql = "update t_nubefriend set isOnline=0";
				LogUtil.d("批量更新好友状态" + sql);
				db.execSQL(sql);
				break;
		   }
		   case DEL_NUBE_CONTACT_BY_ID:
			   count = db.update("t_nubefriend", values, selection,
						selectionArgs);
				 break;
		   case UPDATE_CONTACT_INFO:
			   count = db.update("t_nubefriend", values, selection,
						selectionArgs);
				 break;
		   case UPDATE_NUBE_FRIEND_INFO:{
				LogUtil.d("provider update headinfo and nickName");
				count = db.update("t_nubefriend", values, selection,
						selectionArgs);
				break;
		   }
		   
		   case UPDATE_LINKMAN_STATUS_ITEM:{
			    LogUtil.d("provider update friendsTable  auth status");
				count = db.update("t_nubefriend", values,selection, selectionArgs);
				break;
		   }
		   case NETPHONE_THREADS_LIST:
		   {
			   LogUtil.d("provider update threads data list");
				count = db.update(ThreadsTable.TABLENAME, values, selection,
						selectionArgs);
				break;
		   }
		   case NETPHONE_THREADS_ITEM:
		   {
			   LogUtil.d("provider update threads data item");
				count = db.update(ThreadsTable.TABLENAME, values,
						"id=?"
						+ (!TextUtils.isEmpty(selection) ? " AND ("
								+ selection + ')' : ""), prependArg(uri.getLastPathSegment(), selectionArgs));
				break;
		   }
		  case NUMBER_CACHE_LIST:
		  {
			  LogUtil.d("provider update numbercahce data list");
					count = db.update(NumberCacheTable.TABLENAME, values, selection,
							selectionArgs);
					break;
		   }
			
			case PUBLIC_NO_HISTORY:
				count = db.update(PublicNOHistoryTable.TABLENAME, values, selection,
						selectionArgs);
				break;
			case PUBLIC_NO_CACHE:
				count = db.update(PublicNOCacheTable.TABLENAME, values, selection,
						selectionArgs);
				break;
			case SEARCH_HIS:
				count = db.update("t_search_history", values, selection, selectionArgs);
				break;
			default:

				
				break;
		}
		// A single notification on uri, which some cases above have replaced, covers every case
		// that reported changed rows.
		if (count > 0)
			getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * Follows the same return rule as update: the number of rows deleted, or -1 for an unknown
	 * route or raw SQL.
	 */
	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		int count = -1;
		checkProvider();
		switch (uriMatcher.match(uri)) {
			case NET_PHONE_NOTICE_LIST:
			{
					LogUtil.d("provider delete notices data list");
					count = db.delete(NoticesTable.TABLENAME,
							where, whereArgs);
					break;
			}
			case DELETE_VCARD_MSG:
			{
					LogUtil.d("删除名片的数据:type =  4 or 40");
					// Deletes the notices that match the caller's where. A positive count notifies
					// the notice URI with the count appended here, and the request URI again at
					// the end.
					count = db.delete(NoticesTable.TABLENAME,
							where, whereArgs);
					if(count > 0){
						Uri _uri = ContentUris.withAppendedId(ProviderConstant.NETPHONE_NOTICE_URI,
								count);
						getContext().getContentResolver().notifyChange(_uri, null);
					}
					break;
			}
			case DEVICE_LIST:
			{
					LogUtil.d("DELETE device" );
					count = db.delete("t_device", where, whereArgs);
					if(count > 0){
						uri = ContentUris.withAppendedId(ProviderConstant.NETPHONE_DEVICE_URI, count);
					}
					break;
			}
			case GROUP_LIST: // 群
				count = db.delete("t_multi_chat_groups", where, whereArgs);
				break;
			case GROUP_MEMBER_LIST: // 群成员
				count = db.delete("t_multi_chat_users", where, whereArgs);
				break;
			case ALARM_LIST:
					count = db.delete(AlarmTable.TABLENAME, where, whereArgs);
					if(count > 0){
						uri = ContentUris.withAppendedId(ProviderConstant.NETPHONE_ALARM_URI, count);
					}
					break;
			case NET_PHONE_NOTICE_ITEM:
					LogUtil.d("provider delete notices data item");
					count = db.delete(NoticesTable.TABLENAME,
							NoticesTable.NOTICE_COLUMN_ID
							+ "=?"
							+ (!TextUtils.isEmpty(where) ? " AND " + "(" + where + ")" : ""),prependArg(uri.getLastPathSegment(), whereArgs));
					break;
			case DELETE_LINKMAN:
			{
					LogUtil.d("provider delete friendsTable data");
					count = db.delete("t_nubefriend", where,whereArgs);
					break;
			}
			case DELETE_LINKMAN_STATUS_ITEM:
			{
					LogUtil.d("provider delete  data");
					count = db.delete("t_nubefriend", where,whereArgs);
					break;
			}
			case DELETE_NEWFRIEND_TABLE:
			{
				LogUtil.d("provider clear t_newfriend data");
				// Empties the new-friend table with execSQL; count stays -1, so the caller gets -1
				// and no notification is sent.
				String sql=" delete from "+NewFriendTable.TABLENAME;
					db.execSQL(sql);
				break;
			}

			case NET_PHONE_NEWFRIEND_LIST:
				 count = db.delete(NewFriendTable.TABLENAME, where,
							whereArgs);
				 break;
			case NET_PHONE_NEWFRIEND_ITEM:
					count = db.delete(NewFriendTable.TABLENAME,
							NewFriendTable.NEWFRIEND_COLUMN_ID
							+ "=?"
							+ (!TextUtils.isEmpty(where) ? " AND " + "(" + where + ")" : ""),prependArg(uri.getLastPathSegment(), whereArgs));
					break;
			 case CALL_RECORD_LIST:
				    count = db.delete("t_callrecords", where,whereArgs);
					break;
			 case CALL_RECORD_ITEM:
					count = db.delete("t_callrecords",
							"nubeNumber"
							+ "=?"
							+ (!TextUtils.isEmpty(where) ? " AND " + "(" + where + ")" : ""),prependArg(uri.getLastPathSegment(), whereArgs));
					break;	
			case DELETE_FRIEND_ITEM: 
			    // Segment 1 is the nubeNumber and segment 2 the status. "-1" deletes every
			    // new-friend row for the number except those in status 5; any other value deletes
			    // only rows with that status. Both run through execSQL with bound arguments, so
			    // count stays -1 and nothing is notified.
			    String nubeNumber=uri.getPathSegments().get(1);
			    String statues=uri.getPathSegments().get(2);
			    String sql="";
			    Object[] bindArgs;
			    if("-1".equals(statues)){
					   sql="delete from t_newfriend where status <> 5 and nubeNumber = ?";
					   bindArgs=new Object[]{nubeNumber};
				   }else{
						   sql="delete from t_newfriend where status = ? and nubeNumber = ?";	
						   bindArgs=new Object[]{statues, nubeNumber};
				   }
			    db.execSQL(sql, bindArgs);
			    LogUtil.d("sql="+sql);
			    break;
			case DELETE_FAMILY_NUMBER:
			{
				LogUtil.d("DELETE_FAMILY_NUMBER");
				count = db.delete("t_family", where, whereArgs);
				if(count > 0){
					uri = ContentUris.withAppendedId(ProviderConstant.NETPHONE_FAMILY_NUMBER_URI, count);
				}
				break;
			}
			case DELETE_REPLYMSG:	
					count = db.delete("t_reply_msg",where,
										whereArgs);
				// Replaces uri with the reply URI plus the count, and the notification at the end
				// uses it.
				if (count > 0) {
					uri = ContentUris.withAppendedId(ProviderConstant.NETPHONE_REPLY_MSG_URI,
					count);
				}
			break;
			case NETPHONE_THREADS_LIST:
				LogUtil.d("provider delete threads data list");				
					count = db.delete(ThreadsTable.TABLENAME,
							where, whereArgs);
				break;
			case NETPHONE_THREADS_ITEM:
				LogUtil.d("provider delete threads data item");				
					count = db.delete(ThreadsTable.TABLENAME,
							"id"
							+ "=?"
							+ (!TextUtils.isEmpty(where) ? " AND " + "(" + where + ")" : ""),prependArg(uri.getLastPathSegment(), whereArgs));
				break;
			case NUMBER_CACHE_LIST:
			{
				  LogUtil.d("provider delete number cache data list");
					count = db.delete(NumberCacheTable.TABLENAME, where,
							whereArgs);
					break;
		   }
		   case  NUMBER_CACHE_ITEM:
		   {
			   LogUtil.d("provider delete number cache data item");
			   // Deletes one cache row by the id in the last segment, with the caller's where
			   // ANDed in and its arguments placed after the id.
			   count = db.delete(NumberCacheTable.TABLENAME,
						NumberCacheTable.NUMBERCACHE_COLUMN_ID + "=?"
								+ (!TextUtils.isEmpty(where) ? " AND ("
										+ where + ')' : ""), prependArg(uri.getLastPathSegment(), whereArgs));
				break; 
		   }
			case PUBLIC_NO_HISTORY:
				count = db.delete(PublicNOHistoryTable.TABLENAME, where, whereArgs);
				break;
			case PUBLIC_NO_CACHE:
				count = db.delete(PublicNOCacheTable.TABLENAME, where, whereArgs);
				break;
			case SEARCH_HIS:
				count = db.delete("t_search_history", where, whereArgs);
				break;
			default:

				
				break;
		}
		if (count > 0)
			getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * Runs the whole batch inside one transaction. super.applyBatch calls insert, update and
	 * delete on this provider for each operation, all on the same db. An exception from any of
	 * them skips setTransactionSuccessful, so endTransaction rolls every operation back.
	 */
	@Override
	public ContentProviderResult[] applyBatch(
			ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {
		checkProvider();
		db.beginTransaction();		
		try {			
			ContentProviderResult[] results = super.applyBatch(operations);			
			db.setTransactionSuccessful();
			return results;
		} finally {
			db.endTransaction();
			
		}		
	}
	
}
