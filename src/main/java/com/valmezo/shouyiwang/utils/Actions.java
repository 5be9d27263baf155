/*
 * Action strings for Intent broadcasts that are sent and matched across the app, covering channel
 * syncing, display changes, contact upload and download, and message updates. Each value is one
 * shared prefix followed by the constant's own name, which keeps the actions distinct, so a
 * receiver's IntentFilter must use the exact constant. PushMessageUtil sends
 * ACTION_MESSAGE_NEW_COUNT_CHANGE through LocalBroadcastManager, so its receivers must register
 * with that manager rather than with the system.
 */
package com.valmezo.shouyiwang.utils;

public class Actions {

	/**
	 * New constants should follow the same prefix-plus-name pattern so that no two actions share a
	 * value.
	 */
	public static final String ACTION_HOME_MSG_NEW_RELOAD="com.mqrj.mobile.news.ACTION_HOME_MSG_NEW_RELOAD";
//	消息详情更新自身
	public static final String ACTION_MSG_NEW_UPDATE="com.mqrj.mobile.news.ACTION_MSG_NEW_UPDATE";
	/** 
	 * 增加取消收藏后更新我的收藏
	 */
	public static final String ACTION_COMMUNITY_COMMENTARY="com.mqrj.mobile.news.ACTION_COMMUNITY_COMMENTARY";
	
	/**
	 * 当前企业会话列表数量发生变化
	 */
	public static final String ACTION_SMESSAGE_RELOAD="com.mqrj.mobile.news.ACTION_SMESSAGE_RELOAD";
	/**
	 * 当前企业的会话信息发生变化
	 */
	public static final String ACTION_SMESSAGE_CHAT_RELOAD="com.mqrj.mobile.news.ACTION_SMESSAGE_CHAT_RELOAD";
    /**
     * 消息中心增加了新的消息
     */
	public static final String ACTION_MESSAGE_NEW_COUNT_CHANGE="com.mqrj.mobile.news.ACTION_MESSAGE_NEW_COUNT_CHANGE";
	/**
	 * 分类已重新排序
	 */
	public static final String ACTION_CHANNE_RESELECTED="com.mqrj.mobile.news.ACTION_CHANNE_RESELECTED";
	/**
	 * 企业分类已重新排列
	 */
	public static final String ACTION_ENTERPRISE_CHANNEL_CHANGED="com.mqrj.mobile.news.ACTION_ENTERPRISE_CHANNEL_CHANGED";
	
	/**
	 * 新的朋友申请
	 */
	public static final String ACTION_NEW_FRIEND_RELOAD="com.mqrj.mobile.news.ACTION_NEW_FRIEND_RELOAD";
	
	/**
	 * Its value follows the shared prefix-plus-name pattern.
	 */
	public static final String ACTION_ADDRESS_BOOK_NEW="com.mqrj.mobile.news.ACTION_ADDRESS_BOOK_NEW";
	
//	系统分类同步动作
	public static final String ACTION_SYNC_SYSTEM_CHANNE="com.mqrj.mobile.news.ACTION_SYNC_SYSTEM_CHANNE";
	
	/**
	 * Distinct from ACTION_SYNC_SYSTEM_CHANNE only by its suffix, so a receiver must register for
	 * each one separately.
	 */
	public static final String ACTION_SYNC_SYSTEM_CHANNE_MUST="com.mqrj.mobile.news.ACTION_SYNC_SYSTEM_CHANNE_MUST";
	
//	无论是否变化都重新获取所有的频道信息
	public static final String ACTION_ALL_CHANNEL_RELOAD="com.mqrj.mobile.news.ACTION_ALL_CHANNEL_RELOAD";
	/**
	 * The DONE and FAILURE actions form a pair; a receiver that waits for a sync result should
	 * listen for both, so that a failure does not leave it waiting.
	 */
	public static final String ACTION_SYNC_SYSTEM_CHANNE_DONE="com.mqrj.mobile.news.ACTION_SYNC_SYSTEM_CHANNE_DONE";
	public static final String ACTION_SYNC_SYSTEM_CHANNE_FAILURE="com.mqrj.mobile.news.ACTION_SYNC_SYSTEM_CHANNE_FAILURE";

//	用户分类同步动作
	public static final String ACTION_SYNC_USER_CHANNE_DONE="com.mqrj.mobile.news.ACTION_SYNC_USER_CHANNE_DONE";
	/**
	 * The user-channel pair works like the system-channel pair above, with its own separate
	 * values.
	 */
	public static final String ACTION_SYNC_USER_CHANNE_FAILURE="com.mqrj.mobile.news.ACTION_SYNC_USER_CHANNE_FAILURE";
//标准版频道异常时重新检查时间变量
	public static final String ACTION_CHANNEL_RELOAD_CHECK_TIME="com.mqrj.mobile.news.ACTION_CHANNEL_RELOAD_CHECK_TIME";
	
	
//	开始同步系统分类
	public static final String ACTION_SYNC_CHANNEL="com.mqrj.mobile.news.ACTION_SYNC_CHANNEL";
//	展示方式变化
	public static final String ACTION_DISPLAY_MODEL_CHANGE="com.mqrj.mobile.news.ACTION_DISPLAY_MODEL_CHANGE";
	
//	新闻列表字体大小变化
	public static final String ACTION_NEWSLIST_TEXTSIZE_CHANGE="com.mqrj.mobile.news.ACTION_NEWSLIST_TEXTSIZE_CHANGE";
	
//	开始通信录上传  
	public static final String ACTION_START_UPLOAD_CONTACTS="com.mqrj.mobile.news.ACTION_START_UPLOAD_CONTACTS";
//	通讯录上传
	public static final String ACTION_UPLOAD_CONTACT_START="com.mqrj.mobile.news.ACTION_UPLOAD_CONTACT_START";
	/**
	 * The START, ERROR and END actions for contact upload are separate strings, so a listener
	 * tracking progress registers for each one.
	 */
	public static final String ACTION_UPLOAD_CONTACT_ERROR="com.mqrj.mobile.news.ACTION_UPLOAD_CONTACT_ERROR";
	/**
	 * A listener that waits for END should also handle ERROR, or a failed upload leaves it
	 * waiting.
	 */
	public static final String ACTION_UPLOAD_CONTACT_END="com.mqrj.mobile.news.ACTION_UPLOAD_CONTACT_END";
	 
//	开始下载通讯录数据
	public static final String ACTION_START_DOWNLOAD_CONTACTS="com.mqrj.mobile.news.ACTION_START_DOWNLOAD_CONTACTS";
//	开始下载通讯录数据
	public static final String ACTION_START_DOWNLOAD_CONTACTS_START="com.mqrj.mobile.news.ACTION_START_DOWNLOAD_CONTACTS_START";
//	开始下载通讯录数据
	public static final String ACTION_START_DOWNLOAD_CONTACTS_ERROR="com.mqrj.mobile.news.ACTION_START_DOWNLOAD_CONTACTS_ERROR";
//	开始下载通讯录数据完成
	public static final String ACTION_START_DOWNLOAD_CONTACTS_END="com.mqrj.mobile.news.ACTION_START_DOWNLOAD_CONTACTS_END";
}
