/*
 * Runs an Android service that wraps a connection SDK client, with its record and group
 * sub-clients, and exposes it to other components through a binder stub. Binder calls are mostly
 * forwarded straight to the client. SDK callbacks are packed into JSON strings and posted to
 * serviceHadler, which switches on numeric event ids, updates shared call-state fields and either
 * starts call activities or sends ordered broadcasts restricted to this package. Initialization
 * starts when onStartCommand posts event 10001, which calls client.Init and retries every ten
 * seconds until it gets 0 or -2; the static hasInit records the result, and OnInit later confirms
 * or ends it. A receiver handles notification buttons and system phone-state changes, a daily
 * timer prunes log files, and a device performance score is computed once in onCreate.
 */
package com.galnefen.p2p.standard.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.galnefen.connectevent.api.CommonGalnefenConnSDKAPI_V2_2;
import com.galnefen.connectevent.api.ICommonGalnefenConnCB_V2_2;
import com.galnefen.connectevent.api.ICommonGalnefenConn_V2_2;
import com.galnefen.connectevent.api.IGroupGalnefenConnCB_V2_2;
import com.galnefen.connectevent.api.IGroupGalnefenConn_V2_2;
import com.galnefen.connectevent.api.IRecordGalnefenConnCB_V2_2;
import com.galnefen.connectevent.api.IRecordGalnefenConn_V2_2;
import com.galnefen.connectevent.base.CallingData;
import com.galnefen.connectevent.base.CommonConstant;
import com.galnefen.connectevent.utils.CallAudioPlayer;
import com.galnefen.connectevent.utils.CommonUtil;
import com.galnefen.p2p.standard.activity.IpCallActivity;
import com.galnefen.p2p.standard.activity.MijiItemsActivity;
import com.galnefen.p2p.standard.activity.VedioCallActivity;
import com.galnefen.p2p.standard.imp.myaidl.AgentManager;
import com.galnefen.p2p.standard.utils.AndroidUtil;
import com.galnefen.p2p.standard.utils.ConfUtil;
import com.galnefen.p2p.standard.utils.FileService;
import com.galnefen.p2p.standard.utils.LogUtil;
import com.galnefen.p2p.standard.utils.NotificationUtil;
import com.galnefen.p2p.standard.utils.OutCallUtilForTv;
import com.galnefen.p2p.standard.utils.ResourceUtil;
import com.galnefen.p2p.standard.utils.TransUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements all three SDK callback interfaces itself, so one instance receives common, record and
 * group events; nearly every callback turns its arguments into a string and hands it to sendMsg,
 * so the real handling runs later on the thread that owns serviceHadler.
 */
public class P2PService extends Service implements ICommonGalnefenConnCB_V2_2 ,IRecordGalnefenConnCB_V2_2,IGroupGalnefenConnCB_V2_2
{
	/**
	 * Created in onCreate, so it is null until then; every binder method, the handler and the
	 * receiver go through it.
	 */
	ICommonGalnefenConn_V2_2 client;
	/**
	 * Obtained from client with this service as the record callback.
	 */
	IRecordGalnefenConn_V2_2 clientR;
	/**
	 * Target of every group operation in ServiceImpl; asynchronous group results come back through
	 * the group callbacks below.
	 */
	IGroupGalnefenConn_V2_2 clientG;
	/**
	 * Set true only by a zero reason in OnLogin or OnLoginWithToken, and cleared by a zero
	 * OnLogout or by onDestroy.
	 */
	private boolean hasLogin = false;
	/**
	 * Delay in milliseconds before event 10001 is posted again after a failed init, so a failure
	 * retries every 10 seconds.
	 */
	private final static int INIT_TIMER = 10000;
	/**
	 * The three values below are the only states stored in hasInit; checkInit reports true only
	 * for INIT_OK, so a caller sees false while init is still in progress.
	 */
	private final static int INIT_OK = 0;
	private final static int INIT_ING = 1;
	private final static int INIT_NOK = 2;
	/**
	 * Every occurrence is stripped from numbers passed to MakeCall; for example "010-1234-567" is
	 * dialled as "0101234567".
	 */
	private final static String PHONE_SPLITE = "-";
	/**
	 * After dash removal, a number equal to this constant opens MijiItemsActivity through event
	 * 10200 instead of placing a call.
	 */
	private final static String MIJI_NUMBER = "00000000";
	/**
	 * Static, so the value outlives one service instance; onStartCommand reads it to decide
	 * whether to post 10001, and onDestroy puts it back to INIT_NOK after Uninit.
	 */
	private static int hasInit = INIT_NOK;
	/**
	 * While true, event 10010 hangs up each new incoming call at once with
	 * Reason4AutoRefuseInComingCall and shows no UI.
	 */
	private boolean isAutoRefuseInComingCall = false;
	/**
	 * -1 stands for no reason; GetAutoRefuseIncomingCallStatus returns this value only while
	 * auto-refuse is enabled.
	 */
	private int Reason4AutoRefuseInComingCall = -1;
	/**
	 * True for calls placed or monitored from this side; events 10008, 10009, 10014 and 10033 use
	 * it to pick which broadcast or activity applies. OnNewcall and OnNewMonicall set it false.
	 */
	private boolean isCaller = false;
	/**
	 * Set true in OnConnect before 10008 is handled, and set false by MakeCall, MonitorCall,
	 * new-call callbacks and the end of event 10009.
	 */
	private boolean isCallConnect = false;
	/**
	 * Caller number of the last incoming call, saved by event 10010 and used when 10008 opens the
	 * audio call screen for a callee.
	 */
	private String onNewCallNumber;
	/**
	 * CallType of the last incoming call, saved by event 10010; event 20001 maps it to a screen
	 * type and notification button 1 passes it to AnswerCall.
	 */
	private int callTypeForNewCall;
	/**
	 * Caller number of the last incoming call, read by event 20001 when SetIncommingCallInfo
	 * reopens the incoming screen.
	 */
	public String callInNumberForNewCall = "";
	/**
	 * Destination saved by MakeCall after dash stripping; used when 10008 opens the audio screen
	 * for an outgoing call.
	 */
	private String makeCallNumber;
	/**
	 * Shared by both directions: MakeCall stores the callee nickname and event 10010 overwrites it
	 * with the caller nickname, so it always holds the most recent of the two.
	 */
	private String callNickName;//昵称
	/**
	 * Callee photo URL from the last MakeCall, passed to IpCallActivity by event 20000.
	 */
	private String callPhotoUrl;

	/**
	 * Starts true; MakeCall copies isPopOutboundUI into it and a successful MonitorCall sets it
	 * false. For outgoing calls it chooses between app-facing broadcasts and the SDK-facing path
	 * in 10008, 10009, 10014 and 10033.
	 */
	private boolean isPopSelfUi = true;
	/**
	 * Static and set in onCreate; the static sendBroadcase depends on it, so no broadcast can be
	 * sent before the service has been created.
	 */
	public static Context context;
	private static Intent selfService = new Intent("galnefen.p2p.service");
	/**
	 * Prefix for every broadcast action this service sends, for example packageName +
	 * ".android.eventcb_galnefen_android_on_login".
	 */
	static String  packageName ;
	/**
	 * Latest CDR string stored by event 10033; several branches of event 10009 rebroadcast it as a
	 * CDR notify right after the disconnect broadcast.
	 */
	private String tmpCdrMsg = "";
	
	private static Typeface mTvTypeFace = null;
	/**
	 * Set by SetIncommingCallInfo and cleared at the end of each 10009; with incoming UI mode "1"
	 * it decides whether disconnect and CDR events go to the app's own activity or to the
	 * SDK-facing actions.
	 */
	private boolean isSetImcomingParam = false;
	/**
	 * Only reasons in the range -10009 to -10001 are stored, by event 10009; event 10033 reads it
	 * to route the CDR and then resets it to 0 for the next call.
	 */
	private int tempReason = 0; // 保存挂断原因，供cdr处理使用

	/**
	 * The five fields below are filled from the extras of each notification button click and
	 * reused by the button handlers in mReceiver.
	 */
	String notificationNameString;
	String notificationNumberString;
	int notificationType;
	String notificationBtnstyString;
	int notificationSourceId;
	/**
	 * Kept so onDestroy can cancel the daily log-cleaning timer; null once cancelled.
	 */
	private Timer mClearLogTimer;

