/*
 * Defines the integer ids that name each SDK event, every one a public static final int computed
 * from a single base value, with no methods and no state. GalnefenConnEvtJni.ButeleventNotify
 * receives one of these ids together with a data string, logs both and hands them on to
 * GalnefenConnEvtAdapter.sendNotify. The number, not the constant name, is what travels between
 * native code and Java.
 */
package com.galnefen.connectevent.sdk;

/**
 * Event ids passed to GalnefenConnEvtJni.ButeleventNotify. Each is GALNEFEN_ANDROID_CALLBACK plus an
 * offset, so GALNEFEN_ANDROID_ON_LOGIN is 10005. Declaration order does not follow numeric order (23,
 * 44, 45 and 46 sit out of place), and offset 29 is not used. Check a new offset against every
 * existing one, since ids must stay unique.
 */
public class CbEventIdDef {
	/**
	 * Every id is computed from this base as a compile-time constant, so classes compiled against
	 * these fields embed the resulting numbers. Changing the base or an offset means rebuilding
	 * them, and the ids must still match the numbers native code passes to ButeleventNotify.
	 */
	public static final int GALNEFEN_ANDROID_CALLBACK = 10000;


	// 初始化
	public static final int GALNEFEN_ANDROID_ON_INTI = GALNEFEN_ANDROID_CALLBACK + 1;
	// 反初始化
	public static final int GALNEFEN_ANDROID_ON_UNINIT = GALNEFEN_ANDROID_CALLBACK + 2;

	// 注册
	public static final int GALNEFEN_ANDROID_ON_REGISTER = GALNEFEN_ANDROID_CALLBACK + 3;
	// 反注册
	public static final int GALNEFEN_ANDROID_ON_UNREGISTER = GALNEFEN_ANDROID_CALLBACK + 4;

	// 登录
	public static final int GALNEFEN_ANDROID_ON_LOGIN = GALNEFEN_ANDROID_CALLBACK + 5;
	// 注销
	public static final int GALNEFEN_ANDROID_ON_LOGOUT = GALNEFEN_ANDROID_CALLBACK + 6;

	// 响铃
	public static final int GALNEFEN_ANDROID_ON_RING = GALNEFEN_ANDROID_CALLBACK + 7;

	// 建立连接
	public static final int GALNEFEN_ANDROID_ON_CONNECT = GALNEFEN_ANDROID_CALLBACK + 8;
	// 断开连接
	public static final int GALNEFEN_ANDROID_ON_DISCONNECT = GALNEFEN_ANDROID_CALLBACK + 9;
	// 有新的呼叫
	public static final int GALNEFEN_ANDROID_ON_NEWCALL = GALNEFEN_ANDROID_CALLBACK + 10;

	// 设置忙状态
	public static final int GALNEFEN_ANDROID_ON_SETBUSY = GALNEFEN_ANDROID_CALLBACK + 11;

	// 收到新的伪在线通知
	public static final int GALNEFEN_ANDROID_ON_NEWONLINENOTIFY = GALNEFEN_ANDROID_CALLBACK + 23;

	/**
	 * 10012. It fills offset 12, between GALNEFEN_ANDROID_ON_SETBUSY (11) and
	 * GALNEFEN_ANDROID_ON_GETAGENTSTATUS (13), even though it is declared after offset 23.
	 */
	public static final int GALNEFEN_ANDROID_ON_ACCESSNUMQUEUESIZE = GALNEFEN_ANDROID_CALLBACK + 12;

	/**
	 * 10013, the id that numerically follows GALNEFEN_ANDROID_ON_ACCESSNUMQUEUESIZE.
	 */
	public static final int GALNEFEN_ANDROID_ON_GETAGENTSTATUS = GALNEFEN_ANDROID_CALLBACK + 13;
	//系统随机排队通知
	public static final int GALNEFEN_ANDROID_ON_SYSACDQUEUE = GALNEFEN_ANDROID_CALLBACK + 14;
	//异步排队通知
	public static final int GALNEFEN_ANDROID_ON_ASYNACDQUEUE = GALNEFEN_ANDROID_CALLBACK + 15;
	//座席占用通知
	public static final int GALNEFEN_ANDROID_ON_OCCUPYINGAGENT = GALNEFEN_ANDROID_CALLBACK + 16;

	//发送消息
	public static final int GALNEFEN_ANDROID_ON_SENDMESSAGE = GALNEFEN_ANDROID_CALLBACK + 17;
	//收到新消息
	public static final int GALNEFEN_ANDROID_ON_NEWMESSAGE = GALNEFEN_ANDROID_CALLBACK + 18;
	//发送文件
	public static final int GALNEFEN_ANDROID_ON_UPLOADFILE = GALNEFEN_ANDROID_CALLBACK + 19;
	//拍照
	public static final int GALNEFEN_ANDROID_ON_TAKEPICTURE = GALNEFEN_ANDROID_CALLBACK + 20;
	//录像
	public static final int GALNEFEN_ANDROID_ON_RECORD = GALNEFEN_ANDROID_CALLBACK + 21;

