/*
 * Gathers the constants and helpers used to place, show and end a call. makeNormalCall runs a
 * chain of guards: debounce, network, call type, number, then video support. If they pass,
 * internalMakecall stores the call on p2pAgentMgr and marks it queued, and openCallScreen passes
 * that data as JSON to VoiceCallActivity. Other helpers post call notifications, turn disconnect
 * reasons into toasts, and send video-status and close-video requests through APIClient, parsing
 * replies with Gson. The shared static state is lastClickTime for the debounce and isCalling,
 * which setCalling also copies into the preferences.
 */
package com.valmezo.shouyiwang.communication.galnefen;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Vibrator;
import android.text.TextUtils;

import com.valmezo.netphone.preference.DaoPreference.PrefType;
import com.valmezo.shouyiwang.NetPhoneApplication;
import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.constant.CommonConstant;
import com.valmezo.shouyiwang.http.APIClient;
import com.valmezo.shouyiwang.http.BaseAsyncHttpResponseHandler;
import com.valmezo.shouyiwang.http.BaseResponse;
import com.valmezo.shouyiwang.http.ResponseUtil;
import com.valmezo.shouyiwang.http.request.VedioCloseRequest;
import com.valmezo.shouyiwang.http.request.VedioStatusRequest;
import com.valmezo.shouyiwang.utils.AndroidUtil;
import com.valmezo.shouyiwang.utils.CommonUtil;
import com.valmezo.shouyiwang.utils.LogUtil;
import com.valmezo.shouyiwang.utils.NetWorkUtil;
import com.valmezo.shouyiwang.utils.NotificationUtil;
import com.valmezo.shouyiwang.view.CommonDialog;
import com.google.gson.Gson;

/**
 * Every member is static, so callers use the class name and all state lives in the static fields.
 */
public class OutCallUtil {
	/**
	 * Action names for call events; each string is distinct, so a receiver can tell the events
	 * apart by action.
	 */
	public static final String GALNEFEN_ACTION_ON_DISCONNECT = "galnefen_action_on_disconnect";
	public static final String GALNEFEN_ACTION_ON_MAKE_CALL_BEGIN = "galnefen_android_on_make_call_begin";
	public static final String GALNEFEN_ACTION_ON_CONNECT = "galnefen_action_on_connect";
	public static final String GALNEFEN_ACTION_VEDIO_ON_FRISTIFRAME = "galnefen_action_vedio_on_fristiframe";
	public static final String GALNEFEN_ACTION_VEDIO_ON_REMOTE_CAMERA_ENABLED = "galnefen_action_vedio_on_remote_camera_enabled";
	public static final String GALNEFEN_ACTION_VEDIO_ON_REMOTE_CAMERA_STATUS = "galnefen_action_vedio_on_remote_camera_status";
	public static final String GALNEFEN_ACTION_VEDIO_ON_REMOTE_ROTATE = "galnefen_action_vedio_on_remote_rotate";
	
	public static final String GALNEFEN_ANDROID_ON_QUEUE_POS = "galnefen_android_on_queue_pos";
	public static final String GALNEFEN_ANDROID_ON_SIGNAL_STATE = "galnefen_android_on_signal_state";
	public static final String GALNEFEN_ACTION_NOTIFICATION_ON_MAKEMUTE = "galnefen_action_notification_on_makemute";
	
	/**
	 * Keys for passing the peer number, display name and call type between components.
	 */
	public static final String NUMBER = "nubeNumber";
	public static final String NAME = "name";
	/**
	 * 通话类型
	 */
	public static final String CALLTYPE = "callType";
	
	/**
	 * Base-service states run from 1 up to 4, with each step further along the connection to the
	 * agent module.
	 */
	public static final int BS_UNInit = 1; // 基础通讯模块未初始化
	public static final int BS_UnLogin = 2; // 未登录
	public static final int BS_Connect2GalnefenNet = 3; // 连接上百特服务器
	public static final int BS_Connected2Agent = 4; // 连接上经纪人模块
	