	@Override
	public void onCreate()
	{
		super.onCreate();

		// Set before anything else because asyncInit appends LOG_ROOT to the SDK's storage path.
		CommonConstant.LOG_ROOT = getPackageName();
		LogUtil.d("----onCreate");
		// The client is created with this service as the common callback before any other setup,
		// so callbacks may arrive from here on.
		client = CommonGalnefenConnSDKAPI_V2_2.CreateCommonGalnefenConn(
				getApplicationContext(), this);
		clientR=client.getRecordConn(this);
		clientG = client.getGroupConn(this);
		// Both static fields must be set before the first broadcast, because sendBroadcase builds
		// its action and target package from them.
		context = this;
		packageName = this.getPackageName();
		// Loads the configuration that asyncInit, MakeCall and the handler read, for example
		// _deviceType, _inCommingCallUIMode and _connectedCallUIMode.
		ConfUtil.initConf(context);
        LogUtil.d("ConfUtil=" + ConfUtil._inCommingCallUIMode + " packageName=" + packageName + "sdcard=" + ConfUtil._sdCardPath + "mclass=" + ConfUtil._mClass + "mMethod=" + ConfUtil._mMethod);
        
        // The receiver listens for notification button clicks and for system call-state changes,
        // so SDK calls can be answered, muted or ended from the notification and hung up when the
        // phone rings.
        IntentFilter filter = new IntentFilter();
		filter.addAction("com.notifications.intent.action.ButtonClick");
		filter.addAction("android.intent.action.PHONE_STATE");
		filter.addAction("android.intent.action.NEW_OUTGOING_CALL");
		// On API 33 and above the receiver is registered with the not-exported flag; older
		// versions use the plain overload without it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter);
		}
		// Bound here and unbound in onDestroy; OnConnect uses the same player to stop playback and
		// reset the audio mode.
		CallAudioPlayer.getInstance().bindPlayAudioSvc(context);
		// Started at creation; the first cleanup runs immediately.
		createTimerForClearLog();
		// Fills the static phonePerformValue once per service creation.
		getPhonePerformValue();
	}

	/**
	 * Builds the SDK init JSON from configuration and calls client.Init on the calling thread,
	 * which is the handler thread for event 10001. The handler treats a result of 0 or -2 as
	 * accepted and any other value as a failure to retry.
	 */
	private int asyncInit()
	{
		int result = -1;
		// Used only when building the JSON throws; it is a fixed fallback and does not include
		// deviceModel.
		String jsonInitDefault = "{\"isTokenMgr\":0,\"sdCardPath\":\"/storage/emulated/0\","
				+ "\"deviceType\":2,\"netType\":0}";
		//初始化
		int isTokenMgr = Integer.parseInt(ConfUtil._isTokenMgr.toString().trim());
		int deviceType = Integer.parseInt(ConfUtil._deviceType.toString().trim());
    	int netType = Integer.parseInt(ConfUtil._netType.toString().trim());
		String sdCardPath = Environment.getExternalStorageDirectory().getPath() + "/";
		LogUtil.d("from conf[isTokenMgr=" + isTokenMgr + "," + "sdCardPath=" + sdCardPath +","+"netType="+netType + ","+"deviceType="+deviceType);
		
		JSONObject initJson = new JSONObject();
		String initjsongStr;
		try
		{
        	initJson.put("isTokenMgr", isTokenMgr);
        	initJson.put("deviceType", deviceType);
        	initJson.put("netType", netType);
        	initJson.put("sdCardPath", sdCardPath + CommonConstant.LOG_ROOT);
        	
			// Spaces are removed from the model name, so "Model X 2" is sent as "ModelX2".
			initJson.put("deviceModel", Build.MODEL.replace(" ", ""));
        	
        	initjsongStr = initJson.toString();
		}
		catch (Exception e)
		{
			initjsongStr = jsonInitDefault;
			LogUtil.d("initJson error" + e.toString());
		}
		
		LogUtil.d("client.Init[" + initjsongStr + "]");
		// Init is synchronous here but its final outcome also arrives later through OnInit, which
		// sets hasInit to OK or NOK.
		result = client.Init(initjsongStr);
		LogUtil.d("result=" + result);
		return result;
	}
	
	 /**
	  * Binder returned by onBind. For calls from another process its methods run on binder
	  * threads, and the fields they write, such as isCaller, isPopSelfUi and makeCallNumber, are
	  * shared with the handler. Most methods log and forward to client or clientG and return the
	  * SDK's code unchanged.
	  */
	 public class ServiceImpl extends  AgentManager.Stub
     {

		@Override
		public int SetGpsInfo(float longitude, float latitude, float high) throws RemoteException {
			// Forwarded as is; the return value is the SDK's code.
			return client.SetGpsInfo(longitude,latitude,high);
		}
		

		@Override
		public int Login(String appkey, String nubeNum, String pass,
				String nickName, String userUniqueIdentifier)
				throws RemoteException
		{
			LogUtil.d("Login[appkey=" + appkey + " ,nubeNum=" + nubeNum + " ,nickName="
					+ nickName + " ,userUniqueIdentifier=" + userUniqueIdentifier);
			
			// Only starts the login; the outcome arrives through OnLogin and is broadcast by event
			// 10005.
			return client.Login(appkey, nubeNum, pass, nickName, userUniqueIdentifier);
		}

		@Override
		public int Logout() throws RemoteException
		{
			LogUtil.d("[ Logout() ]");
			// The outcome arrives through OnLogout and is broadcast by event 10006.
			return client.Logout();
		}

		@Override
		public int HangupCall(int reason) throws RemoteException
		{
			LogUtil.d("[" + reason + "]");
			// Forwarded as is; the disconnect is reported later through OnDisconnect.
			return client.HangupCall(reason);
		}

		//监控
		@Override
		public int MonitorCall(String dstNum, int callType, String cad)
				throws RemoteException
		{
			LogUtil.d("[" + dstNum + " " + callType + " " + cad + "]");
			// Set before the SDK call so callbacks arriving during it already treat this side as
			// the caller; reset if the call is rejected.
			isCaller = true;
			int nRet = client.MonitorCall(dstNum, callType, cad);
			if (nRet != 0) {
				isCaller = false;
			}
			else{
				// On success the call is treated as not popping its own outbound UI, and
				// CallingData is flagged as a monitor call until a disconnect or new call clears
				// it.
				isPopSelfUi = false;
				CallingData.setMonitorX1(true);
				isCallConnect = false;
			}
			return nRet;
		}

		//接听监控
		@Override
		public int AnswerMonitorCall() throws RemoteException
		{
			LogUtil.d("[ AnswerMonitorCall() ]");
			// Uses answer mode 2, the same value AnswerCall(false) sends.
			return client.AnswerCall(2);
		}

		@Override
		public String GetStatus() throws RemoteException
		{
			LogUtil.d("[ GetStatus() ]");
			// The SDK status is read twice, once per field, and both values are returned as JSON
			// with the keys callStatus and connStatus.
			int callStatus 	= client.GetGalnefenConnStatus().getCurCallStatus();
			int connStatus = client.GetGalnefenConnStatus().getCurConnStatus();
			JSONObject data = new JSONObject();
			try
			{
				data.put("callStatus", callStatus);
				data.put("connStatus", connStatus);
			}
			catch(Exception e)
			{
				LogUtil.d("e=" + e.toString());
				e.printStackTrace();
			}
			LogUtil.d("[" + data.toString() + "]");
			return data.toString();
		}
		@Override
		public int SendOnlineNotify(String dstNum, String NotifyInfo) throws RemoteException
		{
			LogUtil.d("["+dstNum + " " + NotifyInfo+"]");
			// The result of the send arrives later through OnSendOnlineNotify as event 10022.
			return client.SendOnlineNotify(dstNum,NotifyInfo);
		}
		
		@Override
		public String IM_Upload(String filePath, int timeOutSec) throws RemoteException
		{
			LogUtil.d("["+filePath + " " + timeOutSec+"]");
			// Returns the SDK's string result directly; progress and completion arrive later
			// through events 10035 and 10019.
			return client.IM_Upload(filePath,timeOutSec);  
		}
		
		@Override
		public String  IM_SendMessageComb(String msgType,
				String title, String  recvs, int recvsLen ,
				String text, String filePath,int upLoadFilTimeOutSec,int durationSec,
				String extendsinfo) throws RemoteException
		{
			LogUtil.d("["+msgType  + " " + title + " " + recvs + " " + recvsLen + " " + text + " " +  filePath + " " + upLoadFilTimeOutSec + " "
					+ durationSec+"]");
			

			String s=null;
			// Receivers are split on ";", so "a;b;c" becomes three entries and a string without
			// ";" becomes one entry. recvsLen is passed through unchanged and is not recomputed
			// from the split.
			if (recvs.contains(";")) { // 有分隔符
				String[] recv = recvs.split(";");
				s=client.IM_SendMessageComb(msgType,title,recv,recvsLen,text,filePath,upLoadFilTimeOutSec,durationSec,extendsinfo);
			}
			else{
				String[] recv = { recvs };
				s=client.IM_SendMessageComb(msgType,title,recv,recvsLen,text,filePath,upLoadFilTimeOutSec,durationSec,extendsinfo);
			}
	
			return s;
		}
		@Override
		public String MixRecordFile(String filePath) throws RemoteException {
			// Returns null without calling the SDK.
			return null;
		}
		@Override
		public int SetEchoTail(int timeMs) throws RemoteException {
			LogUtil.d("["+timeMs+"]");
			// Forwarded as is; the SDK's code is returned.
			return client.SetEchoTail(timeMs);
		}

		@SuppressLint("NewApi")
		@Override
		public int MakeCall(String dstnum, int calltype, String dstnickname,
				String cad, boolean isPopOutboundUI, String calleePhotoUrl,
				String OutboundRingFileUrl) throws RemoteException {
			
			// Strips every dash before any other check, so the secret-number test and all later
			// uses see the cleaned number.
			if (dstnum.toString().contains(PHONE_SPLITE)) {
				dstnum = dstnum.replace(PHONE_SPLITE, "");
			}
			
			// This check returns 0 before any call state is touched, so isCaller and the saved
			// call details keep their previous values.
			if(MIJI_NUMBER.equals(dstnum.toString()))
			{
				sendMsg(10200, null);
				return 0;
			}
			
			// These fields are read later by the handler: 20000 uses the nickname and photo, and
			// 10008 uses makeCallNumber and isPopSelfUi.
			callNickName= dstnickname;
			callPhotoUrl= calleePhotoUrl;
			isPopSelfUi = isPopOutboundUI;
			makeCallNumber = dstnum;
			LogUtil.d("[" + dstnum + " " + calltype + " " + dstnickname + " "
					+ cad + " " + isPopOutboundUI + " " + calleePhotoUrl + " "
					+ OutboundRingFileUrl + "]");
			int err = 0;
			// Set before the device-type branch, so it stays true even when the TV path places the
			// call.
			isCaller = true;
			LogUtil.d("isPopOutboundUI:"+isPopOutboundUI);
			// Device type "4" hands the call to OutCallUtilForTv and returns 0 without touching
			// CallingData or calling client.MakeCall; the nickname overload is used only when a
			// nickname is present.
			if("4".equals(ConfUtil._deviceType.trim()))
			{
				if (TextUtils.isEmpty(dstnickname))
				{
					OutCallUtilForTv.makeNormalCall(context, dstnum, calltype);
				}
				else
				{
					OutCallUtilForTv.makeNormalCall(context, dstnum, dstnickname, calltype);
				}
				return 0;
			}
			
			// Resets the shared call status and the connected flag so events from a previous call
			// do not steer this one.
			CallingData.setStatus(0);
			isCallConnect = false;
			// With the outbound UI requested, the SDK is not called here; event 20000 opens
			// IpCallActivity with the number, type and cad, and err stays 0.
			if (isPopOutboundUI) {
				JSONObject data = new JSONObject();
				try
				{
					data.put("dstnum", dstnum);
					data.put("calltype", calltype);
					data.put("dstnickname", dstnickname);
					data.put("cad", cad);
				}
				catch(Exception e)
				{
					LogUtil.d("e=" + e.toString());
					e.printStackTrace();
				}
				LogUtil.d("data:" + data.toString());
				sendMsg(20000, data.toString());
			} else {
				// Without the UI, the SDK places the call and its return code is handed back;
				// progress arrives through OnConnect, OnDisconnect and OnMakeCallQueuePos.
				err = client.MakeCall(dstnum, calltype, dstnickname, cad);
				//异步消息
			}
			return err;
		}

		@Override
		public int AnswerCall(boolean isCloseCameraAnswer) throws RemoteException {
			LogUtil.d("["+isCloseCameraAnswer+"]");
			// Maps true to mode 1 and false to mode 2.
			return client.AnswerCall(isCloseCameraAnswer ? 1 : 2);
		}
			
		@Override
		public int TakePicture(int seqNum, int type, String filePath)
				throws RemoteException {
			// Does nothing and reports 0; no picture callback is produced here.
			return 0;
		}

		@Override
		public int EnableAutoRefuseIncomingCall(boolean isEnable,int reason)
				throws RemoteException {
			// When the SDK call status is not 1, enabling returns -1 and changes nothing, while
			// disabling clears the state and then falls through to store the given reason. When
			// the status is 1, both fields are set. For example, status 1 with (true, 5) enables
			// auto-refuse with reason 5 and returns 0.
			int result = -1;
			LogUtil.d("[" + isEnable + " " + reason + "]");
			if (client.GetGalnefenConnStatus().getCurCallStatus() != 1) {
				if (isEnable) {
					return result;
				} else {
					isAutoRefuseInComingCall = isEnable;
					Reason4AutoRefuseInComingCall = -1;
				}
			}
			isAutoRefuseInComingCall = isEnable;
			Reason4AutoRefuseInComingCall = reason;
			result = 0;
			
			return result;
		}

		@Override
		public int GetAutoRefuseIncomingCallStatus()
				throws RemoteException {
			// Returns 0 while disabled; otherwise the stored reason, which can be -1 if none was
			// set.
			int result = 0;
			if (isAutoRefuseInComingCall) {
				result = Reason4AutoRefuseInComingCall;
			}
			return result;
		}

		@Override
		public int StartRecord(int type, boolean hasSound, String filePath)
				throws RemoteException {
			// Recording is not started; the method only reports 0.
			return 0;
		}
		
		@Override
		public int StopRecord(int type) throws RemoteException {
			// Nothing is stopped; the method only reports 0.
			return 0;
		}

		@Override
		public String IM_SendMessage(String msgType, String title,
				String recvs, int recvsLen, String text, String thumUrl,int sec,String extendsinfo)
				throws RemoteException {
			
			LogUtil.d("["+msgType  + " " + title + " " + recvs + " " + recvsLen + " " + text + " " +  thumUrl+"]");
			String s=null;

				// Same receiver splitting as IM_SendMessageComb: a string with ";" becomes several
				// entries, otherwise it is a single-entry array.
				if (recvs.contains(";")) { // 有分隔符
					String[] recv = recvs.split(";");
					s=client.IM_SendMessage(msgType,title,recv,recvsLen,text,thumUrl,sec,extendsinfo);
				}
				else{
					String[] recv = { recvs };
					s=client.IM_SendMessage(msgType,title,recv,recvsLen,text,thumUrl,sec,extendsinfo);
				}

			return s;
		}

		@Override
		public int SendShortMsg(int dstNum, String msg) throws RemoteException
		{
			LogUtil.d("["+dstNum  + " " + msg+"]");
			// The destination is an int here, unlike the string numbers used elsewhere; the result
			// arrives through OnSendShortMsg as event 10042.
			return client.SendShortMsg(dstNum,msg);
		}
		
		@Override
		public int IM_CheckMsg() throws RemoteException
		{
			LogUtil.d("[ IM_CheckMsg() ]");
			// Maps onto client.CheckMsg; new messages are then delivered through OnIM_NewMsgArrive
			// as event 10018.
			return client.CheckMsg();
		}
		@Override
		public int GroupCreate(String strGroupName, String strHeadUrl,
				String strUserList) throws RemoteException
		{
			LogUtil.d("["+strGroupName+" "+strHeadUrl+" "+strUserList+"]");
			// Each group method below returns the SDK's immediate code; completion is reported
			// through OnGroupOperateCallBack as event 10037.
			return clientG.GroupCreate(strGroupName, strHeadUrl, strUserList);
		}
		@Override
		public int GroupUpdate(String strGroupID, String strGroupName,
				String strHeadUrl) throws RemoteException
		{
			LogUtil.d("["+strGroupID+" "+strGroupName+" "+strHeadUrl+"]");
			return clientG.GroupUpdate(strGroupID, strGroupName, strHeadUrl);
		}
		@Override
		public int GroupAddUsers(String strGroupID, String strUserList)
				throws RemoteException
		{
			LogUtil.d("["+strGroupID+" "+strUserList+"]");			
			return clientG.GroupAddUsers(strGroupID, strUserList);
		}
		@Override
		public int GroupDelUsers(String strGroupID, String strUserList)
				throws RemoteException
		{
			LogUtil.d("["+strGroupID+" "+strUserList+"]");			
			return clientG.GroupDelUsers(strGroupID, strUserList);
		}
		@Override
		public int GroupQuit(String strGroupID, String strNewOwnerNube)
				throws RemoteException
		{
			LogUtil.d("["+strGroupID+" "+strNewOwnerNube+"]");
			return clientG.GroupQuit(strGroupID, strNewOwnerNube);
		}
		@Override
		public int GroupDelete(String strGroupID) throws RemoteException
		{
			LogUtil.d("["+strGroupID+"]");
			return clientG.GroupDelete(strGroupID);
		}
		
		@Override
		public int GroupQueryDetail(String strGroupID) throws RemoteException
		{
			LogUtil.d("["+strGroupID+"]");
			return clientG.GroupQueryDetail(strGroupID);
		}
		@Override
		public int GroupGetAll() throws RemoteException
		{
			LogUtil.d("[GroupGetAll()]");
			return clientG.GroupGetAll();
		}
		@Override
		public boolean checkInit() throws RemoteException
		{
			LogUtil.d("checkInit begain = " + hasInit);
			// Only INIT_OK counts as initialized; INIT_ING and INIT_NOK both yield false.
			boolean bCheckInit = hasInit == INIT_OK ? true : false;
			LogUtil.d("checkInit end = " + bCheckInit);
			return bCheckInit;
		}
		@Override
		public String GroupSendMsg(String msgType, String groupId, String text,
				                             String thumUrl,int sec,String extendsinfo) throws RemoteException
		{
			LogUtil.d("["+msgType  + " " + groupId+ " " + text + " " +  thumUrl+"]");
			// Returns the SDK's string result; the send outcome is reported through OnGroupSendMsg
			// as event 10039.
			return clientG.GroupSendMsg(msgType, groupId, text, thumUrl,sec,extendsinfo);
		}
		
		@Override
		public int LoginWithToken(String appkey, String token,
				String nubeNum, String nickName, String userUniqueIdentifier)
				throws RemoteException {
			LogUtil.d("[appkey=" + appkey + " ,nubeNum=" + nubeNum + " ,nickName="
					+ nickName + " ," + "userUniqueIdentifier=" + userUniqueIdentifier);
			// The login outcome and token arrive through OnLoginWithToken and are broadcast by
			// event 10041.
			int nRet = client.LoginWithToken(appkey, token, nubeNum, nickName, userUniqueIdentifier);
			return nRet;
		}

		@Override
		public int SetIncommingCallInfo(String RingFileUrl, String callerPhotoUrl, String callerRemarkName)
				throws RemoteException {
			LogUtil.d("[" + RingFileUrl + " " + callerPhotoUrl + " " + callerRemarkName + "]");
			// The three values are handed to event 20001, which reopens IpCallActivity as an
			// incoming screen. That handler uses callInNumberForNewCall and callTypeForNewCall
			// saved by event 10010, so this is meaningful only after an incoming call has been
			// received.
			JSONObject data = new JSONObject();
			try
			{
				data.put("RingFileUrl", RingFileUrl);
				data.put("callerPhotoUrl", callerPhotoUrl);
				data.put("callerRemarkName", callerRemarkName);
			}
			catch(Exception e)
			{
				LogUtil.d("e=" + e.toString());
				e.printStackTrace();
			}
			LogUtil.d("[" + data.toString() + "]");
			// Marked before posting; events 10009 and 10033 read this flag to route disconnect and
			// CDR broadcasts for UI mode "1".
			isSetImcomingParam = true;
			sendMsg(20001, data.toString());
			return 0;
		}

		@Override
		public String GroupSendMsgComb(String msgType, String groupId,
				String text, String filePath, int upLoadFilTimeOutSec,
				int durationSec, String extendsinfo) throws RemoteException {
			LogUtil.d("["+msgType  + " " + groupId + " " + text + " " +  filePath + " " + upLoadFilTimeOutSec + " "
					+ durationSec+"]");
			
			// The send outcome arrives through OnGroupSendMsgComb as event 10047.
			return clientG.GroupSendMsgComb(msgType, groupId, text, filePath, upLoadFilTimeOutSec, durationSec, extendsinfo);
		}

		@Override
		public int releaseAgent(String accessNube, String guid)
				throws RemoteException
		{
			// Forwarded as is; the SDK's code is returned.
			return client.ReleaseAgent(accessNube, guid);
		}

		@Override
		public String occupyingAgent(String accessNum, String cad, int TimeOutSec)
				throws RemoteException
		{
			// The result of occupying an agent also arrives later through OnOccupyingAgent as
			// event 10016.
			return client.OccupyingAgent(accessNum, cad, TimeOutSec);
		}
     }
	
	
	@Override
	public IBinder onBind(Intent arg0)
	{
		LogUtil.d("----onBind");
		// A new stub is created on each bind, but every stub works on the same outer service
		// state.
		return new ServiceImpl();
	}

	@Override
	public void onRebind(Intent intent) 
	{
		super.onRebind(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{

		LogUtil.d("----onStartCommand");
		// The default start mode is kept and returned on every path.
		int result = super.onStartCommand(intent, flags, startId);
		// If CommonUtil reports a rapid repeat, the whole start is ignored, including init and the
		// foreground notification.
		if (!CommonUtil.isFastDoubleClick()) {
			// Once init is running or done, nothing else happens, so the foreground notification
			// is posted only on a start that begins from INIT_NOK.
			if (hasInit == INIT_OK || hasInit == INIT_ING) {
				return result;
			}
			if (hasInit == INIT_NOK) {
				LogUtil.d("asyncInit()---");
				// Init does not run here; it runs when the handler processes 10001.
				serviceHadler.sendEmptyMessage(10001);
			}
			// A null intent skips the foreground step, because the intent is needed to build the
			// notification's PendingIntent.
			if (intent != null) {
				Notification notification = new Notification(
						ResourceUtil.getIdByName(this, "drawable",
								"butelconnect_nube_phone_icon"),
						"CallManagerService is running",
						System.currentTimeMillis());
				PendingIntent pintent = PendingIntent
						.getService(this, 0, intent, 0);
				notification.setLatestEventInfo(this, "P2PService",
						"P2PService is running！", pintent);
				// Foreground notification id 1 keeps the service in the foreground while it is
				// running.
				startForeground(1, notification);
				LogUtil.d("设置为前台服务");
			}
		}
		return result;
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		LogUtil.d("----onUnbind");
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Pending init retries are removed first so no 10001 runs after the service has been torn
		// down.
		serviceHadler.removeMessages(10001);
		LogUtil.d("----onDestroy");
		// Uninit runs when init is in progress or done; the state fields are then reset so a later
		// start reinitializes from scratch.
		if(hasInit != INIT_NOK)
		{
			int re = client.Uninit();
			LogUtil.d("----Uninit="+re);
			
			hasInit = INIT_NOK;
			LogUtil.d("hasInit置为 INIT_NOK=" + hasInit);
			hasLogin =false;
			isAutoRefuseInComingCall = false;
			isCaller = false;
		}
		// Undoes the receiver registration, audio binding and timer from onCreate.
		unregisterReceiver(mReceiver);
		CallAudioPlayer.getInstance().unbindPlayAudioSvc(context);
		if (mClearLogTimer != null) {
			mClearLogTimer.cancel();
			mClearLogTimer = null;
		}
	}

    /**
     * Created by a field initializer, so it uses the Looper of the thread that constructs the
     * service, which is the main thread for Android services. Every event arrives here through
     * sendMsg, and msg.obj is always read as a String.
     */
    Handler serviceHadler = new Handler()
    {
         @Override
         public void handleMessage(Message msg)
         {
   			 int eventId = msg.what;
			 String Msg = (String)msg.obj;
			 // Debug events are left out of the log; sendBroadcase excludes the same action.
			 if (eventId != 10045) {
				 LogUtil.d(TransUtils.TransEventId2Str(eventId) + " [" + Msg+"]");
			 }
			 switch(eventId)
			 {
				  // Runs init synchronously. A result of 0 leaves hasInit at INIT_ING until OnInit
				  // sets it; -2 sets INIT_OK at once; any other value sets INIT_NOK and schedules
				  // another attempt in INIT_TIMER ms. For example, a result of -1 retries after 10
				  // seconds until OnInit or Uninit removes the pending message.
				  case 10001:
					  {
						  	hasInit = INIT_ING;
						  	LogUtil.d("hasInit置为=" + hasInit);
							int asyncInit = asyncInit();
							LogUtil.d("同步结果asyncInit = "+asyncInit+"{注:0同步成功其他失败,-2是已经初始化成功}");
							if (asyncInit != 0 && asyncInit != -2) {
								hasInit = INIT_NOK;
								serviceHadler.sendEmptyMessageDelayed(10001, INIT_TIMER);
							}
							else if (asyncInit == -2) {
								hasInit = INIT_OK;
							}
					  }
					  break;
				  case 10005:
				  {
					  // The login reason string from OnLogin is broadcast unchanged.
					  sendBroadcase(packageName + "." + "android.eventcb_galnefen_android_on_login", Msg);
				  }
				  break;
				  case 10006:
				  {
					  // The logout reason string from OnLogout is broadcast unchanged.
					  sendBroadcase(packageName + "." + "android.eventcb_galnefen_android_on_logout", Msg);
				  }
				  break;
				  
				  // Call connected. If _connectedCallUIMode is not "0", the app only receives the
				  // on_connect broadcast. In mode "0", a caller with its own UI gets the
				  // app-facing connect action and a caller without it gets an activity started
				  // here; a callee in incoming mode "0" or "1" gets the broadcast, and any other
				  // mode starts an activity.
				  case 10008:
				  {
					  CallingData.setConnectedtime(System.currentTimeMillis());
					  JSONObject info = null;
					  try
					  {
						  info = new JSONObject(Msg);
					  }
					  catch (JSONException e)
					  {
						  e.printStackTrace();
					  }
					  // optInt yields 0 when the key is missing, so a missing mediaFormat opens
					  // the audio screen.
					  int mediaFormat = info.optInt("mediaFormat");
					  LogUtil.d("_connectedCallUIMode:" + ConfUtil._connectedCallUIMode);
					  if (ConfUtil._connectedCallUIMode.trim().equals("0")) {
						  if (isCaller) {
							  if (isPopSelfUi) {
								  sendBroadcase(packageName + "."
										  + "app_galnefen_android_on_connect_start_ipcallactivty_action", Msg);
							  } else {
								// mediaFormat 0 opens IpCallActivity with call state 2 and type
								// 101; any other value opens VedioCallActivity.
								if (mediaFormat == 0) {
									Intent intent = new Intent(context, IpCallActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.putExtra("com.galnefen.p2p.standard.ui.activity.ipcall.number", makeCallNumber);
									intent.putExtra("com.galnefen.p2p.standard.ui.activity.ipcall.name", callNickName);
									intent.putExtra("call_state_type", 2);
									intent.putExtra("com.galnefen.p2p.standard.ui.activity.ipcall.type", 101);
									context.startActivity(intent);
								} else {
									Intent intent = new Intent(context, VedioCallActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.putExtra("nickname", callNickName);
									intent.putExtra("msg", Msg);
									context.startActivity(intent);
								}
							  }
						  } else {
							  // Incoming modes "0" and "1" already have a screen showing, so the
							  // connect is sent to it by broadcast; other modes open the call
							  // screen here.
							  if (ConfUtil._inCommingCallUIMode.trim().equals("0") || ConfUtil._inCommingCallUIMode.trim().equals("1")) {
									sendBroadcase(packageName + "." + "app_galnefen_android_on_connect_start_ipcallactivty_action", Msg);
								} else {
									if (mediaFormat == 0) {
										Intent intent = new Intent(context, IpCallActivity.class);
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										// The callee side shows the number saved by event 10010,
										// not makeCallNumber.
										intent.putExtra("com.galnefen.p2p.standard.ui.activity.ipcall.number", onNewCallNumber);
										intent.putExtra("com.galnefen.p2p.standard.ui.activity.ipcall.name", callNickName);
										intent.putExtra("call_state_type", 2);
										intent.putExtra("com.galnefen.p2p.standard.ui.activity.ipcall.type", 101);
										context.startActivity(intent);
									} else {
										Intent intent = new Intent(getBaseContext(), VedioCallActivity.class);
										intent.putExtra("nickname", callNickName);
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(intent);
									}
								}
						  }
					  } else {
						  sendBroadcase(packageName + "." + "android.eventcb_galnefen_android_on_connect", Msg);
					  }
				  }
				  break;
				  // Call ended. The branches are checked in order and only the first match is
				  // used: device type "4"; reasons from -10009 to -10001; a connected call; an
				  // outgoing call; incoming modes "0" or "1"; then everything else. Both state
				  // flags are reset at the end whichever branch is taken.
				  case 10009:
				  {
					  CallingData.setMonitorX1(false);
					  
					  int nReason = 0;
					  try 
					  {
						  JSONObject data = new JSONObject(Msg);
						  // nReason stays 0 if the JSON cannot be read, which falls into the later
						  // branches.
						  nReason = data.getInt("nReason");
					  } 
					  catch (JSONException e) 
					  {
						  e.printStackTrace();
					  }
					  
					  if("4".equals(ConfUtil._deviceType.trim())) 
					  {
						  sendBroadcase(packageName + "." + "android.eventcb_galnefen_android_on_disconnect", Msg);
						  // The CDR sent here is tmpCdrMsg, the last one stored by event 10033.
						  sendBroadcase(packageName + "." + "android.eventcb_galnefen_android_on_cdrnotify", tmpCdrMsg);
					  }
					  else if(nReason >= -10009 && nReason <= -10001)
					  {
						  tempReason = nReason;
						  sendBroadcase(packageName + "." + "android.eventcb_galnefen_android_on_disconnect", Msg);
					  }
					  else if(isCallConnect)
					  {
						  sendBroadcase(packageName + "." + "app_galnefen_android_on_disconnect_finish_activity_action", Msg);
					  }
					  else if (isCaller) 
					  {
						  // A caller with its own UI finishes that activity; otherwise the
						  // disconnect and the stored CDR go to the SDK-facing actions.
						  if (isPopSelfUi) 
						  {
							  sendBroadcase(packageName + "." + "app_galnefen_android_on_disconnect_finish_activity_action", Msg);
						  } 
						  else 
						  {
							  sendBroadcase(packageName + "." + "android.eventcb_galnefen_android_on_disconnect", Msg);
							  sendBroadcase(packageName + "." + "android.eventcb_galnefen_android_on_cdrnotify", tmpCdrMsg);
						  }
					  }
					  else if(isUserIncommingCallDefaultUI())
					  {
						  // Only in mode "1" without SetIncommingCallInfo are disconnect and CDR
						  // sent to the SDK-facing actions; mode "0", or mode "1" after
						  // SetIncommingCallInfo, finishes the app's own activity.
						  if((!isSetImcomingParam && !ConfUtil._inCommingCallUIMode.trim().equals("0")))
						  {
							  sendBroadcase(packageName + "." + "android.eventcb_galnefen_android_on_disconnect", Msg);
							  sendBroadcase(packageName + "." + "android.eventcb_galnefen_android_on_cdrnotify", tmpCdrMsg);
						  }
						  else
						  {
							  sendBroadcase(packageName + "." + "app_galnefen_android_on_disconnect_finish_activity_action", Msg);
						  }
					  }
					  else
					  {
						  sendBroadcase(packageName + "." + "android.eventcb_galnefen_android_on_disconnect", Msg);
						  sendBroadcase(packageName + "." + "android.eventcb_galnefen_android_on_cdrnotify", tmpCdrMsg);
					  }
					  // Cleared here so the next call starts unconnected and without incoming
					  // parameters.
					  isCallConnect = false;
					  isSetImcomingParam = false;
				  }
				  break;	
				  // New incoming call. The number, type and nickname are saved for later events
				  // 20001 and 10008 and for the notification answer button. Auto-refuse hangs up
				  // at once with the stored reason. Otherwise mode "0" opens IpCallActivity as an
				  // incoming screen, and every other mode broadcasts on_newcall.
				  case 10010:
				  {
					  CallingData.setMonitorX1(false);
					  
					  JSONObject info = null;
					  try
					  {
						  info = new JSONObject(Msg);
					  }
					  catch (JSONException e)
					  {
						  e.printStackTrace();
					  }
					  String szCallerNum = info.optString("szCallerNum");
					  String szCallerNickname = info.optString("szCallerNickname");
					  int callType = info.optInt("CallType");
					  
					  LogUtil.d("isAutoRefuseInComingCall:" + isAutoRefuseInComingCall);
					  // Saved before the auto-refuse check, so the fields are overwritten even for
					  // calls that are refused.
					  callInNumberForNewCall = szCallerNum;
					  callTypeForNewCall = callType;
					  
					  callNickName = szCallerNickname;
					  onNewCallNumber = szCallerNum;
					  if (isAutoRefuseInComingCall) {
						  client.HangupCall(Reason4AutoRefuseInComingCall);
					  } else {
						  String mode = ConfUtil._inCommingCallUIMode;
						  LogUtil.d("mode:" + mode + "----");
						  if (mode.trim().equals("0")) {// 标准的ip页面
							  LogUtil.d("start   IpCallActivity----------");
							  LogUtil.d("start   IpCallActivity  CallType----------"
									  + callType);
							  Intent intent = new Intent();
							  intent.setClass(context, IpCallActivity.class);
							  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							  intent.putExtra("call_state_type", 1);
							  intent.putExtra("com.galnefen.p2p.standard.ui.activity.ipcall.number", szCallerNum);
							  intent.putExtra("com.galnefen.p2p.standard.ui.activity.ipcall.name", callNickName);
							  intent.putExtra("com.galnefen.p2p.standard.ui.activity.ipcall.msg", Msg);
							  // Call type 2 is shown as screen type 102 and type 1 as 101; any
							  // other type adds no type extra.
							  if (callType == 2) {
							  	intent.putExtra("com.galnefen.p2p.standard.ui.activity.ipcall.type", 102);
							  } else if (callType == 1) {
							  	intent.putExtra("com.galnefen.p2p.standard.ui.activity.ipcall.type", 101);
							  }
							  context.startActivity(intent);
						  } else if (mode.trim().equals("1")) {
							  // Modes "1" and any other value send the same broadcast.
							  sendBroadcase(packageName + "." + "android.eventcb_galnefen_android_on_newcall", Msg);
						  } else {
							  sendBroadcase(packageName + "." + "android.eventcb_galnefen_android_on_newcall", Msg);
						  }
					  }
				  }
				  break;
				  case 10044:
				  {
					  // Monitor-call notice from OnNewMonicall, broadcast unchanged.
					  sendBroadcase(packageName + "." + "android.eventcb_galnefen_android_on_new_monitorcall", Msg);
				  }
				  break;
				  case 10014:
				  {
					  // Queue positions are broadcast only for outgoing calls, to the app-facing
					  // or SDK-facing action depending on isPopSelfUi; for incoming calls they are
					  // dropped.
					  if (isCaller) {
						  if (isPopSelfUi) {
							  sendBroadcase(packageName + "." + "app_galnefen_android_on_ysacdqueue", Msg);
						  } else {
							  sendBroadcase(packageName + "." + "android.eventcb_galnefen_android_on_sysacdqueue", Msg);
						  }
					  }
				  }
				  break; 
				  case 10015:
				  {
					  // The event ids from here to 10032 are straight relays: each JSON from its
					  // callback goes unchanged to its own action.
					  sendBroadcase(packageName + "." + "android.eventcb_galnefen_android_on_asynacdqueue", Msg);
				  }
				  break;	
				  case 10016:
				  {
					  sendBroadcase(packageName + "." + "android.eventcb_galnefen_android_on_occupyingagent", Msg);
				  }
				  break;
				  case 10017:
				  {
					  sendBroadcase(packageName + "." + "android.eventcb_galnefen_android_on_sendmessage", Msg);
				  }
				  break;
				  case 10018:
				  {
					  sendBroadcase(packageName + "." + "android.eventcb_galnefen_android_on_newmessage", Msg);
				  }
				  break;	
				  case 10019:
				  {
					  sendBroadcase(packageName + "." + "android.eventcb_galnefen_android_on_uploadfile", Msg);
				  }
				  break;	
				  case 10020:
				  {
					  sendBroadcase(packageName + "." + "android.eventcb_galnefen_android_on_takepicture", Msg);	
				  }
				  break;	
				  case 10021:
				  {
					  sendBroadcase(packageName + "." + "android.eventcb_galnefen_android_on_record", Msg);	
				  	}
				  	break;
				  case 10022:
				  {
					  sendBroadcase(packageName + "." + "android.eventcb_galnefen_android_on_sendonlinenotify", Msg);	
				  }
				  break;	
				  case 10023:
				  {
					  sendBroadcase(packageName + "." + "android.eventcb_galnefen_android_on_newonlinenotify", Msg);
				  }
				  break;	
				  case 10024:
					  sendBroadcase(packageName + "." + "app_galnefen_android_on_remotecameraenabled", Msg);
					  break;
				  case 10025:
					  sendBroadcase(packageName + "." + "android.eventcb_galnefen_android_on_startcamerapreview", Msg);
					  break;
				  case 10026:
					  sendBroadcase(packageName + "." + "android.eventcb_galnefen_android_on_stopcamerapreview", Msg);
					  break;
				  case 10027:
					  sendBroadcase(packageName + "." + "android.eventcb_galnefen_android_on_cameraresetnotify", Msg);
					  break;
				  case 10028:
				  {
					  sendBroadcase(packageName + "." + "android.eventcb_galnefen_android_on_sendmessagecomb", Msg);
				  }
				  break;
				  case 10030:
				  {
					  sendBroadcase(packageName + "." + "android.eventcb_galnefen_android_on_agentdisconnect", Msg);
				  }
				  break;
				  case 10031:
				  {
					  sendBroadcase(packageName + "." + "android.eventcb_galnefen_android_on_newpermitusercall", Msg);
				  }
				  break;
				  case 10032:
				  {
					  sendBroadcase(packageName + "." + "android.eventcb_galnefen_android_on_newunpermitusercall", Msg);
				  }
				  break;
				  case 10033:
					  // Stored first so a later 10009 can resend it. Routing order: a connected
					  // call goes to the app activity; a saved reason in -10009 to -10001 goes to
					  // the SDK-facing CDR action; a caller gets the app action only with its own
					  // UI; auto-refuse goes to the SDK-facing action; default incoming UI sends
					  // to the activity in mode "0", or in mode "1" after SetIncommingCallInfo.
					  // Other cases send nothing.
					  tmpCdrMsg = Msg;
					  if (isCallConnect) {
						  sendBroadcase(packageName + "." + "app_galnefen_android_on_cdr_activity_action", Msg);
					  } else if(tempReason >= -10009 && tempReason <= -10001) {
						  sendBroadcase(packageName + "." + "android.eventcb_galnefen_android_on_cdrnotify", Msg);
					  } else if (isCaller) {
						  if (isPopSelfUi) {
							  sendBroadcase(packageName + "." + "app_galnefen_android_on_cdr_activity_action", Msg);
						  }
					  } else if (isAutoRefuseInComingCall) {
						  sendBroadcase(packageName + "." + "android.eventcb_galnefen_android_on_cdrnotify", Msg);
					  } else if(isUserIncommingCallDefaultUI()) {
						  if (ConfUtil._inCommingCallUIMode.trim().equals("0")) {
							  sendBroadcase(packageName + "." + "app_galnefen_android_on_cdr_activity_action", Msg);
						  } else if(isSetImcomingParam) {
							  sendBroadcase(packageName + "." + "app_galnefen_android_on_cdr_activity_action", Msg);
						  }
					  }
					  // Reset after every CDR so the reason from one call cannot steer the next.
					  tempReason = 0;
					  break;
				  case 10035:
				  {
					  sendBroadcase(packageName + "." + "android.eventcb_galnefen_android_on_uploadfileprocess", Msg);
				  }
				  break;
				  case 10036:
				  {
					  // The rotation is sent to both the SDK-facing action and the app-facing one.
					  sendBroadcase(packageName + "." + "android.eventcb_galnefen_android_on_remoterotate", Msg);
					  sendBroadcase(packageName + "." + "app_galnefen_android_on_remote_rotate", Msg);
				  }
				  break;
				  case 10037:
				  {
					  sendBroadcase(packageName + "." + "android.eventcb_galnefen_android_on_group_operate_callback", Msg);
				  }
				  break;
				  
				  case 10038:
				  {
					  sendBroadcase(packageName + "." + "android.eventcb_galnefen_android_on_group_event_notify", Msg);
				  }
				  break;

				  case 10039:
				  {
					  sendBroadcase(packageName + "." + "android.eventcb_galnefen_android_on_group_mgr_sendmessage", Msg);
				  }
				  break;
				  case 10040:
				  {
					  sendBroadcase(packageName + "." + "android.eventcb_galnefen_android_on_group_new_message_arrive", Msg);
				  }
				  break;
				  case 10041:
				  {
					  sendBroadcase(packageName + "." + "android.eventcb_galnefen_android_on_login_token", Msg);
				  }
				  break;
				  case 10042:
					sendBroadcase(packageName + "." + "android.eventcb_galnefen_android_on_sendshortmsg", Msg);
					  break;
				  case 10043:
					  sendBroadcase(packageName + "." + "android.eventcb_galnefen_android_on_newshortmsgarrive", Msg);
					  break;
					  
				  // Opens the outbound call screen, posted by MakeCall or by the notification
				  // call-back button. The displayed name comes from the callNickName field rather
				  // than the dstnickname in the JSON, and the photo from callPhotoUrl.
				  case 20000:
					  JSONObject info = null;
					  try {
						info = new JSONObject(Msg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String dstnum = info.optString("dstnum");
					int calltype = info.optInt("calltype");
					String dstnickname = info.optString("dstnickname");
					String cad = info.optString("cad");
					
					LogUtil.d("dstnum:" + dstnum + "," + "calltype:" + calltype + "," + "dstnickname:"
							+ dstnickname + "," + "cad:" + cad);
					
					Intent intent = new Intent(context,IpCallActivity.class);
			    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    	intent.putExtra("com.galnefen.p2p.standard.ui.activity.ipcall.number", dstnum);
			    	intent.putExtra("com.galnefen.p2p.standard.ui.activity.ipcall.name", callNickName);
			    	intent.putExtra("call_photo_img_url", callPhotoUrl);
			    	intent.putExtra("com.galnefen.p2p.standard.ui.activity.ipcall.cad", cad);
			    	// Same mapping as for incoming calls: 2 becomes 102 and 1 becomes 101; call
			    	// state 0 marks this screen as an outgoing call.
			    	if (calltype == 2) {
						intent.putExtra("com.galnefen.p2p.standard.ui.activity.ipcall.type", 102);
					}else if (calltype == 1) {
						intent.putExtra("com.galnefen.p2p.standard.ui.activity.ipcall.type", 101);
					}
			    	
			    	intent.putExtra("call_state_type", 0);
			    	context.startActivity(intent);
			    	
			    	break;
			    	
				  // Reopens the incoming screen with the ring file, photo and remark name from
				  // SetIncommingCallInfo and the number and type saved by event 10010.
				  case 20001:
					  JSONObject infoM = null;
					  try {
						  infoM = new JSONObject(Msg);
					  } catch (JSONException e) {
						  e.printStackTrace();
					  }
					  String RingFileUrl = infoM.optString("RingFileUrl");
					  String callerPhotoUrl = infoM.optString("callerPhotoUrl");
					  String callerRemarkName = infoM.optString("callerRemarkName");
					  
					  LogUtil.d("RingFileUrl:" + RingFileUrl + "," + "callerPhotoUrl:" + callerPhotoUrl + ","
							  + "callerRemarkName:" + callerRemarkName);
					  
					  Intent intentNewCall = new Intent();
					  intentNewCall.setClass(context, IpCallActivity.class);
					  intentNewCall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					  intentNewCall.putExtra("call_state_type", 1);
					  intentNewCall.putExtra("com.galnefen.p2p.standard.ui.activity.ipcall.number", callInNumberForNewCall);
					  intentNewCall.putExtra("com.galnefen.p2p.standard.ui.activity.ipcall.name", callerRemarkName);
					  intentNewCall.putExtra("com.galnefen.p2p.standard.ui.activity.ipcall.ringfileurl", RingFileUrl);
					  intentNewCall.putExtra("call_photo_img_url", callerPhotoUrl);
					  if (callTypeForNewCall == 2) {
						  intentNewCall.putExtra("com.galnefen.p2p.standard.ui.activity.ipcall.type", 102);
					  } else if (callTypeForNewCall == 1) {
						  intentNewCall.putExtra("com.galnefen.p2p.standard.ui.activity.ipcall.type", 101);
					  }
					  
					  context.startActivity(intentNewCall);
					  break;
				  case 10100:
					  sendBroadcase(packageName + "." + "android.eventcb_galnefen_android_on_enable_camera", Msg);
					  break;
					  
				  case 10200:
					  // Posted only by MakeCall when the number equals MIJI_NUMBER.
					  Intent intent_mijiActivity = new Intent(context, MijiItemsActivity.class);
					  intent_mijiActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					  context.startActivity(intent_mijiActivity);
					  break;
				  case 10045:
					  sendBroadcase(packageName + "." + "android.eventcb_galnefen_android_on_sdk_debug_call_back", Msg);
					  break;
				  case 10046:
					  sendBroadcase(packageName + "." + "android.eventcb_galnefen_android_on_log_upload_call_back", Msg);
					  break;
				  case 10047:
					  sendBroadcase(packageName + "." + "android.eventcb_galnefen_android_on_group_mgr_sendmessage_comb", Msg);
					  break;
				  case 10048:
					  // Only the fact that a first I-frame arrived is sent; the data is empty.
					  sendBroadcase(packageName + "." + "app_galnefen_android_on_first_i_frame_arrive", "");
					  break;
				  case 10049:
					  sendBroadcase(packageName + "." + "android.eventcb_galnefen_android_on_x1_alarm_notify", Msg);
					  break;
				  case 10054:
					  // The action suffix is the event number itself, for example packageName +
					  // ".10054".
					  sendBroadcase(packageName + "." + 10054, "");
					  break;
				  case 10055:
					  // The QoS notice goes to the app-facing action when the service owns the
					  // connected UI, and to the SDK-facing action otherwise.
					  if (ConfUtil._connectedCallUIMode.trim().equals("0")) {
						  sendBroadcase(packageName + "." + "app_galnefen_android_on_netqosnotify", Msg);
					  } else {
						  sendBroadcase(packageName + "." + "android.eventcb_galnefen_android_on_netqosnotify", Msg);
					  }
					  break;
			 }
		 	}
     };

	/**
	 * Static so other classes can call it, but it needs context from onCreate. Each intent is
	 * limited to this app's package and sent as an ordered broadcast, so receivers run one at a
	 * time by priority. The data goes under KEY_BROADCAST_INTENT_DATA, and a null data string adds
	 * no extra.
	 */
	public static void sendBroadcase(String actionStr,String data)
	{
		if (!actionStr.contains("android.eventcb_galnefen_android_on_sdk_debug_call_back")) {
			LogUtil.d("actionStr=" + actionStr + "  data=" + data);
		}
		Intent intent = new Intent();
		intent.setAction(actionStr);
		intent.setPackage(context.getPackageName());
		if(data != null)
			intent.putExtra("KEY_BROADCAST_INTENT_DATA", data);
		context.sendOrderedBroadcast(intent, null);
	}
		
	@Override
	public void OnUninit(int nReason) 
	{
		// Pending init retries are dropped once the SDK reports uninit.
		serviceHadler.removeMessages(10001);
	}

	@Override
	public void OnInit(int reason)
	{
		LogUtil.d("OnInit=" + reason);
		// The raw reason is broadcast first, whatever its value.
		sendBroadcase(packageName + "."  + "android.eventcb_galnefen_android_on_inti",
				""+reason);
		// Zero marks init done and cancels retries; any other reason marks it failed and stops the
		// service. Retries are removed as well, so a failed OnInit ends the retry loop instead of
		// continuing it.
		if(reason == 0)
		{
			hasInit = INIT_OK;
			LogUtil.d("OnInit hasInit =" + hasInit);
			serviceHadler.removeMessages(10001);
		}
		else
		{
			hasInit = INIT_NOK;
			stopSelf();
			serviceHadler.removeMessages(10001);
			LogUtil.d("stopSelf oninit="+reason);
		}

	}

	@Override
	public void OnLogin(int reason) 
	{
		LogUtil.d("OnLogin=" + reason);
		// Any nonzero reason counts as not logged in; the reason is then forwarded as a string to
		// event 10005.
		if( reason == 0)
			hasLogin = true;
		else
			hasLogin = false;
		
		sendMsg(10005, reason+"");
	}
	
	@Override
	public void OnLoginWithToken(int reason,String token)
	{
		LogUtil.d("OnLoginWithToken="+reason);
		if( reason == 0)
			hasLogin = true;
		else
			hasLogin = false;
		// The reason and token are packed into one JSON for event 10041.
		JSONObject  onlogoutJson = null ;
		try {
			onlogoutJson = new JSONObject();
			onlogoutJson.put("reason", reason);
			onlogoutJson.put("token", token);
		} catch (JSONException e) {
			LogUtil.d("e=" + e.toString());
			e.printStackTrace();
		}
		LogUtil.d("onloginJson reason=" + reason);
		sendMsg(10041, onlogoutJson.toString());
	}

	@Override
	public void OnLogout(int reason)
	{
		// Only a zero reason clears hasLogin; a failed logout leaves it unchanged.
		if(reason == 0)
			hasLogin = false;

		sendMsg(10006, reason+"");
	}

	@Override
	public void OnNewOnlineNotify(String sender, String msg)
	{
		// Null strings are replaced by "" because JSONObject.put with a null value removes the
		// key, so receivers can count on both keys being present.
		JSONObject data = new JSONObject();
		try
		{
			data.put("sender", sender == null? "":sender);
			data.put("msg", msg == null? "":msg);
		}
		catch(Exception e)
		{
			LogUtil.d("e=" + e.toString());
			e.printStackTrace();
		}
		LogUtil.d("data:reason;seqid:" + data.toString());
		sendMsg(10023, data.toString());
	}

	@Override
	public void OnSendOnlineNotify(int reason, int seqId)
	{
		JSONObject data = new JSONObject();
		try
		{
			// Wrapped as JSON and relayed by event 10022.
			data.put("reason", reason);
			data.put("seqId", seqId);
		}
		catch(Exception e)
		{
			LogUtil.d("e=" + e.toString());
			e.printStackTrace();
		}
		LogUtil.d("data:reason;seqid:" + data.toString());
		sendMsg(10022, data.toString());
	}

	@Override
	public void OnIM_UpLoadFileProcess(String seqid, int percent)
	{
		JSONObject data = new JSONObject();
		try
		{
			// A null seqid is stored as "" so the key is always present; the percent is passed
			// through as is.
			data.put("seqid", seqid == null? "":seqid);
			data.put("percent", percent);
		}
		catch(Exception e)
		{
			LogUtil.d("e=" + e.toString());
			e.printStackTrace();
		}
		LogUtil.d("data:seqid;percent:" + data.toString());
		sendMsg(10035, data.toString());
	}

	@Override
	public void OnIM_Upload(String seqid, String urlJson) 
	{
		JSONObject data = new JSONObject();
		try
		{
			// Both strings are normalized to "" so receivers always find both keys; relayed by
			// event 10019.
			data.put("seqid", seqid == null? "":seqid);
			data.put("urlJson", urlJson == null? "":urlJson);
		}
		catch(Exception e)
		{
			LogUtil.d("e=" + e.toString());
			e.printStackTrace();
		}
		LogUtil.d("data:seqid;urlJson:" + data.toString());
		sendMsg(10019, data.toString());
	}

	@Override
	public void OnIM_SendMessage(String msgid, int result, long servertime)
	{
		JSONObject data = new JSONObject();
		try
		{
			// The message id is normalized to ""; the result and server time are copied as
			// numbers.
			data.put("msgid", msgid == null? "":msgid);
			data.put("result", result);
			data.put("servertime", servertime);
		}
		catch(Exception e)
		{
			LogUtil.d("e=" + e.toString());
			e.printStackTrace();
		}
		LogUtil.d("data:msgid;result;servertime:" + data.toString());
		sendMsg(10017, data.toString());
	}
	
	@Override
	public void OnIM_SendMessageComb(String msgid, int result, long servertime) 
	{
		JSONObject data = new JSONObject();
		try
		{
			// Same shape as OnIM_SendMessage, but it is reported as event 10028.
			data.put("msgid", msgid == null? "":msgid);
			data.put("result", result);
			data.put("servertime", servertime);
		}
		catch(Exception e)
		{
			LogUtil.d("e=" + e.toString());
			e.printStackTrace();
		}
		LogUtil.d("data:msgid;result;servertime:" + data.toString());
		sendMsg(10028, data.toString());
	}

	@Override
	public void OnIM_NewMsgArrive(String msgType,String title,String sender, String msgId,
			String text, String thumUrl,String nickName,
			String sendTime, int durationSec,long serverTime,String appExtendInfo) 
	{
		// Every string field is normalized to "" and the numeric fields are copied, giving the app
		// a fixed set of eleven keys.
		JSONObject data = new JSONObject();
		try
		{
			data.put("msgType", msgType == null?"":msgType);
			data.put("title", title == null?"":title);
			data.put("sender", sender == null? "":sender);
			data.put("msgId", msgId == null?"":msgId);
			data.put("text", text == null?"":text);
			data.put("thumUrl", thumUrl == null?"":thumUrl);
			data.put("nickName", nickName == null?"":nickName);
			data.put("sendTime", sendTime == null?"":sendTime);
			data.put("durationSec", durationSec);
			data.put("serverTime", serverTime);
			data.put("appExtendInfo", appExtendInfo == null? "":appExtendInfo);
		}
		catch(Exception e)
		{
			LogUtil.d("e=" + e.toString());
			e.printStackTrace();
		}
		LogUtil.d("data:" + data.toString());
		sendMsg(10018, data.toString());	
	}

	/**
	 * Picture, record, register, unregister and ring callbacks are ignored; nothing is posted for
	 * them.
	 */
	@Override
	public void OnTakePicture(int reason, int seqNum, String picturePath)
	{
	}

	@Override
	public void OnRecord(int reason, int rectype, String recPath)
	{
	}

	@Override
	public void OnRegister(int nReason, String szNubeNum)
	{
	}

	@Override
	public void OnUnregister(int nReason)
	{
	}
	
	@Override
	public void OnRing(String Sid) 
	{
	}
	
	@Override
	public void OnNewShortMsgArrive(String sender, String msg)
	{
		// Both strings are normalized to "" before event 10043 relays them.
		JSONObject data = new JSONObject();
		try
		{
			data.put("sender", sender == null? "":sender);
			data.put("msg", msg == null? "":msg);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		LogUtil.d("data:sender;msg:" + data.toString());
		sendMsg(10043, data.toString());
	}

	@Override
	public void OnSendShortMsg(int seqId, int result) 
	{
		JSONObject data = new JSONObject();
		try
		{
			// Wrapped as JSON and relayed by event 10042.
			data.put("seqId", seqId);
			data.put("result", result);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		LogUtil.d("OnSendShortMsg:seqId;result:" + data.toString());
		sendMsg(10042, data.toString());
	}

	@Override
	public void OnCdrNotify(String cdrInfo)
	{
		LogUtil.d("OnCdrNotify;cdrInfo:" + (cdrInfo == null? "":cdrInfo));
		// The CDR string is posted unchanged, including null; event 10033 stores it and routes it
		// by the current call state.
		sendMsg(10033, cdrInfo);
	}
	
	@Override
	public void OnNewcall(String szCallerNum, String szCallerNickname,
			String Sid, int CallType, String szExtendSignalInfo)
	{
		LogUtil.d("OnNewcall[" + szCallerNum + " " + szCallerNickname + " " + Sid + " " + CallType + " "
				 + szExtendSignalInfo + "]");
		
		int state = 0;
		TelephonyManager telephony = (TelephonyManager)getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
		// TelephonyManager call state 1 is ringing and 2 is off-hook. While the phone's own call
		// is ringing or active, the SDK call is hung up with reason 0 and no event is posted.
		state = telephony.getCallState();
		if(2 == state || 1 == state){
			client.HangupCall(0);
			LogUtil.d("系统电话在振铃/通话时 主动挂断电话");
		} else {
			// The connected flag is reset before the new call is announced, and isCaller is set
			// false after it is posted.
			isCallConnect = false;
			JSONObject data = new JSONObject();
			try {
				data.put("szCallerNum", szCallerNum);
				data.put("szCallerNickname", szCallerNickname);
				data.put("Sid", Sid);
				data.put("CallType", CallType);
				data.put("szExtendSignalInfo", szExtendSignalInfo);
			} catch (Exception e) {
				e.printStackTrace();
			}
			LogUtil.d("OnNewcall:" + data.toString());
			sendMsg(10010, data.toString());
			
			isCaller = false;
		}
	}

	@Override
	public void OnNewMonicall(String szCallerNum, String szCallerNickname,
			String Sid, int CallType, String szExtendSignalInfo)
	{
		// Unlike OnNewcall, the phone call state is not checked; nickname, Sid and extend info are
		// normalized to "" but the caller number is not.
		isCallConnect = false;
		LogUtil.d("OnNewMonicall[" + szCallerNum + " " + szCallerNickname + " " + Sid + " " + CallType + " "
				 + szExtendSignalInfo + "]");
		isCaller = false;
		JSONObject data = new JSONObject();
		try {
			data.put("szCallerNum", szCallerNum);
			data.put("szCallerNickname", szCallerNickname == null? "":szCallerNickname);
			data.put("Sid", Sid == null? "":Sid);
			data.put("CallType", CallType);
			data.put("szExtendSignalInfo", szExtendSignalInfo == null? "":szExtendSignalInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		sendMsg(10044, data.toString());
	}

	@Override
	public void OnConnect(int mediaFormat, String Sid) {
		// Set here, on the callback's thread, so it is already true by the time event 10008 runs.
		isCallConnect = true;
		LogUtil.d("OnConnect,mediaFormat: " + mediaFormat);
		LogUtil.d	("呼叫建立; ");
		// Any playing ring is stopped and the audio mode is reset to 0 once the call connects.
		CallAudioPlayer.getInstance().stopPlay();
		CallAudioPlayer.getInstance().setAudioMode(0);

		// When the call activity is gone, the start time, connect time and status 2 are seeded
		// here so later readers still see a connected call.
		if(CallingData.isDestroyed())
		{
		    CallingData.setStarttime(System.currentTimeMillis());
	        CallingData.setConnectedtime(System.currentTimeMillis());
	        CallingData.setStatus(2);
		}
		LogUtil.d("callmanagerservice onCallEventConnected isDestroyed " + CallingData.isDestroyed());
		JSONObject data = new JSONObject();
		try {
			data.put("mediaFormat", mediaFormat);
			data.put("Sid", Sid);
		} catch (Exception e) {
			LogUtil.d("e=" + e.toString());
			e.printStackTrace();
		}
		sendMsg(10008, data.toString());
	}

	@Override
	public void OnDisconnect(int nReason, String Sid, String jsonData) {
		LogUtil.d("OnDisconnect[" + nReason + " " + Sid + " " + jsonData + "]" );
		// The start time is cleared, mute is turned off and the monitor flag is dropped before any
		// reason handling, so these resets happen even when the event is not posted.
		CallingData.setStarttime(0);
		
		client.EnableMute(false);
		CallingData.setMonitorX1(false);
		
		// Reasons from -10009 to -10001 are passed on unchanged. For others, if jsonData mentions
		// is_local, a local hangup with ext_reason from 9000 to 9100 is not posted at all. Without
		// that key, negative reasons of 100000 or more in size, or from 9000 to 9100, are made
		// positive: -9050 becomes 9050 and -100001 becomes 100001, while -500 stays -500.
		if(nReason < -10009 || nReason > -10001)
		{
			if (jsonData != null && jsonData.contains("is_local")) {
				try {
					JSONObject data = new JSONObject(jsonData);
					int is_local = data.getInt("is_local");
					int ext_reason = data.getInt("ext_reason");
					if (is_local == 1 && (ext_reason >= 9000 && ext_reason <= 9100)) {
						LogUtil.d("is set auto refuse call,eat OnDisconnect");
						return;
					}
				} catch (JSONException e) {
					// If the JSON cannot be parsed, the reason keeps its original sign and the
					// disconnect is still posted.
					e.printStackTrace();
				}
			} else if (nReason * -1 >= 100000 || (nReason * -1 >= 9000 && nReason * -1 <= 9100)) {
				nReason *= -1;
			}
		}
		
		// The I-frame flag and status -1 are reset before posting so the next call starts clean.
		CallingData.setRecieverdIFrame(false);
		CallingData.setStatus(-1);
		
		
		JSONObject data = new JSONObject();
		try {
			data.put("nReason", nReason);
			data.put("Sid", Sid == null? "":Sid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		sendMsg(10009, data.toString());
	}
	
	@Override
	public void OnMakeCallQueuePos(String accessNum, int pos) {
		LogUtil.d("OnMakeCallQueuePos["+accessNum+" "+pos+"]");
		
		JSONObject data = new JSONObject();
		try {
			 // Queue position for an outgoing call; event 10014 broadcasts it only when isCaller
			 // is set.
			 data.put("accessNum", accessNum);
		     data.put("pos", pos);
		} catch (Exception e) {
			e.printStackTrace();
		}
		sendMsg(10014, data.toString());
	}
	
	@Override
	public void OnOccupyingAgentQueuePos(String accessNum, int pos) {
		LogUtil.d("OnOccupyingAgentQueuePos["+accessNum+" "+pos+"]");
		
		JSONObject data = new JSONObject();
		try {
			// Relayed unchanged by event 10015.
			data.put("accessNum", accessNum);
		    data.put("pos", pos);
		} catch (Exception e) {
			e.printStackTrace();
		}
		sendMsg(10015, data.toString());
	}

	
	@Override
	public void OnAgentDisconnect(String guid, int reason, String agentNum) {
		LogUtil.d("OnAgentDisconnect["+guid+" "+reason+" "+agentNum+"]");
		JSONObject data = new JSONObject();
		try {
			// Relayed unchanged by event 10030.
			data.put("guid", guid);
		    data.put("reason", reason);
		    data.put("agentNum", agentNum);
		} catch (Exception e) {
			e.printStackTrace();
		}
		sendMsg(10030, data.toString());
	}
	
	
	
	@Override
	public void OnOccupyingAgent(String guid, int reason, String agentNum) {
		LogUtil.d("OnOccupyingAgent["+guid+" "+reason+" "+agentNum+"]");
		JSONObject data = new JSONObject();
		try {
			data.put("guid", guid);
		    data.put("reason", reason);
		    data.put("agentNum", agentNum);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// If CommonUtil reports a rapid repeat, the event is dropped; the same gate is used for
		// the permit and unpermit callbacks below.
		if (!CommonUtil.isFastDoubleClick()) {
			sendMsg(10016, data.toString());
		}
	}

	
	@Override
	public void OnEnableCamera(int nReason, boolean status) {
		LogUtil.d("OnEnableCamera["+nReason+" "+status+"]");
		JSONObject data = new JSONObject();
		try {
			// Relayed by event 10100 on the enable_camera action.
			data.put("nReason", nReason);
		    data.put("status", status);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		sendMsg(10100, data.toString());
	}

	@Override
	public void OnRemoteCameraEnabled(boolean bEnabled) {
		LogUtil.d("OnRemoteCameraEnabled(" + bEnabled + ")");
		// The flag is sent as "1" or "0".
		sendMsg(10024, ((bEnabled) ? 1 : 0) + "");
	}

	
	@Override
	public void OnStartCameraPreview(int videoFormat) {
		LogUtil.d("OnStartCameraPreview(" + videoFormat +")");
		// The format is sent as a decimal string.
		sendMsg(10025, videoFormat+"");
	}
	
	@Override
	public void OnStopCameraPreview() {
		LogUtil.d("OnStopCameraPreview()");
		// Sent with empty data.
		sendMsg(10026, "");
	}

	
	@Override
	public void OnNewPermitUserCall(String guid, String agentNum, int callType) {
		LogUtil.d("OnNewPermitUserCall["+guid+" "+agentNum+" "+callType+"]");
		JSONObject data = new JSONObject();
		try {
			// The permit and unpermit callbacks build the same three-key JSON and differ only in
			// event id, 10031 or 10032.
			data.put("guid", guid);
		    data.put("agentNum", agentNum);
		    data.put("callType", callType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!CommonUtil.isFastDoubleClick()) {
			sendMsg(10031, data.toString());
		}
	}
	
	@Override
	public void OnNewUnPermitUserCall(String guid, String agentNum, int callType) {
		LogUtil.d("OnNewUnPermitUserCall["+guid+" "+agentNum+" "+callType+"]");
		JSONObject data = new JSONObject();
		try {
			data.put("guid", guid);
		    data.put("agentNum", agentNum);
		    data.put("callType", callType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!CommonUtil.isFastDoubleClick()) {
			sendMsg(10032, data.toString());
		}
	}
	@Override
	public void OnRemoteRotate(int rotate) {
		LogUtil.d("OnRemoteRotate=" + rotate);
		// The rotation is sent as a decimal string; event 10036 broadcasts it on two actions.
		sendMsg(10036, rotate+"");
	}

	@Override
	public void OnSDKDebugInfo(String info) {
		// Not logged here, and event 10045 and sendBroadcase also skip logging it.
		sendMsg(10045, info);
	}


	@Override
	public void OnUploadLog(int reason) {
		LogUtil.d("OnUploadLog=" + reason);
		// The upload reason is sent as a string to event 10046.
		sendMsg(10046, reason+"");
	}
	
	
	/**
	 * Every callback ends here. Messages from this one handler are processed in the order they
	 * were sent, so, for example, a 10033 CDR sent after a 10009 disconnect is handled after it.
	 */
	private void sendMsg(int msgWhat, String data)
	{
		Message msg = new Message();
		msg.what = msgWhat;
		msg.obj = data;
		serviceHadler.sendMessage(msg);
	}

	@Override
	public void OnGroupNewMsgArrive(String msgType, String sender,
			String msgId, String text, String thumUrl, String nickName,
			String sendTime, int durationSec, String groupId, long serverTime,
			String appExtendInfo) {
		// Same normalization as OnIM_NewMsgArrive plus groupId; relayed by event 10040.
		JSONObject data = new JSONObject();
		try
		{
			data.put("msgType", msgType == null?"":msgType);
			data.put("sender", sender == null? "":sender);
			data.put("msgId", msgId == null?"":msgId);
			data.put("text", text == null?"":text);
			data.put("thumUrl", thumUrl == null?"":thumUrl);
			data.put("nickName", nickName == null?"":nickName);
			data.put("sendTime", sendTime == null?"":sendTime);
			data.put("durationSec", durationSec);
			data.put("groupId", groupId == null?"":groupId);
			data.put("serverTime", serverTime);
			data.put("appExtendInfo", appExtendInfo == null? "":appExtendInfo);
		}
		catch(Exception e)
		{
			LogUtil.d("e=" + e.toString());
			e.printStackTrace();
		}
		LogUtil.d("data:" + data.toString());
		sendMsg(10040, data.toString());	
	}

	@Override
	public void OnNewGroupEventNotify(int subEventID, String eventJson, int seqId) {
		JSONObject data = new JSONObject();
		try
		{
			// The event JSON is nested as a string under eventJson, normalized to "" when null.
			data.put("subEventID", subEventID);
			data.put("eventJson", eventJson == null?"":eventJson);
			data.put("seqId", seqId);
		}
		catch(Exception e)
		{
			LogUtil.d("e=" + e.toString());
			e.printStackTrace();
		}
		LogUtil.d("data:subEventID;eventJson:" + data.toString());
		sendMsg(10038, data.toString());
	}

	@Override
	public void OnGroupOperateCallBack(int reason, int subOperateId,
			String cbJson, int seqId) {
		JSONObject data = new JSONObject();
		try
		{
			// Group results from the GroupCreate to GroupGetAll calls arrive here and are relayed
			// by event 10037.
			data.put("reason", reason);
			data.put("subOperateId", subOperateId);
			data.put("cbJson", cbJson == null? "":cbJson);
			data.put("seqId", seqId);
		}
		catch(Exception e)
		{
			LogUtil.d("e=" + e.toString());
			e.printStackTrace();
		}
		LogUtil.d("data:subEventID;eventJson:" + data.toString());
		sendMsg(10037, data.toString());
	}

	@Override
	public void OnGroupSendMsg(String msgId, long serverTime, int reason) {
		JSONObject data = new JSONObject();
		try
		{
			// The result of GroupSendMsg, relayed by event 10039.
			data.put("msgId", msgId == null? "":msgId);
			data.put("serverTime", serverTime);
			data.put("reason", reason);
		}
		catch(Exception e)
		{
			LogUtil.d("e=" + e.toString());
			e.printStackTrace();
		}
		LogUtil.d("data:msgid;serverTime;result:" + data.toString());
		sendMsg(10039, data.toString());
	}

	@Override
	public void OnGroupSendMsgComb(String msgId, long serverTime, int reason) {
		JSONObject data = new JSONObject();
		try
		{
			// Same shape as OnGroupSendMsg, but it is reported as event 10047.
			data.put("msgId", msgId == null? "":msgId);
			data.put("serverTime", serverTime);
			data.put("reason", reason);
		}
		catch(Exception e)
		{
			LogUtil.d("e=" + e.toString());
			e.printStackTrace();
		}
		LogUtil.d("data:msgid;serverTime;result:" + data.toString());
		sendMsg(10047, data.toString());
	}

	@Override
	public void X1AlarmNotify(String data) {
		LogUtil.d("X1AlarmNotify---");
		// The alarm string is relayed unchanged by event 10049.
		sendMsg(10049, data.toString());
	}

	@Override
	public void OnFirstIFrameArrive() {
		LogUtil.d("OnFirstIFrameArrive---");
		// The flag is set before posting, and OnDisconnect clears it again.
		CallingData.setRecieverdIFrame(true);
		sendMsg(10048, "");
	}

	@Override
	public void OnMakecallEnd() {
		LogUtil.d("OnMakecallEnd---");
		// Relayed by event 10054, whose action suffix is the number itself.
		sendMsg(10054, "");
	}
	
	/**
	 * The context parameter of onReceive shadows the static field. Notification clicks carry
	 * ButtonId 1 to 4 with number, name, label and source extras; phone-state actions end the SDK
	 * call.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			LogUtil.d("onReceive action = " + intent.getAction());
			// The action is compared without a null check; only the three actions added in
			// onCreate are expected here.
			if (intent.getAction().equals("com.notifications.intent.action.ButtonClick")) {
				int buttonId = intent.getIntExtra("ButtonId", 0);
				notificationNumberString = intent.getStringExtra("nubeNumber");
				notificationNameString = intent.getStringExtra("name");
				notificationBtnstyString = intent.getStringExtra("btnsty");
				notificationSourceId = intent.getIntExtra("sourceId", 0);
				LogUtil.d("buttonId:" + buttonId + "," + "notificationBtnstyString:" + notificationBtnstyString + ","
						+ "notificationNameString:" + notificationNameString + ","
						+ "notificationSourceId:" + notificationSourceId);
				// Button 1 either answers or toggles mute depending on its label; 2 hangs up; 3
				// calls back; 4 reopens the call screen. Other ids do nothing.
				switch(buttonId) {
                case 1: {
                    // The label is compared with the localized answer text; a match answers with
                    // the stored incoming call type, any other label is treated as the mute
                    // toggle.
                    if (ResourceUtil.getString(getId("string", "butelconnect_notification_answer_phone"))
                            .equals(notificationBtnstyString)) {
                        try {
                            int result = client.AnswerCall(callTypeForNewCall);
                            LogUtil.d("AnswerCall result:" + result);
                        } catch (Exception e) {
                            // If answering throws, IpCallActivity is reopened with re_entry so the
                            // call can be handled there.
                            Intent intent2 = new Intent(context, IpCallActivity.class);
                            intent2.putExtra("re_entry", true);
                            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent2);
                        }
                    } else {
                        try {
                            // The notification is cancelled, mute is flipped and it is shown again
                            // with the new state. tempString is the label for the next action:
                            // after muting it is the cancel-mute text, and that text is broadcast
                            // to the app.
                            NotificationUtil.cancelNotifacationById(notificationNumberString);
                            String tempString;
                            if (!client.isMute()) {
                                tempString =
                                        ResourceUtil.getString(getId("string", "butelconnect_notification_cancel_mute"));
                                client.EnableMute(true);
                                LogUtil.d("click notification：mute");

                            } else {
                                tempString =
                                        ResourceUtil.getString(getId("string", "butelconnect_notification_set_mute"));
                                client.EnableMute(false);
                                LogUtil.d("click notification：cancel mute");
                            }
                            NotificationUtil.showNotification(notificationNumberString, notificationNameString,
                                    notificationSourceId, notificationBtnstyString, client.isMute());
                            Intent intentMakemute =
                                    new Intent(packageName + "." + "app_galnefen_android_on_notification_makemute_action");
                            intentMakemute.putExtra("btnContent", tempString);
                            intentMakemute.setPackage(getPackageName());
                            sendBroadcast(intentMakemute);
                        } catch (Exception e) {
                            // A failure falls back to the call screen: source id 0 means
                            // IpCallActivity, any other value means VedioCallActivity, each given
                            // the button id.
                            if (notificationSourceId == 0) {
                                Intent intent2 = new Intent(context, IpCallActivity.class);
                                intent2.putExtra("re_entry", true);
                                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent2.putExtra("btn_id", "NOTICE_MUTE");
                                context.startActivity(intent2);
                            } else {
                                Intent intent2 = new Intent(context, VedioCallActivity.class);
                                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent2.putExtra("btn_id", "NOTICE_MUTE");
                                context.startActivity(intent2);
                            }
                        }
                    }
                    break;
                }
                case 2: {//拒接或挂断
                    try {
                        // Hangs up with reason 0, marks the call as refused and cancels the
                        // notification by number and by id "10"; the status bar is collapsed even
                        // if this throws.
                        client.HangupCall(0);
                        CallingData.setRefuse(true);
                        NotificationUtil.cancelNotifacationById(notificationNumberString);
                        NotificationUtil.cancelNotifacationById("10");
                        LogUtil.d("点击notification：拒接或挂断按钮");
                    } catch (Exception e) {
                        if (notificationSourceId == 0) {
                            Intent intent2 = new Intent(context, IpCallActivity.class);
                            intent2.putExtra("re_entry", true);
                            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent2.putExtra("btn_id", "NOTICE_REFUSE");
                            context.startActivity(intent2);
                        } else {
                            Intent intent2 = new Intent(context, VedioCallActivity.class);
                            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent2.putExtra("btn_id", "NOTICE_REFUSE");
                            context.startActivity(intent2);
                        }
                    }
                    NotificationUtil.collapseStatusBar(context);
                    break;
                }
                case 3: {//回拨
                    LogUtil.d("点击notification：回拨按钮");
			      	// The notification call type defaults to 101; 102 becomes call type 2 and
			      	// anything else becomes 1, so 101 maps to 1.
			      	notificationType = intent.getIntExtra("callType", 101);
					if (notificationType == 102) {
						notificationType = 2;
					}else {
						notificationType = 1;
					}
                    LogUtil.d("notificationNumberString:" + notificationNumberString + ","
                            + "notificationType:" + notificationType + "," + "notificationNameString:"
                            + notificationNameString);
                    // Builds the same JSON as MakeCall and posts 20000 directly, so only the
                    // outbound screen is opened and client.MakeCall is not called here; isCaller
                    // is set so later events treat it as outgoing.
                    JSONObject data = new JSONObject();
                    try {
                        data.put("dstnum", notificationNumberString);
                        data.put("calltype", notificationType);
                        data.put("dstnickname", notificationNameString);
                        data.put("cad", "");
                    } catch (Exception e) {
                        LogUtil.d("e=" + e.toString());
                        e.printStackTrace();
                    }
                    isCaller = true;
                    LogUtil.d("data:" + data.toString());
                    sendMsg(20000, data.toString());
                    
        			// A separate broadcast carries eventId 2014 on its own action.
        			JSONObject obj = new JSONObject();
    				try {
    					obj.put("eventId", 2014);
					} catch (JSONException e) {
						e.printStackTrace();
					}
    				sendBroadcase(packageName + "." + "android.eventcb_galnefen_android_on_umeng_action", obj.toString());
    				
                    break;
                }
                case 4: {//通话中应用图标按钮
                    LogUtil.d("点击notification：通话中应用图标按钮");
                    // Reopens the active call screen, choosing the activity by source id as in the
                    // other fallbacks, and collapses the status bar.
                    if (notificationSourceId == 0) {
                        Intent ico_intent = new Intent(context, IpCallActivity.class);
                        ico_intent.putExtra("re_entry", true);
                        ico_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ico_intent.putExtra("btn_id", "BUTTON_ICO");
                        context.startActivity(ico_intent);
                    } else {
                        Intent ico_intent = new Intent(context, VedioCallActivity.class);
                        ico_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ico_intent.putExtra("btn_id", "BUTTON_ICO");
                        context.startActivity(ico_intent);
                    }
                    NotificationUtil.collapseStatusBar(context);
                    break;
                }
            }
			} else if (intent.getAction().equals("android.intent.action.PHONE_STATE")
					|| intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
				int state = client.GetGalnefenConnStatus().getCurCallStatus();
				if (1 != state) {
					client.HangupCall(0);
				}
			}
		}
	};

	/**
	 * Runs on the Timer's own thread, first at once and then every 24 hours (86,400,000 ms). It
	 * keeps the ten "Log*.txt" files that sort last and deletes the rest, so 13 files lose the
	 * first 3 in sort order. Any exception, including a failed listing, is logged and the next run
	 * tries again.
	 */
	private void createTimerForClearLog() {
		Timer timer = new Timer();
		mClearLogTimer = timer;
		timer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				Log.d("NetPhoneApplication", "进入删除多余的日志文件线程");
				try {
					File path = new File(FileService.getFilePath());
					if (path.exists() && path.isDirectory()) {
						List<File> files = Arrays.asList(path.listFiles(new FilenameFilter() {
							@Override
							public boolean accept(File dir, String filename) {
								return filename.startsWith("Log") && filename.endsWith(".txt");
							}
						}));
						Collections.sort(files, new Comparator<File>() {

							@Override
							public int compare(File o1, File o2) {
								// Dashes are removed before comparing, so "Log1-2.txt" sorts as
								// "Log12.txt".
								return o1.getName().replace("-", "").compareTo(o2.getName().replace("-", ""));
							}
						});
						// Only the files that sort before the last ten are deleted; with ten or
						// fewer nothing is removed.
						if (files != null && files.size() > 10) {
							for (int i = 0; i < files.size() - 10; i++) {
								boolean success = files.get(i).delete();
								Log.d("NetPhoneApplication", "delete log file:" + files.get(i).getName() + "|success:" + success);
							}
						}
					}
				} catch (Exception e) {
					Log.e("NetPhoneApplication", "delete log file error", e);
				}
			}
		}, 0, 24 * 60 * 60 * 1000);
	}
	
    /**
     * Looks up a resource id by type and name through the static context.
     */
    private int getId(String typeName, String name){
        int id = ResourceUtil.getIdByName(context, typeName, name);
        return id;
    }
    
    /**
     * Incoming UI modes "0" and "1", after trimming, count as the default UI; the 10009 and 10033
     * routing uses this.
     */
    private boolean isUserIncommingCallDefaultUI() {
    	return ConfUtil._inCommingCallUIMode.trim().equals("0") 
    			|| ConfUtil._inCommingCallUIMode.trim().equals("1");
    }
    
    /**
     * Static result of the one-time score from onCreate; -1 when any metric is missing, invalid or
     * throws.
     */
    public static float phonePerformValue = 0.0f;
    
    private void getPhonePerformValue(){
    	int cpuCoreCnt = 0;
    	float cpuFreq = 0.0f;
    	float totalRam = 0;
		float freeRam = 0.0f;
    	try {
    		cpuCoreCnt = AndroidUtil.getNumCores();
    		// The frequency string is parsed and divided by 1000, so "1800000" becomes 1800.0; a
    		// non-numeric string throws and the score becomes -1.
    		cpuFreq = Float.parseFloat(AndroidUtil.getCpuFrequence()) / 1000;
    		totalRam = AndroidUtil.getTotalMemory(context);
    		freeRam = AndroidUtil.getFreeMemory(context);
    		// A core count below 1, or a zero or negative frequency or RAM figure, gives -1
    		// instead of a score.
    		if(cpuCoreCnt < 1 || cpuFreq <= 0 || totalRam <= 0 || freeRam <= 0){
    			phonePerformValue = -1f;
    		}else{
        		phonePerformValue = getPhonePerformanceValue(cpuCoreCnt, cpuFreq, totalRam, freeRam);
    		}
    	} catch(Exception e){
    		LogUtil.e("手机性能检测异常", e);
    		phonePerformValue = -1f;
    	}
    	LogUtil.d("phonePerformValue:" + phonePerformValue);
    }
    
    private float getPhonePerformanceValue(int cpuCoreCnt, float cpuFreq, float totalRam, float freeRam){
    	// Weighted sum: for 8 cores, frequency 1800, total RAM 4000 and free RAM 1000, the score
    	// is 8*1800*0.5 + 4000*0.05 + 1000*0.45 = 7200 + 200 + 450 = 7850.
    	return cpuCoreCnt * cpuFreq * 0.5f + totalRam * 0.05f + freeRam * 0.45f;
    }

	@Override
	public void OnNetQosNotify(int reason) {
		JSONObject data = new JSONObject();
		try
		{
			// The QoS reason is wrapped as JSON; event 10055 routes it by _connectedCallUIMode.
			data.put("reason", reason);
		}
		catch(Exception e)
		{
			LogUtil.d("e=" + e.toString());
			e.printStackTrace();
		}
		LogUtil.d("data:reason" + data.toString());
		sendMsg(10055, data.toString());
	}
}
