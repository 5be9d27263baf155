/*
 * Broadcast action strings and call-capability switches. Every action is the account type followed
 * by ".action." and a name, so all actions share one prefix and changing NET_PHONE_ACCOUNT_TYPE
 * changes them all. Senders and receivers must use the same constant, since a receiver registered
 * for one string gets nothing sent under another.
 */
package com.valmezo.netphone.constant;

/**
 * 业务常量：广播动作等
 */
public class BizConstant {

	/** 应用的帐号类型，也是各广播动作的前缀 */
	public static final String NET_PHONE_ACCOUNT_TYPE = "com.valmezo.shouyiwang";

	/** 开始同步 */
	public static final String SYNC_START_ACTION = NET_PHONE_ACCOUNT_TYPE + ".action.SYNC_START";
	/** 同步完成 */
	public static final String SYNC_FINISH_ACTION = NET_PHONE_ACCOUNT_TYPE + ".action.SYNC_FINISH";
	/** 通讯录数据更新 */
	public static final String NUBE_DATA_UPDATE_ACTION = NET_PHONE_ACCOUNT_TYPE + ".action.NUBE_DATA_UPDATE";
	/** 导入本地联系人 */
	public static final String IMPORT_LOCTION_DATA_ACTION = NET_PHONE_ACCOUNT_TYPE + ".action.IMPORT_LOCTION_DATA";
	/** 用户登录，重置数据 */
	public static final String LOGIN_RESET_DATA_ACTION = NET_PHONE_ACCOUNT_TYPE + ".action.LOGIN_RESET_DATA";
	/** 登录初始化 */
	public static final String LOGIN_INITIALIZE_ACTION = NET_PHONE_ACCOUNT_TYPE + ".action.LOGIN_INITIALIZE";
	/** 一键回家数据初始化 */
	public static final String ONEKEYVISIT_INIT_ACTION = NET_PHONE_ACCOUNT_TYPE + ".action.ONEKEYVISIT_INIT";
	/** 健康管家关联信息同步 */
	public static final String HOUSE_KEEPING_ACTION = NET_PHONE_ACCOUNT_TYPE + ".action.HOUSE_KEEPING";
	/** 亲情号码数据更新 */
	public static final String FAMILY_DATA_UPDATE_ACTION = NET_PHONE_ACCOUNT_TYPE + ".action.FAMILY_DATA_UPDATE";
	/** 设备解除关联 */
	public static final String DEVICE_UNRELATED_ACTION = NET_PHONE_ACCOUNT_TYPE + ".action.DEVICE_UNRELATED";
	/** 初始化消息 */
	public static final String INIT_MSG_ACTION = NET_PHONE_ACCOUNT_TYPE + ".action.INIT_MSG";
	/** 同步（下载）聊天信息 */
	public static final String DOWNLOAD_MSG_ACTION = NET_PHONE_ACCOUNT_TYPE + ".action.DOWNLOAD_MSG";
	/** 下载文件 */
	public static final String DOWNLOAD_FILE_ACTION = NET_PHONE_ACCOUNT_TYPE + ".action.DOWNLOAD_FILE";
	/** 会议邀请 */
	public static final String JMEETING_INVITE_ACTION = NET_PHONE_ACCOUNT_TYPE + ".action.JMEETING_INVITE";
	/** 令牌失效，重新登录 */
	public static final String TOKEN_INVALID_LOGIN_ACTION = NET_PHONE_ACCOUNT_TYPE + ".action.TOKEN_INVALID_LOGIN";

	/** 安装包下载：IO失败 */
	public static final String APK_DOWNLOAD_FAIL_IO = NET_PHONE_ACCOUNT_TYPE + ".action.APK_DOWNLOAD_FAIL_IO";
	/** 安装包下载：网络失败 */
	public static final String APK_DOWNLOAD_FAIL_NET = NET_PHONE_ACCOUNT_TYPE + ".action.APK_DOWNLOAD_FAIL_NET";
	/** 安装包下载成功 */
	public static final String APK_DOWNLOAD_SUCC = NET_PHONE_ACCOUNT_TYPE + ".action.APK_DOWNLOAD_SUCC";
	/** 安装包下载：存储空间不足 */
	public static final String APK_ULTRA_STORAGE_SPACE = NET_PHONE_ACCOUNT_TYPE + ".action.APK_ULTRA_STORAGE_SPACE";
	/** 来电时取消下载 */
	public static final String CANCEL_DOWNLOAD_BY_CALL = NET_PHONE_ACCOUNT_TYPE + ".action.CANCEL_DOWNLOAD_BY_CALL";

	/** 本应用支持视频呼叫 */
	public static boolean isSupportVideoCall() {
		// Fixed to true, so any caller checking for video support always takes the supported path.
		return true;
	}

	/** 本应用支持网络语音呼叫 */
	public static boolean isSupportIPCall() {
		// Fixed to true, so any caller checking for network voice support always takes the
		// supported path.
		return true;
	}
}