	/**
	 * Call-flow states, also numbered 1 to 4, from idle to connected.
	 */
	public static final int CS_Idle = 1; // 呼叫流程空闲
	public static final int CS_Inbounding = 2; // 主叫建立连接中
	public static final int CS_Outbounding = 3; // 被叫建立连接中
	public static final int CS_Connected = 4; // 连接成功
	
	/**
	 * The only two call types makeNormalCall accepts; any other value is rejected with an error
	 * toast before any number checks run.
	 */
	public static final int CT_SIP_AUDIO = 1; // 音频
	public static final int CT_SIP_AV = 2; // 音视频
	
	/**
	 * makeNormalCall requires the peer number to be exactly this many characters long; a 7- or
	 * 9-character number is rejected.
	 */
	public static final int LEGAL_NUBE_NUMBER = 8; // 合法云号长度
	
	/**
	 * 当前是否处于通话中
	 */
	public static boolean isCalling = false;
	public static final int presence_offline = 1; // offline
	
	/**
	 * Keys and ids describing notification buttons: accept, refuse, call back and icon are
	 * numbered 1 to 4.
	 */
	public static final String BTN_ID = "btn_id";
	public static final String BTNSTY = "btnsty";
	public static final String BTNCONTENT= "btnContent";
	public static final int BUTTON_ACCEPT = 1; // 接受
	public static final int BUTTON_REFUSE = 2; // 拒绝
	public static final int BUTTON_CALLBACK = 3; // 回呼
	public static final int BUTTON_ICO = 4; // 图标
	
	public static final int PRIORITY_DEFAULT = 1; // 优先级
	
	/**
	 * Returns true unconditionally; makeNormalCall consults it before keeping a video call as
	 * video.
	 */
	public static boolean isSupportVideoCall() {
		return true;
	}
	
	/**
	 * Returns true unconditionally; makeNormalCall consults it both for audio calls and for the
	 * fallback from video.
	 */
	public static boolean isSupportIPCall() {
		return true;
	}

	/**
	 * Action and extra key for button clicks on the call notification.
	 */
	public static final String ACTION_BUTTON = "com.notifications.intent.action.ButtonClick";
	public static final String INTENT_BUTTONID_TAG = "ButtonId";
	
	public static final String KEY_BROADCAST_INTENT_DATA = "KEY_BROADCAST_INTENT_DATA";
	
	/** 排队状态*/
	public static int CALL_STATUS_QUEUE = 100;
	/** 是否正在通话*/
	public static final String ISCALLING = "iscalling";
	
	/**
	 * openCallScreen stores the Gson-serialized call data under this extra key.
	 */
	public static final String KEY_NEWCALL = "NewCall";
	public static final String SOURCEID = "sourceId";
	
	/**
	 * Sub-keys for the caller's mobile number, nickname and icon in new-call data.
	 */
	public static String NEW_CALL_DATA_SUB_KEY_MOBILE = "caller_mobile_num";
	public static String NEW_CALL_DATA_SUB_KEY_NICKNAME = "nick_name";
	public static String NEW_CALL_DATA_SUB_KEY_ICON_URL = "icon_url";
	
	/**
	 * Disconnect reasons in the 100000 range: busy, in a meeting, driving and rejected.
	 */
	public final static int DISCONNECT_BUSY_NOW = 100000; // 繁忙中
	public final static int DISCONNECT_MEETTING_NOW = 100001; // 开会中
	public final static int DISCONNECT_DRIVER_NOW = 100002; // 驾车中
	public final static int DISCONNECT_REJECT = 100003; // 拒绝接听
	public static final String CANCEL_DOWNLOAD_BY_CALL = CommonConstant.NET_PHONE_ACCOUNT_TYPE+".action.cancel.downloading.bycall";
	