	/**
	 * 46 日志上传通知
	 */
	public static final int GALNEFEN_ANDROID_ON_LOG_UPLOAD_CALL_BACK =  GALNEFEN_ANDROID_CALLBACK + 46;

	//发送伪在线
	public static final int GALNEFEN_ANDROID_ON_SENDONLINENOTIFY = GALNEFEN_ANDROID_CALLBACK + 22;

	/**
	 * 10024. Offset 23 is declared earlier, next to GALNEFEN_ANDROID_ON_SETBUSY.
	 */
	public static final int GALNEFEN_ANDROID_ON_REMOTECAMERAENABLED = GALNEFEN_ANDROID_CALLBACK + 24;
	/**
	 * 25 摄像头预览开始回调
	 */
	public static final int GALNEFEN_ANDROID_ON_STARTCAMERAPREVIEW = GALNEFEN_ANDROID_CALLBACK + 25;
	/**
	 * 10026, right after GALNEFEN_ANDROID_ON_STARTCAMERAPREVIEW (10025).
	 */
	public static final int GALNEFEN_ANDROID_ON_STOPCAMERAPREVIEW = GALNEFEN_ANDROID_CALLBACK + 26;
	/**
	 * 10027.
	 */
	public static final int GALNEFEN_ANDROID_ON_CAMERARESETNOTIFY = GALNEFEN_ANDROID_CALLBACK + 27;
	/**
	 * 10028. The next declared constant is 10030.
	 */
	public static final int GALNEFEN_ANDROID_ON_SENDMESSAGECOMB = GALNEFEN_ANDROID_CALLBACK + 28;

	/**
	 * 30 排队超时断开呼叫
	 */
	public static final int GALNEFEN_ANDROID_ON_AGENTDISCONNECT = GALNEFEN_ANDROID_CALLBACK + 30;
	/**
	 * 10031. The next line, 10032, is a separate id, so the two cases arrive as different events.
	 */
	public static final int GALNEFEN_ANDROID_ON_NEWPERMITUSERCALL = GALNEFEN_ANDROID_CALLBACK + 31;
	public static final int GALNEFEN_ANDROID_ON_NEWUNPERMITUSERCALL = GALNEFEN_ANDROID_CALLBACK + 32;
	/**
	 * 10033.
	 */
	public static final int GALNEFEN_ANDROID_ON_CDRNOTIFY = GALNEFEN_ANDROID_CALLBACK + 33;
	/**
	 * 10034.
	 */
	public static final int GALNEFEN_ANDROID_ON_CALLERCALLHANLERNOTIFY = GALNEFEN_ANDROID_CALLBACK + 34;

	/**
	 * 10035, declared apart from GALNEFEN_ANDROID_ON_UPLOADFILE (10019).
	 */
	public static final int GALNEFEN_ANDROID_ON_UPLOADFILEPROCESS = GALNEFEN_ANDROID_CALLBACK + 35;

	/**
	 * 10036. The group ids 10037 to 10040 follow it.
	 */
	public static final int GALNEFEN_ANDROID_ON_REMOTEROTATE = GALNEFEN_ANDROID_CALLBACK + 36;

	/**
	 * 新群组操作
	 */
	public final static int GALNEFEN_ANDROID_ON_GROUP_OPERATE_CALLBACK = GALNEFEN_ANDROID_CALLBACK + 37;

	/**
	 * 群组事件通知
	 */
	public final static int GALNEFEN_ANDROID_ON_GROUP_EVENT_NOTIFY = GALNEFEN_ANDROID_CALLBACK + 38;

	/**
	 * 群管理员发送群消息
	 */
	public final static int GALNEFEN_ANDROID_ON_GROUP_MGR_SENDMESSAGE = GALNEFEN_ANDROID_CALLBACK + 39;
	/**
	 * 新的群消息到达
	 */
	public final static int GALNEFEN_ANDROID_ON_GROUP_NEW_MESSAGE_ARRIVE = GALNEFEN_ANDROID_CALLBACK + 40;

	/**
	 * Token login reports under its own id, 10041, not under GALNEFEN_ANDROID_ON_LOGIN (10005).
	 */
	public final static int GALNEFEN_ANDROID_ON_LOGIN_WITH_TOKEN = GALNEFEN_ANDROID_CALLBACK + 41;
	/**
	 * 发送短讯
	 */
	public final static int GALNEFEN_ANDROID_ON_SEND_SHORT_MSG = GALNEFEN_ANDROID_CALLBACK + 42;
	/**
	 * 收到新短讯
	 */
	public final static int GALNEFEN_ANDROID_ON_NEW_SHORT_MSG_ARRIVE = GALNEFEN_ANDROID_CALLBACK + 43;

	/**
	 * 回调sdk调试信息
	 */
	public final static int GALNEFEN_ANDROID_ON_SDK_DEBUG_CALL_BACK = GALNEFEN_ANDROID_CALLBACK + 45;

	/**
	 * 监控通话
	 */
	public final static int GALNEFEN_ANDROID_ON_NEW_MONITORCALL = GALNEFEN_ANDROID_CALLBACK + 44;
}
