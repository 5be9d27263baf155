/*
 * Holds the shared names for the calling module: broadcast action strings formed by appending
 * suffixes to BizConstant.NET_PHONE_ACCOUNT_TYPE, intent extra keys, and a table keyed by device
 * model. Senders and receivers must use these exact strings, so changing any value affects both
 * sides.
 */
package com.valmezo.sip.constant;

import com.valmezo.netphone.constant.BizConstant;

import java.util.HashMap;
import java.util.Map;

public class CallManageConstant {
	/**
	 * With account type P, this resolves to P + ".action.USER_CHANGE".
	 */
	public static final String USER_CHANGE_ACTION = BizConstant.NET_PHONE_ACCOUNT_TYPE + ".action.USER_CHANGE";
	
	public static final String SN_ACTION = BizConstant.NET_PHONE_ACCOUNT_TYPE + ".action.SN";
	
	public static final String FORCE_LOGIN_SIP_ACTION = BizConstant.NET_PHONE_ACCOUNT_TYPE + ".action.FORCE_LOGIN_SIP_ACTION";
	
	public static final String SIPEVENT_ACTION_HOUSE_KEEPING = BizConstant.NET_PHONE_ACCOUNT_TYPE +".action.house_keeping";
	
	public static final String ACTION_EXIT_APP_ING = BizConstant.NET_PHONE_ACCOUNT_TYPE +".action.exit.app.ing";
	
	/**
	 * Extra key for the payload carried by these broadcasts.
	 */
	public static final String KEY_BROADCAST_INTENT_DATA = "KEY_BROADCAST_INTENT_DATA";
	
	public static final String PRESENCE_SELF_ACTION = BizConstant.NET_PHONE_ACCOUNT_TYPE + ".action.presenceself.PRESENCE";
	
	public static final String VEDIO_FORMAT_SET_ACTION = BizConstant.NET_PHONE_ACCOUNT_TYPE + ".action.vedio.format.SET_ACTION";
	
	public static final String SPEEX_QUALITY_SET_ACTION = BizConstant.NET_PHONE_ACCOUNT_TYPE + ".action.speex.quality.SET_ACTION";
	
	public static final String SET_OFFLINE_INFO = BizConstant.NET_PHONE_ACCOUNT_TYPE + ".action.set.OfflineInfo";
	public static final String SIP_REG_NOT_OK_ACTION = BizConstant.NET_PHONE_ACCOUNT_TYPE + ".action.SIP_REG_NOT_OK_ACTION";
	
	public static final String PRESENCE_ACTION = BizConstant.NET_PHONE_ACCOUNT_TYPE +".action.PRESENCE";
	
	public static final String RECEIVED_SHORT_MSG = BizConstant.NET_PHONE_ACCOUNT_TYPE + ".action.RECEIVED_SHORT_MSG";
	
	/**
	 * The action string ends in TOEKN_INVALID, which differs from the field name. Any code
	 * matching the raw string must use that exact spelling.
	 */
	public static final String TOKEN_INVALID = BizConstant.NET_PHONE_ACCOUNT_TYPE + ".action.TOEKN_INVALID";
	
	public static final String OFFSITE_LOGIN = BizConstant.NET_PHONE_ACCOUNT_TYPE + ".action.OFFSITE_LOGIN";
	
	public static final String OFFSITE_KICK = BizConstant.NET_PHONE_ACCOUNT_TYPE + ".action.OFFSITE_KICK";
	
	public static final String CHANGE_MEDIA_AUTOADJUST_STATUS = BizConstant.NET_PHONE_ACCOUNT_TYPE +".action.change.autoajust.status";
	
	public static final String INVALID_NETWORK_ACTION = BizConstant.NET_PHONE_ACCOUNT_TYPE +".action.INVALID_NETWORK_ACTION";
	
	/**
	 * A public, mutable HashMap filled once in the static block. Keys are device model strings and
	 * the value for the one listed model is 16.
	 */
	public static final Map<String,Integer> UNSUPPORTED_PHONE_MAP = new HashMap<String, Integer>();
	static {
		UNSUPPORTED_PHONE_MAP.put("ZTE U930HD", 16);
	}
	
	public static final int CAMERA_RINGTONE_ENABLED = 16;
	
	/**
	 * These keys are public static but not final, so any code can reassign them at runtime.
	 */
	public static String NEW_CALL_DATA_KEY_URI = "remote_uri";
	public static String NEW_CALL_DATA_KEY_NAME = "nick_name";
	public static String NEW_CALL_DATA_KEY_CAD = "remote_cad";
	
	public static String NEW_CALL_DATA_SUB_KEY_MONITOR_PWD = "monitor_key";
	public static String NEW_CALL_DATA_SUB_KEY_ACCESSNUM = "accessnum";
	public static String NEW_CALL_DATA_SUB_KEY_MOBILE = "caller_mobile_num";
	/**
	 * Holds the same string as NEW_CALL_DATA_KEY_NAME.
	 */
	public static String NEW_CALL_DATA_SUB_KEY_NICKNAME = "nick_name";
}