	/**
	 * Local failure codes, all negative and in the -10001 to -10009 range.
	 */
	public static final int DISCONNECTED_4_LOCAL_CONNECTING = -10002; // 本次呼叫正在建立中，请稍候
	public static final int DISCONNECTED_4_WLAN_NOK = -10001; // 未打开网络
	public static final int DISCONNECTED_4_LOGOUT = -10003; // 已签出，不允许发起呼叫
	public static final int DISCONNECTED_4_DEST_NULL = -10004; // 对端号码为空
	public static final int DISCONNECTED_4_CALL_SELF = -10005; // 呼叫端和被呼叫端是同一个号码
	public static final int DISCONNECTED_4_CALLTYPE_WRONG = -10006; // 呼叫类型非法
	public static final int DISCONNECTED_4_CALLED_WRONG = -10007; // 呼叫的号码非法
	public static final int DISCONNECTED_4_CAD_TOO_LONG = -10008; // 坐席或客户端播放语音过长
	public static final int DISCONNECTED_4_ACD_UN_PERMIT = -10009; // 对端限制码限制
	
	/**
	 * handleDisconnectedReason shows nothing for this code, as it does for reason 0.
	 */
	public static final int DISCONNECTED_4__CALLER_CANCEL = -6031;			// 客户端取消呼叫
	public static final int DISCONNECTED_4__CALLEE_BUSY_HERE = -4860;		// 对端通话中
	
	/**
	 * These two codes share a single "user info failed" toast in handleDisconnectedReason.
	 */
	public static final int DISCONNECTED_4_GET_DESUSERINFO_ERROR = -4858;	// 获取对端用户信息异常
	public static final int DISCONNECTED_4_GETUSERINFO_ERROR = -4850;	// 获取本端用户信息异常
	/**
	 * 上次点击时间
	 */
	private static long lastClickTime = 0;

	/**
	 * Returns true when fewer than intervalTime seconds have passed since the last accepted click.
	 * Example with intervalTime 3 and the last accepted click at T: a click at T+2000 ms gives
	 * timeD 2000, which is below 3000, so it returns true and lastClickTime stays at T. A click at
	 * T+3000 returns false and resets the mark. On the very first call lastClickTime is 0, so
	 * timeD is huge and the call is accepted.
	 */
	public static boolean isFastDoubleClick(int intervalTime) {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		// A timeD of zero or less (same millisecond, or the clock moved back) is treated as a
		// fresh click, not a double click.
		if (0 < timeD && timeD < intervalTime * 1000) {
			LogUtil.d("OutCallUtil 防快速点击  返回 true");
			return true;
		}
		// Updated only on accepted clicks, so the window is always measured from the last click
		// that got through.
		lastClickTime = time;
		LogUtil.d("OutCallUtil 防快速点击  返回 false");
		return false;
	}
		
	
	/**
	 * 普通呼叫
	 * 
	 * @param c
	 * @param nubeNum
	 *            号码
	 * @param type
	 *            呼叫类型
	 */
	public static boolean makeNormalCall(final Activity c, 
			final String nubeNum, int type, String nickName, String doctorId,
			String openFireAccount, String logo) {
		// Returns true only when internalMakecall ran right away; every rejection returns false.
		// The debounce runs first and records the tap, so a tap that then fails on the network
		// check still blocks another attempt for 3 seconds.
		LogUtil.d("makeNormalCall 普通呼叫 nubeNum =" + nubeNum);
		int calltype = type;
		// 防按钮被快速点击
		if (OutCallUtil.isFastDoubleClick(3)) {
			return false;
		}
		boolean isNet = NetWorkUtil.isNetworkConnected(c);
		if (!isNet) {
			// 提示网络不可用，拨号失败
			CommonUtil.showToast(c.getString(R.string.no_network_connect));
			return false;
		}
		
		String regstatus = "true";
		// 是否登录成功
		if (regstatus.equals("false")) {
			CommonUtil.showToast("正在连接服务，请稍候");
			return false;
		}

		// Any type other than audio or audio-video is refused here, before the number checks run.
		if (CT_SIP_AUDIO != calltype && CT_SIP_AV != calltype) {
			CommonUtil.showToast(AndroidUtil.getString(R.string.call_util_toast_error_type));
			return false;
		}
		// 本端云号
		String caller = NetPhoneApplication.getNubeNum();
		// 对端入参为空
		if (TextUtils.isEmpty(nubeNum)) {
			CommonUtil.showToast(AndroidUtil.getString(R.string.call_util_toast_number_empty));
			return false;
		}
		// 对端和本端是同一个号码
		if (nubeNum.equals(caller)) {
			// nubeNum is non-null at this point, because TextUtils.isEmpty returns true for null
			// and the method already returned.
			CommonUtil.showToast(AndroidUtil.getString(R.string.call_util_toast_not_self));
			return false;
		}
		// 对端入参非法
		if (nubeNum.length() != LEGAL_NUBE_NUMBER) {
			CommonUtil.showToast(AndroidUtil.getString(R.string.call_util_toast_number_noexist));
			return false;
		}
		
		// A video call is kept as video while video is supported. Otherwise it drops to audio when
		// IP calls are supported, and fails otherwise.
		if (CT_SIP_AV == calltype) // 视频呼叫
		{
			// 不支持视频呼叫服务
			if (!OutCallUtil.isSupportVideoCall()) {
				// 支持普通呼叫服务
				if (OutCallUtil.isSupportIPCall()) {
					// 直接调用IP普通呼叫接口
					calltype = CT_SIP_AUDIO;
					CommonUtil.showToast(AndroidUtil.getString(R.string.call_util_toast_A_vedio_2_audio));
				} else {
					// 不支持 视频呼叫服务，也不支持语音呼叫服务
					CommonUtil.showToast(AndroidUtil.getString(R.string.call_util_toast_nocall_featrue));
					return false;
				}
			}
		} else if (CT_SIP_AUDIO == calltype) {
			if (!OutCallUtil.isSupportIPCall()) {
				CommonUtil.showToast(AndroidUtil.getString(R.string.call_util_toast_nocall_featrue));
				return false;
			}
		}
		
		// lastType keeps the type after any video-to-audio fallback.
		final int lastType = calltype;
		// 是否使用wifi提示 0:提示 1：不提示
		final String alert = "1";
		
		// The Wi-Fi state matters only when alert is "0"; any other alert value lets a non-Wi-Fi
		// call go straight to internalMakecall.
		boolean wifi = NetWorkUtil
				.isWifiConnected(c);
		
		LogUtil.d("makeNormalCall wifi:"+wifi+"|alert:" + alert);
		
		// 是否Wifi网络
		if (!wifi) {
			// 默认提示
			if (alert.equalsIgnoreCase("0")) {
				// The call is placed only if the user picks "continue" in the dialog. The listener
				// captures lastType, so a fallback to audio is kept.
				alertDataConsumeDialog(c, new CommonDialog.BtnClickedListener() {
					
					@Override
					public void onBtnClicked() {
						LogUtil.d("非Wifi网络下，流量使用确认对话框 中，点击‘确认’");
						internalMakecall(c, nubeNum, lastType, nickName, doctorId,
								openFireAccount, logo);
					}
				}, null);
				// Returns false because the dialog is asynchronous, even though the call may still
				// start after the user confirms.
				return false;

			} 
			
		} 
		
		internalMakecall(c, nubeNum, lastType, nickName, doctorId,
				openFireAccount, logo);
		return true;
	}
	
	

	// 普通呼叫/或者由视频降级  组成
	private static void internalMakecall(Context  c ,String nubeNum, int type,  
			String nickName, String doctorId,
			String openFireAccount, String logo)
	{ 
		// Hands every call field to p2pAgentMgr; getCallData() on the next lines reads back what
		// is stored here.
		NetPhoneApplication.p2pAgentMgr.setMakeCallData(doctorId,
				nubeNum, type, nickName, openFireAccount, logo);
		// The status must be set before openCallScreen serializes the call data, so the JSON handed
		// to VoiceCallActivity carries the queue status.
		NetPhoneApplication.p2pAgentMgr.getCallData().setStatus(CALL_STATUS_QUEUE);
		openCallScreen(c);
	}

	/**
	 * 打开通话界面（VoiceCallActivity），显示p2pAgentMgr当前的呼叫数据；其状态决定界面（排队、呼出）
	 */
	public static void openCallScreen(Context c) {
		// Reads whatever call data p2pAgentMgr holds right now, so callers must set that data
		// first.
		Intent it = new Intent(c, VoiceCallActivity.class);
		Gson gson = new Gson();
		// The JSON is a snapshot: changes made to the call data after this line do not reach the
		// started activity.
		String content = gson.toJson(NetPhoneApplication.p2pAgentMgr.getCallData());
		
		it.putExtra(KEY_NEWCALL, content);
		
		// Required because c may be a plain Context rather than an Activity, and Android needs
		// NEW_TASK to start an activity from a non-Activity context.
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		c.startActivity(it);
	}
	

	/**
	 * 提示流量耗费，是否继续对话框
	 */
	public static void alertDataConsumeDialog(Activity activity,
			final CommonDialog.BtnClickedListener btnOkLister,
			final CommonDialog.BtnClickedListener btnCancleLister) {

		LogUtil.begin("show 非Wifi网络下，流量使用确认对话框");
		CommonDialog dialog = new CommonDialog(activity,
				activity.getLocalClassName(),
				301);
		dialog.setMessage(R.string.not_wifi_hint);
		// The wiring is crossed: the positive button carries the "cancel" label and runs
		// btnCancleLister, while the cancel button carries the "continue" label and runs
		// btnOkLister.
		dialog.setPositiveButton(
				new CommonDialog.BtnClickedListener() {

					@Override
					public void onBtnClicked() {
						if (btnCancleLister != null) {
							btnCancleLister.onBtnClicked();
						}
						LogUtil.d("非Wifi网络下，流量使用确认对话框 中，点击‘取消");
					}
				}, R.string.btn_cancle);

		dialog.setCancleButton(new CommonDialog.BtnClickedListener() {

			@Override
			public void onBtnClicked() {
				if (btnOkLister != null) {
					btnOkLister.onBtnClicked();
				}
				LogUtil.d("非Wifi网络下，流量使用确认对话框 中，点击‘继续");
			}
		}, R.string.galnefen_setting_set_netdlg_continue);

		// Cancelling with back routes to the same cancel listener. Either listener may be null,
		// and each one is null-checked before it is called.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				if (btnCancleLister != null) {
					btnCancleLister.onBtnClicked();
				}
				LogUtil.d("非Wifi网络下，流量使用确认对话框 中，点击‘back返回’");
			}
		});
		dialog.showDialog();
		LogUtil.end("show 非Wifi网络下，流量使用确认对话框");
	}
	
	/**
	 * 计算手机性能
	 * @param cpuCoreCnt
	 * @param cpuFreq
	 * @param totalRam
	 * @param freeRam
	 * @return
	 */
	private static float getPhonePerformanceValue(int cpuCoreCnt,
			float cpuFreq, float totalRam, float freeRam) {
		float value;
		
		// Weighted sum: for example, 4 cores × 2.0 × 0.5 = 4, plus 0.05 × 3000 total RAM = 150,
		// plus 0.45 × 1000 free RAM = 450, gives 604.
		value = cpuCoreCnt*cpuFreq*0.5F + 0.05F*totalRam + 0.45F*freeRam;
		
		return value;
	}

	/**
	 * Picks the audio or video title and posts an in-call notification that opens calss when
	 * tapped. For any other type nothing is posted. sipstate goes in the slot where the other
	 * helpers pass sourceId.
	 */
	public static void pushNotifacationForCallOn(int sourceId, int type,
			int sipstate, String name, String number, Class<?> calss,
			boolean speaker) {
		// 呼叫中
		Intent pdintent = new Intent(NetPhoneApplication.context, calss);
		String title = NetPhoneApplication.context.getString(R.string.butelconnect_call_util_notication_title_def);
		if (type == CT_SIP_AUDIO) {
			title = NetPhoneApplication.context
					.getString(R.string.butelconnect_call_util_notication_title_audio);
			// Below API level 14 the older notification builder is used; otherwise the variant
			// that also takes the speaker flag.
			if (Build.VERSION.SDK_INT < 14) {
				NotificationUtil.sendNotifacationForCall_Old(title,
						sipstate, name, number, "", sourceId, 2, pdintent);
			} else {
				NotificationUtil.sendNotifacationForCall(title, sipstate,
						name, number, "", sourceId, 2, pdintent, speaker);
			}
		}else if(type == CT_SIP_AV){
			title = NetPhoneApplication.context
					.getString(R.string.butelconnect_call_util_notication_title_vedio);
			if (Build.VERSION.SDK_INT < 14) {
				NotificationUtil.sendNotifacationForCall_Old(title,
						sipstate, name, number, "", sourceId, 2, pdintent);
			} else {
				NotificationUtil.sendNotifacationForCall(title, sipstate,
						name, number, "", sourceId, 2, pdintent, speaker);
			}
		}
	}
	
	/**
	 * 根据对端挂断原因挡板
	 * @param reason
	 */
	public static void handleDisconnectedReason(int reason)
	{
		// 留言功能被关闭
		if (60001 == reason)
		{
			// Each of 60001, 60002, 60003, 60005 and 60006 has its own message. Code 60004 has
			// none, so it falls through to the generic toast at the end.
			CommonUtil.showToast(NotificationUtil.getString(R.string.x1_disconnected_errcode_60001));
		}
		// 预约功能被关闭
		else if (60002 == reason)
		{
			CommonUtil.showToast(NotificationUtil.getString(R.string.x1_disconnected_errcode_60002));
		}
		// 图文问诊功能被关闭
		else if (60003 == reason)
		{
			CommonUtil.showToast(NotificationUtil.getString(R.string.x1_disconnected_errcode_60003));
		}
		// 来电提醒功能被关闭
		else if (60005 == reason)
		{
			CommonUtil.showToast(NotificationUtil.getString(R.string.x1_disconnected_errcode_60005));
		}
		// 二次呼叫功能被关闭
		else if (60006 == reason)
		{
			CommonUtil.showToast(NotificationUtil.getString(R.string.x1_disconnected_errcode_60006));
		}
		else if(DISCONNECTED_4_GETUSERINFO_ERROR == reason || DISCONNECTED_4_GET_DESUSERINFO_ERROR == reason)
		{
			//获取用户信息异常，请稍候再拨
			CommonUtil.showToast(NotificationUtil.getString(R.string.x1_disconnected_errcode_4850));
		}
		else if(DISCONNECTED_4__CALLEE_BUSY_HERE == reason  || -4866 == reason)
		{
			//对端繁忙
			CommonUtil.showToast(NotificationUtil.getString(R.string.x1_disconnected_errcode_4860));
		}
		else
		{
			// Every other reason except 0 and caller-cancel gets the generic toast; for example
			// -10001 shows it.
			if (reason != 0 && reason != DISCONNECTED_4__CALLER_CANCEL)
				CommonUtil.showToast("X1看家已中断");
		}
	}

	/**
	 * Posts a missed-call notification only for audio or video calls with a non-zero sourceId;
	 * otherwise it does nothing. The re_entry extra is set on the Intent that opens calss.
	 */
	public static void pushNotifacationForNoAnswer(int sourceId, int type,
			String name, String number, Class<?> calss) {
		// 呼叫结束
		// 创建点击notify后要启动的Intent
		Intent pdintent = new Intent(NetPhoneApplication.context, calss);
		pdintent.putExtra("re_entry", true);
		String title = NotificationUtil.getString(R.string.butelconnect_call_util_notication_title_missedcall); 
		String content = NotificationUtil.getString(R.string.butelconnect_call_util_notication_content_missedcall); 
		if (type == CT_SIP_AUDIO && sourceId != 0) {
			// The older builder receives the missed-call content text; the newer path passes an
			// empty string instead.
			if (Build.VERSION.SDK_INT < 14) {
				NotificationUtil.sendNotifacationForCall_Old(title, sourceId,
						name, number, content, NotificationUtil.NOTIFY_AUDIOCALL_ID, type, pdintent);
			} else {
				NotificationUtil
						.sendNotifacationForNoAnswer(
								title,
								name,
								number,
								"",
								NotificationUtil.NOTIFY_AUDIOCALL_ID,
								type, pdintent);
			}
		}else if(type == CT_SIP_AV && sourceId != 0){
			if (Build.VERSION.SDK_INT < 14) {
				NotificationUtil.sendNotifacationForCall_Old(title, sourceId,
						name, number, content, NotificationUtil.NOTIFY_AUDIOCALL_ID, type, pdintent);
			} else {
				NotificationUtil
						.sendNotifacationForNoAnswer(
								title,
								name,
								number,
								"",
								NotificationUtil.NOTIFY_AUDIOCALL_ID,
								type, pdintent);
			}
		}
	}

	/**
	 * Posts the ongoing-call notification with empty content. The audio branch checks the API
	 * level, but the video branch always calls sendNotifacationForCall.
	 */
	public static void pushNotifacation(int sourceId, int type, String name,
			String number, Class<?> calss, boolean speaker) {
		// 创建点击notify后要启动的Intent
		Intent pdintent = new Intent(NetPhoneApplication.context, calss);
		pdintent.putExtra("re_entry", true);
		String title =AndroidUtil.getString(R.string.butelconnect_call_util_notication_title_def);
		String content = "";
		if (type == CT_SIP_AUDIO) {
			title = AndroidUtil
					.getString(R.string.butelconnect_call_util_notication_title_audio);
			if (Build.VERSION.SDK_INT < 14) {
				NotificationUtil.sendNotifacationForCall_Old(title, sourceId,
						name, number, content, NotificationUtil.NOTIFY_AUDIOCALL_ID,
						0, pdintent);
			} else {
				NotificationUtil.sendNotifacationForCall(title, sourceId,
						name, number, content, NotificationUtil.NOTIFY_AUDIOCALL_ID,
						0, pdintent, speaker);
			}
		} 
		else if(type == CT_SIP_AV){
			title = AndroidUtil
					.getString(R.string.butelconnect_call_util_notication_title_vedio);
			NotificationUtil.sendNotifacationForCall(title, sourceId,
					name, number, content, NotificationUtil.NOTIFY_AUDIOCALL_ID,
					0, pdintent, speaker);
		}
	}
	
	/**
	 * 通话结束时震动
	 * @param con
	 */
	public static void vibratorWhenEndCall(Context con) {
	    // Vibrates for 200 milliseconds. This needs the app to hold the VIBRATE permission.
	    Vibrator vibrator = (Vibrator) con.getSystemService(Context.VIBRATOR_SERVICE);
	    vibrator.vibrate(200);

	}
	
	/**
	 * 确认app视频状态
	 */
	public static void confirmAppVideoStatus(final Context con, String type){
		// Reports the video status for the current call to the server. The outcome is only logged
		// or shown as a toast; nothing is returned to the caller.
		LogUtil.begin("");
		boolean isNet = NetWorkUtil.isNetworkConnected(con);
		if(isNet){
			// Reads the current call data, so it relies on p2pAgentMgr still holding the data set
			// by internalMakecall.
			String exportphone = NetPhoneApplication.p2pAgentMgr.getCallData().getOpenFireAccount();
			if(TextUtils.isEmpty(exportphone)){
				// 消息通讯账号为空,无法上报问诊状态
				CommonUtil.showToast("消息通讯号码为空,无法上报问诊状态");
			}else{
				VedioStatusRequest request = new VedioStatusRequest();
				request.setType(type);
				request.setExportphone(exportphone);
				
				APIClient.confirmAppVideoStatus(request, new BaseAsyncHttpResponseHandler(){

					@Override
					protected void onPreExecute() {
						LogUtil.d("confirmAppVideoStatus", "onPreExecute");
					}

					@Override
					public void onFinish() {
						LogUtil.d("confirmAppVideoStatus", "onFinish");
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						LogUtil.d("confirmAppVideoStatus", "onSuccess");
						BaseResponse response = null;
						// Any exception while parsing or checking the reply shows a generic error
						// toast and ends the handler before isSuccess is read.
						try {
							response = new Gson().fromJson(content, BaseResponse.class);
							ResponseUtil.checkObjResponse(response);
						} catch (Exception e) {
							CommonUtil.showToast("后台数据异常");
							return;
						}
						
			            if (response.isSuccess()) {
			            	LogUtil.d("VedioCallActivity--->confirmAppVideoStatus", "上报问诊状态成功");
			            } else {
			            	LogUtil.d("VedioCallActivity--->confirmAppVideoStatus", "上报问诊状态失败:"+response.getMsg());
			                CommonUtil.showToast(response.getMsg());
			            }
					}
					

					@Override
					public void onFailure(Throwable error, String content) {
						LogUtil.d("confirmAppVideoStatus", "onFailure");
						// con is final so the anonymous handler can use it for the failure toast.
						CommonUtil.showToast(R.string.text_request_fail, con);
						LogUtil.d("VedioCallActivity--->confirmAppVideoStatus","上报问诊状态失败:"+content);			
					}					
				});
			}
								
		}
		else {
			// 请检查网络
			CommonUtil.showToast("网络异常");
		}
		LogUtil.end("");
	}
	/***
	 * 关闭视频
	 */
	 public static void  closeVideo(final Context con ,String doctorId )
	 {
		 // Same pattern as confirmAppVideoStatus: the network is checked first, then an
		 // asynchronous request is sent with only the doctorId, and the result is only logged or
		 // toasted.
		 boolean isNet = NetWorkUtil.isNetworkConnected(con);
		 if(isNet){
			 VedioCloseRequest request= new VedioCloseRequest();
			 request.setDoctorId(doctorId);
			
			 APIClient.closeVideo(request, new BaseAsyncHttpResponseHandler(){

					@Override
					protected void onPreExecute() {
						LogUtil.d("closeVideo", "onPreExecute");
					}

					@Override
					public void onFinish() {
						LogUtil.d("closeVideo", "onFinish");
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						LogUtil.d("closeVideo", "onSuccess");
						BaseResponse response = null;
						// A parse or check failure shows a toast and returns, so the success
						// branch runs only on a parsed reply.
						try {
							response = new Gson().fromJson(content, BaseResponse.class);
							ResponseUtil.checkObjResponse(response);
						} catch (Exception e) {
							CommonUtil.showToast("后台数据异常");
							return;
						}
						
			            if (response.isSuccess()) {
			            	LogUtil.d("VoiceCallActivity--->closeVideo", "取消排队成功");
			            } else {
			            	LogUtil.d("VoiceCallActivity--->closeVideo", "取消排队失败:"+response.getMsg());
			                CommonUtil.showToast(response.getMsg());
			            }
					}
					

					@Override
					public void onFailure(Throwable error, String content) {
						LogUtil.d("closeVideo", "onFailure");
						CommonUtil.showToast(R.string.text_request_fail, con);
						LogUtil.d("VoiceCallActivity--->closeVideo","取消排队失败:"+content);			
					}					
				});
		 }else {
			// 请检查网络
			CommonUtil.showToast("网络异常");
		  }
	 }
	/**
	 * Returns the static flag, whether it was set by setCalling or assigned directly.
	 */
	public static boolean isCalling(){
		return isCalling;
	}
	
	public static void setCalling(boolean isCalling) {
		// Writes the flag to the static field and to the PHONE_CALL_RUNNING preference as "true"
		// or "false". Assigning isCalling directly updates only the field.
		OutCallUtil.isCalling = isCalling;
		// The call state the exit and the netphone log off read (doExit, SettingSetActivity, stopBackService).
		NetPhoneApplication.getPreference().setKeyValue(PrefType.PHONE_CALL_RUNNING, String.valueOf(isCalling));
	}
	/**
	 * A static float that starts at 0; the only assignment shown is this initializer.
	 */
	public static float phonePerformValue = 0;
	

}
