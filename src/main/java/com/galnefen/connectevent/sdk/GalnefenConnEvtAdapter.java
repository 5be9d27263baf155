/*
 * Connects a native call and messaging engine (GalnefenConnEvtJni) to an Android app. Public
 * methods wrap native calls for init, login, calls, instant messages, recording and groups, and
 * many first check the network (3) or a 2000 ms repeat guard (2). Native events come in through
 * sendNotify as a Notice on eventHandler, and handleNotice reads their JSON fields and forwards
 * them to the three registered callback interfaces. The adapter also runs camera capture: it opens
 * a Camera, queues NV21 buffers and pushes frames with a native camera handle, tracking state in
 * the videoStatus bit mask. SetAppContext must run before instance(), which registers a
 * connectivity receiver that reports local IP changes to the engine.
 */
package com.galnefen.connectevent.sdk;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.galnefen.connectevent.api.CommonGalnefenConnSDKAPI_V2_2;
import com.galnefen.connectevent.api.ICommonGalnefenConnCB_V2_2;
import com.galnefen.connectevent.api.IGroupGalnefenConnCB_V2_2;
import com.galnefen.connectevent.api.IRecordGalnefenConnCB_V2_2;
import com.galnefen.connectevent.base.GalnefenConnStatus;
import com.galnefen.connectevent.base.CallStatus;
import com.galnefen.connectevent.base.CallingData;
import com.galnefen.connectevent.base.ManageLog;
import com.galnefen.connectevent.utils.BaseVideoActivity;
import com.galnefen.connectevent.utils.CallAudioPlayer;
import com.galnefen.connectevent.utils.CommonUtil;
import com.galnefen.connectevent.utils.NetWorkUtil;
import com.galnefen.connectevent.utils.SpeakerUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.sql.Date;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Locale;

import org.apache.http.conn.util.InetAddressUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most shared state is static, such as callbacks, context, flags and preview views, while camera
 * and video sizing live in the single instance that instance() creates and getService() returns.
 */
public class GalnefenConnEvtAdapter {
	private static final String TAG = "galnefen-GalnefenConnEvtAdapter";
	/**
	 * handleNotice calls this without a null check for most events, so SetCommonCB must run before
	 * the engine starts sending events.
	 */
	private static ICommonGalnefenConnCB_V2_2 iCommonCB_V2_2 = null;
	private static IRecordGalnefenConnCB_V2_2 iRecordCB_V2_2 = null;
	private static IGroupGalnefenConnCB_V2_2 iGroupCB_V2_2 = null;
	public  static ICommonGalnefenConnCB_V2_2 iGalnefenConnectEventCB = null;
	/**
	 * When set to 1, setCameraSizeByFormat picks 16:9 heights: 360 instead of 480 for format 16,
	 * and 180 instead of 240 for format 4 and for unknown formats.
	 */
	public static int camera_format_16_9 = 0;
	private static GalnefenConnEvtAdapter sharedInstance = null;
	/**
	 * Set by Init and updated by the connectivity receiver; while it is null or empty the receiver
	 * ignores network changes.
	 */
	private static	String lastLocalIp=null;
	public static String  enableRing = "true";
    /**
     * Set when a video call comes in; the disconnect branch turns calibration and property 33 off
     * only when it is true, and openDi()/closeDi() flip it each time they act.
     */
    public  static boolean openDi=false;   
    /**
     * When true, pushFrame drops frames and startCamera_ hides the local preview; a disconnect
     * resets it so the next call starts unmuted.
     */
    private static boolean isVideoMute = false;	
    private static SensorManager sensorManager;
	private static Sensor sensorAcceleromete = null;
	private static int rorate_degree = -1;
	private static int pre_rorate_degree = 0;
	private static long count = 0;
	/**
	 * Must be set through SetAppContext before instance() is first called, because bindBroadcast
	 * registers the receiver on it; network checks, toasts and broadcasts also use it.
	 */
	public  static Context context = null;
	private static int localVideoHeight =1;
	private static int localVideoWidth =1;
	public static Uri ringUri =null;
	/**
	 * Bit flags kept in videoStatus: INITED_VCORE once the remote surface has been handed to the
	 * video core, STARTED_PREVIEW once camera.startPreview has succeeded.
	 */
	private final static int INITED_VCORE = 1;
	private final static int STARTED_PREVIEW = 2;
	
	/**
	 * Starts empty, so GetDeviceId gives a new UUID on each call until the init handler stores one
	 * here.
	 */
	static String deviceId = "";
	public static void SetCommonCB(ICommonGalnefenConnCB_V2_2 icb)
	{
		iCommonCB_V2_2 = icb;
	}

	public static void SetRecordCB(IRecordGalnefenConnCB_V2_2 icb)
	{
		iRecordCB_V2_2 = icb;
	}

	public static void SetGroupCB(IGroupGalnefenConnCB_V2_2 icb)
	{
		iGroupCB_V2_2 = icb;
	}

	//设置app的上下文
	public static void SetAppContext(Context cont)
	{
		context=cont;
	}
	
	/**
	 * Message what values for eventHandler: EVENT_CONNECT carries a Notice, TIMER_WHOLE_OCCUPY
	 * carries a "guid;..." string.
	 */
	public final static int TIMER_WHOLE_OCCUPY = 0x1;//occupy 队列消息
	public final static int EVENT_CONNECT = 0x0;
	String packgeName;
	/**
	 * Worked out once at class load: 2 below API 11, otherwise 3, matching
	 * AudioManager.MODE_IN_CALL and MODE_IN_COMMUNICATION; mianTi uses it when the speaker is
	 * turned off.
	 */
	public final static int AUDIO_MODE_IN_COMMUNICATION = (Build.VERSION.SDK_INT < 11) ? 2 : 3;		//声音模式
	/**
	 * Creates the adapter and binds the connectivity receiver only on the first call, so the
	 * receiver is registered once; there is no locking, so the first call should come from one
	 * thread, with context already set.
	 */
	public static GalnefenConnEvtAdapter instance() {
		if (sharedInstance == null){
			sharedInstance = new GalnefenConnEvtAdapter();
			bindBroadcast();
		}
		return sharedInstance;
	}
	
	/**
	 * Returns null until instance() has run; handleNotice and the camera callbacks reach the
	 * adapter through this.
	 */
	public static GalnefenConnEvtAdapter getService() {
		return sharedInstance;
	}
    /**
     * These setters pass one value to SetExtIntProperty under a fixed numeric id;
     * setRemotePreviewAdjustRotate always sends 90.
     */
    public void setLocalRotate(int rotate){
    	setExtIntProperty(53,rotate);
    }
    public void setRemotePreviewUIRotate(int rotate){
    	setExtIntProperty(54,rotate);
    }
    
    public void setRemotePreviewAdjustRotate(){		
    	setExtIntProperty(56,90);		
   }
    // 1 selects the back camera, 0 the front camera
    public void enableUseBackCammera(boolean enabled){		
    	setExtIntProperty(57,enabled?1:0);		
    }
		
	/**
	 * Runs on eventHandler's looper thread for each Notice; each case pulls named fields out of
	 * the JSON text in data and calls the matching callback, and unknown ids fall to default and
	 * are dropped.
	 */
	private static void handleNotice(int eventid, String data){
		switch (eventid) {
			case CbEventIdDef.GALNEFEN_ANDROID_ON_INTI:
				int retInit =StringUtils.getIntValue("reason", data) ;
				if(retInit==0){
					// once initialization is successful, configurations can be set
					ManageLog.E(TAG,"VERSION=GalneFen.Net Connect Event For Android V2.2.1.2");
					// getService() is not null here, because Init is an instance method and so
					// instance() has already run.
					getService().setLocalRotate(0);
					getService().setRemotePreviewUIRotate(0);
					getService().setSoftRenderColorFormat(0);
					
					ManageLog.E(TAG,"setLocalRotate--setRemotePreviewUIRotate  setSoftRenderColorFormat");
					
					ManageLog.D(TAG, "deviceId = " + deviceId);
					
					// When the engine has no unique id yet, GetDeviceId gives deviceId or a new
					// UUID; storing it in deviceId makes later GetDeviceId calls return the same
					// value.
					if(GalnefenConnEvtJni.GalnefenGetUniqueId() == null || GalnefenConnEvtJni.GalnefenGetUniqueId().trim().equals("")){
						deviceId = GalnefenConnEvtAdapter.instance().GetDeviceId();
						GalnefenConnEvtJni.GalnefenSetUniqueId(deviceId);
						ManageLog.D(TAG, "deviceId=" + deviceId);
					}
				}
				// OnInit gets the reason whether init succeeded or failed.
				iCommonCB_V2_2.OnInit(StringUtils.getIntValue("reason", data));
				break;
			case CbEventIdDef.GALNEFEN_ANDROID_ON_UNINIT:
				iCommonCB_V2_2.OnUninit(StringUtils.getIntValue("reason", data));
				break;
			case CbEventIdDef.GALNEFEN_ANDROID_ON_REGISTER:
				iCommonCB_V2_2.OnRegister(StringUtils.getIntValue("reason", data),StringUtils.getStringValue("szNubeNum", data));
				break;
			case CbEventIdDef.GALNEFEN_ANDROID_ON_UNREGISTER:
				Log.e(TAG,"GALNEFEN_ANDROID_ON_UNREGISTER------");
				iCommonCB_V2_2.OnUnregister(StringUtils.getIntValue("reason", data));
				break;
			case CbEventIdDef.GALNEFEN_ANDROID_ON_LOGIN:
				iCommonCB_V2_2.OnLogin(StringUtils.getIntValue("reason", data));
				// On success SetRKlibPath gets the app files directory, and it looks for
				// librk264.so in the sibling lib/ directory.
				if(StringUtils.getIntValue("reason", data) == 0)
					SetRKlibPath(context.getApplicationContext().getFilesDir().getAbsolutePath());
				break;
			case CbEventIdDef.GALNEFEN_ANDROID_ON_LOGOUT:
				iCommonCB_V2_2.OnLogout(StringUtils.getIntValue("reason", data));
			
				int res=StringUtils.getIntValue("reason", data);
				break;
			case CbEventIdDef.GALNEFEN_ANDROID_ON_RING:
				iCommonCB_V2_2.OnRing(StringUtils.getStringValue("sid", data));
				break;
			case CbEventIdDef.GALNEFEN_ANDROID_ON_CONNECT:
				ManageLog.D(TAG, "---GALNEFEN_ANDROID_ON_CONNECT stopRing before");						
				// Ringing stops first, then the camera is sized from mediaFormat before OnConnect,
				// so a preview the app starts from that callback already uses the new vwidth and
				// vheight.
				stopRing();
				ManageLog.D(TAG, "---GALNEFEN_ANDROID_ON_CONNECT stopRing end");		
				int videoFormat = StringUtils.getIntValue("mediaFormat", data);		
				getService().setCameraSizeByFormat(videoFormat);
				iCommonCB_V2_2.OnConnect(videoFormat,StringUtils.getStringValue("sid", data));
				break;
			case CbEventIdDef.GALNEFEN_ANDROID_ON_DISCONNECT:
				isVideoMute = false;
				ManageLog.D(TAG, "---GALNEFEN_ANDROID_ON_DISCONNECT stopRing before");						
				stopRing();
				ManageLog.D(TAG, "---GALNEFEN_ANDROID_ON_DISCONNECT stopRing end");
				
				iCommonCB_V2_2.OnDisconnect(StringUtils.getIntValue("reason", data),StringUtils.getStringValue("sid", data));
				
				// The app is asked to stop the camera only when the preview is marked started but
				// the native camera handle is already 0, as left by the stop-preview event or
				// stopCameraPreview.
				if(getService().isViewStatus(STARTED_PREVIEW) && !getService().isNativeContext4CameraAvailable()){
					//close camera now
					iCommonCB_V2_2.OnStopCameraPreview();
				}
				if(openDi == true){
					//关闭滴声检测（还原为默认值关闭）
					GalnefenConnEvtJni.SetCalibrationProperty(0);//关闭滴声检测
					GalnefenConnEvtJni.SetExtIntProperty(33,0);
					openDi = false;
				}

				break;
			case CbEventIdDef.GALNEFEN_ANDROID_ON_NEWCALL:
				
				String cad=StringUtils.getStringValue("szExtendSignalInfo", data);
				
				// Setting openDi here lets the disconnect branch know calibration was switched on
				// and must be switched off again.
				if (StringUtils.getIntValue("callType", data) == 2) {
					// open voice test for a video call
					openDi=true;
					GalnefenConnEvtJni.SetCalibrationProperty(1);	
					ManageLog.D(TAG,"视频入呼叫 滴声检测end---");

				}
				iCommonCB_V2_2.OnNewcall(StringUtils.getStringValue("szCallerNum", data), StringUtils.getStringValue("szCallerNickname", data), StringUtils.getStringValue("sid", data), StringUtils.getIntValue("callType", data),cad);
				
				break;
			case CbEventIdDef.GALNEFEN_ANDROID_ON_ASYNACDQUEUE:
				iCommonCB_V2_2.OnOccupyingAgentQueuePos(StringUtils.getStringValue("accessNum", data), StringUtils.getIntValue("pos", data));
				break;
			case CbEventIdDef.GALNEFEN_ANDROID_ON_SYSACDQUEUE:
				iCommonCB_V2_2.OnMakeCallQueuePos(StringUtils.getStringValue("accessNum", data), StringUtils.getIntValue("pos", data));
				break;
			case CbEventIdDef.GALNEFEN_ANDROID_ON_OCCUPYINGAGENT:
				iCommonCB_V2_2.OnOccupyingAgent(StringUtils.getStringValue("seqId", data),StringUtils.getIntValue("reason", data), StringUtils.getStringValue("nubeNum", data));
				break;
			case CbEventIdDef.GALNEFEN_ANDROID_ON_SENDMESSAGE:
				iCommonCB_V2_2.OnIM_SendMessage(StringUtils.getStringValue("msgId", data), StringUtils.getIntValue("result", data), 
						Long.parseLong(StringUtils.getStringValue("sendTime", data).equals("") ? "0" : StringUtils.getStringValue("sendTime", data)));
				break;
			case CbEventIdDef.GALNEFEN_ANDROID_ON_NEWMESSAGE:
			{
				// Inside this block the local context hides the static Context field; the nested
				// JSON string is parsed again for text, thumbUrl and durationSec.
				String context=StringUtils.getStringValue("context", data);
				String text=StringUtils.getStringValue("text", context);
				String thumUrl=StringUtils.getStringValue("thumbUrl", context);
				int durationSec=StringUtils.getIntValue("durationSec", context);
				iCommonCB_V2_2.OnIM_NewMsgArrive(StringUtils.getStringValue("msgType", data), StringUtils.getStringValue("title", data), 
						StringUtils.getStringValue("sender", data), StringUtils.getStringValue("msgId", data), text, thumUrl,
						StringUtils.getStringValue("nickName", data), StringUtils.getStringValue("sendTime", data),
						durationSec,Long.parseLong(StringUtils.getStringValue("serverTime", data).equals("") ? "0" : StringUtils.getStringValue("serverTime", data)));
				break;
			}
			case CbEventIdDef.GALNEFEN_ANDROID_ON_UPLOADFILE:
				iCommonCB_V2_2.OnIM_Upload(StringUtils.getStringValue("seqId", data), StringUtils.getStringValue("urlJson", data));
				break;
			case CbEventIdDef.GALNEFEN_ANDROID_ON_TAKEPICTURE:
				iRecordCB_V2_2.OnTakePicture(StringUtils.getIntValue("reason", data), StringUtils.getIntValue("seqNum", data), StringUtils.getStringValue("picPath", data));
				break;
			case CbEventIdDef.GALNEFEN_ANDROID_ON_RECORD:
				iRecordCB_V2_2.OnRecord(StringUtils.getIntValue("reason", data), StringUtils.getIntValue("type", data), StringUtils.getStringValue("recPath", data));
				break;
			case CbEventIdDef.GALNEFEN_ANDROID_ON_SENDONLINENOTIFY:
				iCommonCB_V2_2.OnSendOnlineNotify(StringUtils.getIntValue("reason", data), StringUtils.getIntValue("seqNum", data));
				break;
			case CbEventIdDef.GALNEFEN_ANDROID_ON_NEWONLINENOTIFY:
				iCommonCB_V2_2.OnNewOnlineNotify(StringUtils.getStringValue("sender", data), StringUtils.getStringValue("notifyInfo", data));
				break;
			case CbEventIdDef.GALNEFEN_ANDROID_ON_REMOTECAMERAENABLED:
				iCommonCB_V2_2.OnRemoteCameraEnabled(StringUtils.getIntValue("bEnabled", data) != 0);
				break;
			case CbEventIdDef.GALNEFEN_ANDROID_ON_STARTCAMERAPREVIEW:
				String handle=StringUtils.getStringValue("callHandler", data);
				// callHandler must be a decimal long; it becomes the native camera context that
				// pushFrame sends with each frame.
				long handle_l=Long.parseLong(handle);
				int vFormat = StringUtils.getIntValue("videoFormat", data);
				getService().setNativeContext4Camera(handle_l);
				iCommonCB_V2_2.OnStartCameraPreview(vFormat);
				
				break;
			case CbEventIdDef.GALNEFEN_ANDROID_ON_STOPCAMERAPREVIEW:
				// The handle is cleared before the camera is released, so the adapter drops the
				// old context before the camera goes away.
				getService().setNativeContext4Camera(0);
				getService().stopCamera_();
				break;
			case CbEventIdDef.GALNEFEN_ANDROID_ON_CAMERARESETNOTIFY:
				int videoFormat_t = StringUtils.getIntValue("videoFormat", data);
				// The camera is resized from videoFormat, and the same value is passed as the
				// restart reason: tryRestartCamera treats 0 as stop and mute, and any other value
				// as reopen.
				getService().setCameraSizeByFormat(videoFormat_t);
				ManageLog.D(TAG, "tryRestartCamera() begin----");
				getService().tryRestartCamera(videoFormat_t);
				ManageLog.D(TAG, "tryRestartCamera() end------");
				break;
			case CbEventIdDef.GALNEFEN_ANDROID_ON_SENDMESSAGECOMB:
				iCommonCB_V2_2.OnIM_SendMessageComb(StringUtils.getStringValue("msgId", data), StringUtils.getIntValue("result", data), Long.parseLong(StringUtils.getStringValue("sendTime", data).equals("") ? "0" : StringUtils.getStringValue("sendTime", data)));
				break;

			case CbEventIdDef.GALNEFEN_ANDROID_ON_AGENTDISCONNECT:
				iCommonCB_V2_2.OnAgentDisconnect(StringUtils.getStringValue("guid", data), StringUtils.getIntValue("reason", data), StringUtils.getStringValue("agentNum", data));
				break;
			case CbEventIdDef.GALNEFEN_ANDROID_ON_NEWPERMITUSERCALL:
				iCommonCB_V2_2.OnNewPermitUserCall(StringUtils.getStringValue("guid", data),StringUtils.getStringValue("agentNum", data),StringUtils.getIntValue("callType", data));
				break;
			case CbEventIdDef.GALNEFEN_ANDROID_ON_NEWUNPERMITUSERCALL:
				iCommonCB_V2_2.OnNewUnPermitUserCall(StringUtils.getStringValue("guid", data),StringUtils.getStringValue("agentNum", data),StringUtils.getIntValue("callType", data));
				break;
			case CbEventIdDef.GALNEFEN_ANDROID_ON_CDRNOTIFY:
				ManageLog.E(TAG,"cdr come from jni---");
				iCommonCB_V2_2.OnCdrNotify(StringUtils.getStringValue("cdrInfo", data));
				break;
				
			case CbEventIdDef.GALNEFEN_ANDROID_ON_CALLERCALLHANLERNOTIFY:
				String callHandler = StringUtils.getStringValue("callHandler", data);
				
				// The handle is only stored here, and startCamera_ later passes it to
				// setNativeContext4Camera.
				getService().curCallHandle = Long.parseLong(callHandler);
				break;

			case CbEventIdDef.GALNEFEN_ANDROID_ON_UPLOADFILEPROCESS:
				ManageLog.E(TAG,"from jni-uploadPercent--" +
						"--");

				// Worked example: total 300 and now 37 give 12.333…, which is formatted as "12.33"
				// (Locale.US keeps the dot that Float.parseFloat needs) and reported as 12;
				// results under 1 are reported as 0, and a total of 0 is only logged.
				int total = StringUtils.getIntValue("total" , data);
				int now = StringUtils.getIntValue("now" , data);
	            ManageLog.E(TAG,"from jni-uploadPercent-total:" + total +"now:" + now);

				if(total==0)
					ManageLog.E(TAG,"total percent=0");
				else if(now==0)
				{
					iCommonCB_V2_2.OnIM_UpLoadFileProcess(StringUtils.getStringValue("seqId" , data), now);
				}	
				else {
					NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
					// 设置精确到小数点后2位        
					numberFormat.setMaximumFractionDigits(2);        
					String result = numberFormat.format((float)now/(float)total*100);       
			        float myfloat=Float.parseFloat(result);
			        if(myfloat<1)
						{
			        	iCommonCB_V2_2.OnIM_UpLoadFileProcess(StringUtils.getStringValue("seqId" , data), 0);
						}
			        else
			        iCommonCB_V2_2.OnIM_UpLoadFileProcess(StringUtils.getStringValue("seqId" , data), (int)myfloat);
				}
				
				break;
				
			case CbEventIdDef.GALNEFEN_ANDROID_ON_REMOTEROTATE:
				log("GALNEFEN_ANDROID_ON_REMOTEROTATE="+StringUtils.getIntValue("remoteRotate", data));
				CallingData.setRemoterotate(StringUtils.getIntValue("remoteRotate", data));
				// The new remote rotation is stored in CallingData before the broadcast, so
				// receivers can read it when they handle GALNEFEN_ROTATE.
				sendBroadcase("GALNEFEN_ROTATE", "null");
				break;	
			case CbEventIdDef.GALNEFEN_ANDROID_ON_GROUP_OPERATE_CALLBACK:
				String message=StringUtils.getStringValue("message", data);
				// Group events go to iGroupCB_V2_2 without a null check, so SetGroupCB must be
				// called before group operations start.
				iGroupCB_V2_2.OnGroupOperateCallBack(StringUtils.getIntValue("result", data), StringUtils.getIntValue("type", data), message);
				break;
			case CbEventIdDef.GALNEFEN_ANDROID_ON_GROUP_EVENT_NOTIFY:
				String message2=StringUtils.getStringValue("message", data);
				iGroupCB_V2_2.OnNewGroupEventNotify(StringUtils.getIntValue("type", data), message2);
				break;
			case CbEventIdDef.GALNEFEN_ANDROID_ON_GROUP_MGR_SENDMESSAGE:
				// A blank sendTime, even after trim, is reported as 0; otherwise it is parsed as a
				// long.
				if(StringUtils.getStringValue("sendTime", data).trim().equals(""))
					iGroupCB_V2_2.OnGroupSendMsg(StringUtils.getStringValue("msgId", data), 0,StringUtils.getIntValue("result", data));
				else
					iGroupCB_V2_2.OnGroupSendMsg(StringUtils.getStringValue("msgId", data),
							Long.parseLong(StringUtils.getStringValue("sendTime", data).equals("") ? "0" : StringUtils.getStringValue("sendTime", data)), StringUtils.getIntValue("result", data));
				break;
			case CbEventIdDef.GALNEFEN_ANDROID_ON_GROUP_NEW_MESSAGE_ARRIVE:
			{
				String contextJdon=StringUtils.getStringValue("context", data);
				int durationSec=StringUtils.getIntValue("durationSec", contextJdon);
				String text2=StringUtils.getStringValue("text", contextJdon);
				String thumUrl2=StringUtils.getStringValue("thumbUrl", contextJdon);
				
				// Stays 0 when serverTime is missing or empty, so the group callback always gets a
				// number.
				long severtime=0;
				if(StringUtils.getStringValue("serverTime", data) != null && !StringUtils.getStringValue("serverTime", data).equals("")){
					ManageLog.D(TAG, "serverTime="+StringUtils.getStringValue("serverTime", data));
					severtime=Long.parseLong(StringUtils.getStringValue("serverTime", data).equals("") ? "0" : StringUtils.getStringValue("serverTime", data));
					ManageLog.D(TAG, "serverTime="+"long()"+Long.parseLong(StringUtils.getStringValue("serverTime", data).equals("") ? "0" : StringUtils.getStringValue("serverTime", data)));
				}else
					ManageLog.D(TAG, "serverTime=null");
				iGroupCB_V2_2.OnGroupNewMsgArrive(StringUtils.getStringValue("msgType", data), StringUtils.getStringValue("sender", data) , StringUtils.getStringValue("msgId", data), text2, 
						thumUrl2, StringUtils.getStringValue("nickName", data), StringUtils.getStringValue("sendTime", data), 
						durationSec, StringUtils.getStringValue("groupID", data),severtime);
				break;
			}
			case CbEventIdDef.GALNEFEN_ANDROID_ON_LOGIN_WITH_TOKEN:
				iCommonCB_V2_2.OnLoginWithToken(StringUtils.getIntValue("reason", data), StringUtils.getStringValue("token", data));
				break;
				
			case CbEventIdDef.GALNEFEN_ANDROID_ON_SEND_SHORT_MSG:
				iCommonCB_V2_2.OnSendShortMsg(StringUtils.getIntValue("msgId", data), StringUtils.getIntValue("reason", data));
				break;
		
			case CbEventIdDef.GALNEFEN_ANDROID_ON_NEW_SHORT_MSG_ARRIVE:
				iCommonCB_V2_2.OnNewShortMsgArrive(StringUtils.getStringValue("sender", data), StringUtils.getStringValue("message", data));
				break;	

			case CbEventIdDef.GALNEFEN_ANDROID_ON_NEW_MONITORCALL:
				
				String extendSignalInfo=StringUtils.getStringValue("szExtendSignalInfo", data);
				// Same calibration switch as for a normal incoming video call, so the disconnect
				// branch turns it off again.
				if (StringUtils.getIntValue("callType", data) == 2) {
					// open voice test for a video call
					openDi=true;
					GalnefenConnEvtJni.SetCalibrationProperty(1);	
					ManageLog.D(TAG,"视频入呼叫 滴声检测end---");

				}
				iCommonCB_V2_2.OnNewMonicall(StringUtils.getStringValue("szCallerNum", data), StringUtils.getStringValue("szCallerNickname", data), StringUtils.getStringValue("sid", data), StringUtils.getIntValue("callType", data),extendSignalInfo);
				
				break;
			case CbEventIdDef.GALNEFEN_ANDROID_ON_SDK_DEBUG_CALL_BACK:
				iCommonCB_V2_2.OnSDKDebugInfo(StringUtils.getStringValue("debugInfo", data));
				break;
			case CbEventIdDef.GALNEFEN_ANDROID_ON_LOG_UPLOAD_CALL_BACK:
				ManageLog.D(TAG,"GALNEFEN_ANDROID_ON_LOG_UPLOAD_CALL_BACK");
				iCommonCB_V2_2.OnUploadLog(StringUtils.getIntValue("reason", data));
				break;
			default:
				break;
		}
	}


	private static void log(String message)
	{
		Log.d(TAG, message);
	}
	/**
	 * Read by the connectivity receiver to decide whether a network change should be reported.
	 */
	public static String getLastLocalIp(){
		return lastLocalIp;
	}

/**
 * Returns 2 on a repeated call within 2000 ms, and 3 when there is no network or no non-loopback
 * IPv4 address. Otherwise it returns GalnefenInit's result. initJson must not be null.
 */
public  int Init(String initJson)
	{
	ManageLog.D(TAG,"Init----");
	int ret = 2;

	// Both early exits happen before the IP is recorded, so a repeated or offline call changes no
	// state.
	if (CommonUtil.isFastDoubleClick(2000))
		{
			ManageLog.D(TAG,"快速点击");
			ret = 2;
			return ret;
		}
	if (!CommonUtil.isNetworkAvailable(context))
		{
			ManageLog.D(TAG,"网络不行---");
			ret = 3;
			return ret;
		}
	getService();
	
	//start first time, record last time local ip
    lastLocalIp=getLocalIpAddress();
	String sdcardPath=Environment.getExternalStorageDirectory().getPath()+"/" + CommonGalnefenConnSDKAPI_V2_2.packagename ;
	ManageLog.D(TAG,"Init["+ lastLocalIp + " " + sdcardPath.length()+"]");
	ManageLog.D(TAG, "version=2.2.1.0");

			if(lastLocalIp!=null && !lastLocalIp.equals(""))
			{
				//释放ini 配置文件
				Environment.getExternalStorageDirectory().getPath();
				// A missing ini file is copied from the app assets on a new thread, and Init does
				// not wait for the copy before calling GalnefenInit.
				final String filpath=CommonUtil.getSDPath()+"/" + CommonGalnefenConnSDKAPI_V2_2.packagename + "/butelconnect.ini";
				ManageLog.E(TAG,"----"+filpath);
					File filecheck=new File(filpath);
					if(!filecheck.exists()){
						ManageLog.E(TAG,"not exist init butelconnect.ini---"+filpath);
						new Thread(new Runnable() {
							@Override
							public void run() {
								String date = AppInstallReceiver.readAssets(context,"butelconnect.ini");
								try {
									AppInstallReceiver.writeFileSdcardFile(filpath,date);
								} catch (IOException e) {
									Log.d("slk","error");
									e.printStackTrace();
								}
							}
						}).start();
					}

				sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);

				sensorAcceleromete = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);//获取加速度传感器


			// A blank initJson is replaced by a default config with sdCardPath, netType from
			// getNetType, deviceType 2 and isTokenMgr 0; any other text goes to the engine
			// unchanged.
			if(initJson.trim().equals(""))
			{
				JSONObject intJson = new JSONObject();
				try {
					ManageLog.D(TAG,"sdcardPath="+sdcardPath);
					intJson.put("sdCardPath", sdcardPath);
					intJson.put("netType", getNetType());
					intJson.put("deviceType", 2);
					intJson.put("isTokenMgr", 0);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				ManageLog.D(TAG,"intJson.toString()="+intJson.toString());
				ret=GalnefenConnEvtJni.GalnefenInit(intJson.toString());
			}
			else
			{
				ManageLog.D(TAG,"intJson.toString()="+initJson);
				ret=GalnefenConnEvtJni.GalnefenInit(initJson);
			}

			
			}
			else
			{
				ret = 3;
			}

		return ret;
	
	}

    
/**
 * Returns the index (0 for x, 1 for y, 2 for z) of the axis with the strictly largest magnitude;
 * ties give 2, for example (3,-5,1) gives 1 and (4,4,1) gives 2.
 */
public static int getMaxDimenFactor(float fX,float fY,float fZ)
{
	int nMaxIndex = 2;
	if(Math.abs(fX) > Math.abs(fY)&&Math.abs(fX) > Math.abs(fZ))
		nMaxIndex = 0;
	else if(Math.abs(fY) > Math.abs(fX)&&Math.abs(fY) > Math.abs(fZ))
		nMaxIndex = 1;
	else if(Math.abs(fZ) > Math.abs(fY)&&Math.abs(fZ) > Math.abs(fX))
		nMaxIndex = 2;
	return nMaxIndex;
}
	/**
	 * Maps NetWorkUtil codes to the engine's netType: 5–7 give 2, 8–10 give 3, 14 gives 1, and 4
	 * or any other code gives 0.
	 */
	private int getNetType()
	{
		int net_type=0;
		int type= NetWorkUtil.checkNetworkType(context);
		switch (type) {
		case 4:
			net_type = 0;
			break;
		case 5:
		case 6:
		case 7:
			net_type = 2;
			break;
		case 8:
		case 9:
		case 10:
			net_type = 3;
			break;
		case 14:
			net_type = 1;
			break;
		default:
			ManageLog.D(TAG," default getNetType type=" + net_type);
			net_type = 0;
			break;
		}
		ManageLog.D(TAG,"getNetType type=" + net_type);
		return  net_type;
	}
	
	public int unInit()
	{
		ManageLog.D(TAG,"unInit()");
		int ret = GalnefenConnEvtJni.GalnefenUnInit();
		ManageLog.D(TAG,"GalnefenUnInit result=" + ret);
		return ret;
	}
	
	/**
	 * When offline it returns 3 without calling the engine; otherwise it returns the native
	 * result, with the password logged only as ***.
	 */
	public int register(String appkey,String pass)
	{
		
		int ret;
		if (!CommonUtil.isNetworkAvailable(context))
		{
			ManageLog.D(TAG,"网络问题");
				ret = 3;
			return ret;
		}

		ManageLog.D(TAG,"register["+appkey+",***]");
		ret=GalnefenConnEvtJni.GalnefenRegister(appkey, pass);
		ManageLog.D(TAG,"GalnefenRegister result=" + ret);
		return ret;
	}
	/**
	 * Adds the 2000 ms repeat guard (returns 2) before the network check (returns 3), as logout
	 * and makecall also do.
	 */
	public int unregister(String appkey,String num ,String pass)
	{
		int ret;
		
		if (CommonUtil.isFastDoubleClick(2000))
		{
			ManageLog.D(TAG,"快速点击");
			ret = 2;
			return ret;
		}
		if (!CommonUtil.isNetworkAvailable(context))
		{
			ManageLog.D(TAG,"网络问题");
				ret = 3;
			return ret;
		}

		ManageLog.D(TAG,"unRegister[appkey:"+appkey+",num:"+num+",pass:***]");
		
		ret=GalnefenConnEvtJni.GalnefenUnRegister(appkey,num, pass);
		ManageLog.D(TAG,"GalnefenUnRegister result=" + ret);
		return ret;
	}
	public int login(final String appkey,String numb,String pass,String nikename,String userUniqueIdentifer)
	
	{
		int ret;
		
		if (!CommonUtil.isNetworkAvailable(context))
		{
			ManageLog.D(TAG,"网络问题");
				ret = 3;
			return ret;
		}

		ManageLog.D(TAG,"login["+"appkey:"+appkey+",num:"+numb+",pass:***"+",nikename:"+nikename+"]");

		
		ret=GalnefenConnEvtJni.GalnefenLogin(appkey,numb,pass,nikename,userUniqueIdentifer);
		ManageLog.D(TAG,"GalnefenLogin result=" + ret);
		return ret;
	}
	
	/**
	 * Has no network or repeat check, so the native result is always returned; the token is masked
	 * in the log.
	 */
	public int loginWithToken(String appkey,String token,String numb,String nickname,String userUniqueIdentifer)
	{
		ManageLog.D(TAG,"loginWithToken["+"appkey:"+appkey+",token:***"+",num:"+numb+
				",nikename:"+nickname+ "userUniqueIdentifer" + userUniqueIdentifer + "]");
		int ret=GalnefenConnEvtJni.GalnefenLoginWithToken(appkey,token,numb,nickname,userUniqueIdentifer);

		return ret;
		
	}
	
	
	public int logout()
	{
		int ret;
		

		if (CommonUtil.isFastDoubleClick(2000))
			{
				ManageLog.D(TAG,"快速点击");
				ret = 2;
				return ret;
			}
		if (!CommonUtil.isNetworkAvailable(context))
			{
			ManageLog.D(TAG,"网络问题");
					ret = 3;
				return ret;
			}
		ManageLog.D(TAG,"logout()");
		ret=GalnefenConnEvtJni.GalnefenLogout();
		ManageLog.D(TAG,"GalnefenLogout result=" + ret);
		return ret;
		
	}
	// returns "guid;result", or the error code when there is no network
	public String galnefenOccupyingAgentEvent(String accessnube,String cad,int timeoutsec)
	{
		int ret;
		
		if (!CommonUtil.isNetworkAvailable(context))
		{
			ManageLog.D(TAG,"网络问题");
			ret = 3;
			return ret+"";
		}
		// A new UUID marks this request, and the returned "guid;result" string has the shape the
		// TIMER_WHOLE_OCCUPY handler splits, taking the part before the first ';'.
		String guid=StringUtils.getUUID();
		
					ManageLog.D(TAG,"GalnefenOccupyingAgentEvent(" + accessnube + ";" + cad + ";" + timeoutsec+ ";" +guid + ")");
					int result=GalnefenConnEvtJni.GalnefenOccupyingAgentEvent(accessnube,cad,timeoutsec,guid);
					// toast needs a thread with a Looper, so this method must be called from one.
					toast("Occupy="+StringUtils.occupyReason(result));
					ManageLog.D(TAG,"GalnefenOccupyingAgentEvent result=" + result);
		
		return guid+";"+result;
	}
	

	public int makecall(String dstnum,int calltype,String dstnickname,String cad,int priority)
	{
		int ret = 2;

		if (CommonUtil.isFastDoubleClick(2000))
			{
				ManageLog.D(TAG,"快速点击");
				ret = 2;
				return ret;
			}
		if (!CommonUtil.isNetworkAvailable(context))
			{
			ManageLog.D(TAG,"网络问题");
					ret = 3;
			
				return ret;
			}

		// For a video call (calltype 2), property 33 and calibration are switched on before
		// dialing.
		if(calltype==2)
		{
			//open voice test
			ManageLog.D(TAG,"视频外呼 开滴声---");			
			GalnefenConnEvtJni.SetExtIntProperty(33,1);
			GalnefenConnEvtJni.SetCalibrationProperty(1);
			ManageLog.D(TAG,"视频外呼 开滴声end---");
		}
		
		ManageLog.D(TAG,"makecall["+dstnum+" "+calltype+" "+dstnickname+" "+cad+" "+priority+"]");

		// cad must not be null, because its length is passed along with it.
		ret =GalnefenConnEvtJni.GalnefenMakeCall(dstnum, calltype, dstnickname, cad,cad.length(),priority);
		ManageLog.D(TAG,"GalnefenMakeCall result=" + ret);
		return ret;
		
	}
	

	/**
	 * Works like makecall without the repeat guard, with the same calibration switch for calltype
	 * 2.
	 */
	public int monitorcall(String dstnum,int calltype,String cad)
	{
		int ret;


		if (!CommonUtil.isNetworkAvailable(context))
			{
			ManageLog.D(TAG,"网络问题");
					ret = 3;
			
				return ret;
			}

		if(calltype==2)
		{
			//open voice test
			ManageLog.D(TAG,"视频外呼 开滴声---");			
			GalnefenConnEvtJni.SetExtIntProperty(33,1);
			GalnefenConnEvtJni.SetCalibrationProperty(1);
			ManageLog.D(TAG,"视频外呼 开滴声end---");
		}
		
		ManageLog.D(TAG,"makecall["+dstnum+" "+calltype+" "+cad+"]");

		ret =GalnefenConnEvtJni.GalnefenMonitorCall(dstnum, calltype,cad);
		ManageLog.D(TAG,"GalnefenMakeCall result=" + ret);
		return ret;
	}


	
	public int answercall()
	 {
		 ManageLog.D(TAG,"answercall()");
		 int ret=GalnefenConnEvtJni.GalnefenAnswerCall();
		 
		 ManageLog.D(TAG,"Init result=" + ret);
		 return ret;
		
	 }
	 public int hungupcall(int reason)
	{
		ManageLog.D(TAG,"hungupcall(reason:"+reason+")");
		int ret= GalnefenConnEvtJni.GalnefenHangupCall(reason);
		// Ringing stops after the native hangup, whatever the hangup returns.
		stopRing();
		ManageLog.D(TAG,"GalnefenHangupCall result=" + ret);
		return ret;

	}

	 
	/**
	 * Returns "3" when there is no network. Otherwise it returns the generated message id even if
	 * the native call fails, since the result is only logged. receivers must not be null.
	 */
	public String imsendmessage(String msgtype,String title,String[] receivers,String text,String url)
	{
		int ret;
		String msgid;
		
		
		if (!CommonUtil.isNetworkAvailable(context))
			{
			ManageLog.D(TAG,"网络不行---");
				ret = 3;
				return ret+"";
			}
		msgid=StringUtils.getUUID();
		ManageLog.D(TAG,"butelimsendmessage(msgtype="+msgtype+", title="+title+",reces.length="+receivers.length+",msgid="+msgid+",text="+text+",url="+url+",msgid="+msgid+")");
		// The array length is passed as the receiver count, so the native side reads every entry.
		ret= GalnefenConnEvtJni.GalnefenIMSendMessage(msgtype, title,receivers,receivers.length,msgid, text, url);
		ManageLog.D(TAG,"GalnefenIMSendMessage result=" + ret);
		
		return msgid;
		
	}


/**
 * Has no network check; the generated seqId is returned even if the native call fails, and later
 * upload and progress events carry it as seqId.
 */
public String imuploadfile(String path,int timerout)
	{
		
		ManageLog.D(TAG,"imuploadfile(path="+path+", +timerout="+timerout+")");
		
		String seqid=StringUtils.getUUID();
		int ret=GalnefenConnEvtJni.GalnefenIMUpLoadFile(path, timerout,seqid);
	
		ManageLog.D(TAG,"GalnefenIMUpLoadFile="+ret);
		return seqid;
	
	}

		
	public void toast(String str)
	{
		Toast toast=Toast.makeText(context, str,Toast.LENGTH_LONG);
		toast.show();
	}


	
	/**
	 * Sends 1 or 0 to property 23 and copies the state into CallStatus so other code can read it.
	 */
	public void SetMute(boolean mute)
	{
		if(mute)
		{
			setExtIntProperty(23,1);
		}
		else
		{
			setExtIntProperty(23,0);
		}
		CallStatus.setMuteStatus(mute);
	}
	

	public int tekepicture(int seqNum,int type)
	{
		ManageLog.D(TAG,"tekepicture(seqNum="+seqNum+", +type="+type+")");
		int ret=GalnefenConnEvtJni.GalnefenTakePicture(seqNum, type);

		ManageLog.D(TAG,"GalnefenTakePicture result=" + ret);
		return ret;
	}
	
	
	public int startrecord(int type,boolean hasSound)
	{
		ManageLog.D(TAG,"startrecord(type="+type+", +hasSound="+hasSound+")");

		int ret=GalnefenConnEvtJni.GalnefenStartRecord(type, hasSound);
		ManageLog.D(TAG,"GalnefenStartRecord result=" + ret);
		return ret;
	}
	public int stoprecord(int type)
	{
		ManageLog.D(TAG,"stoprecord(type="+type+")");
		int ret=GalnefenConnEvtJni.GalnefenStopRecord(type);
		ManageLog.D(TAG,"GalnefenStopRecord result=" + ret);
		return ret;
	}
	
	
	public int sendonlinenotify(String destnube,String msg)
	{
		int ret;
		

		if (!CommonUtil.isNetworkAvailable(context))
			{
			ManageLog.D(TAG,"网络不行---");
				
					ret = 3;
				
				return ret;
			}
		
		ManageLog.D(TAG,"sendonlinenotify(destnube="+destnube+", +msg="+msg+")");
		ret=GalnefenConnEvtJni.GalnefenSendOnlineNotify(destnube, msg);

		ManageLog.D(TAG,"adapter GalnefenSendOnlineNotify result=" + ret);
		return ret;
	}	

	public void setSoftRenderColorFormat(int rotate) {
		setExtIntProperty(63, rotate);
	}

	/**
	 * For "text2" the file path becomes a single space and the timeout 90 s; the result is "3"
	 * when offline, otherwise the new message id whatever the native result.
	 */
	public String sendImComb(String msgType, String title, String[] receivers, int receiversLen, String text,
			String filePath, int timeOutSec, int durationSec)
	{
		String msgid;

		if (!CommonUtil.isNetworkAvailable(context))
		{
			ManageLog.D(TAG,"网络不行---");
			return "3";
		}
		msgid=StringUtils.getUUID();
		if(msgType.equals("text2"))
		{
			filePath = " ";
			timeOutSec = 90;
		}
		ManageLog.D(TAG,"sendImComb IMSendMessageComb(msgType="+msgType+", title="+title+", receiversLen="+receiversLen
				+", text="+text+", msgid="+msgid+", filePath="+filePath+", timeOutSec="+timeOutSec+", durationSec="+durationSec+")");
		int ret=GalnefenConnEvtJni.IMSendMessageComb(msgType, title, receivers, receiversLen, text, msgid, filePath, timeOutSec, durationSec);
		ManageLog.D(TAG,"adapter jni IMSendMessageComb result=" + ret);
		return msgid;
	}

	public void initVcore(Surface surf)
	{
		ManageLog.D(TAG,"initVcore(surf="+surf+")");
		GalnefenConnEvtJni.InitVcoreSdk(surf);
	}

	public void uninitVcore()
	{
		ManageLog.D(TAG,"uninitVcore()");
		GalnefenConnEvtJni.UninitVcoreSdk();
	}

	/**
	 * Always returns 0, since SetMute gives no result.
	 */
	public int enableMute(boolean ismute)
	{
		ManageLog.D(TAG,"enableMute("+ismute+")");
		SetMute(ismute);
		return 0;
	}

	public int ReleaseAgent(String accessNube, String guid)
	{
		ManageLog.D(TAG,"ReleaseAgent("+accessNube+";"+guid+")");
		int ret=GalnefenConnEvtJni.GalnefenReleaseAgent(accessNube, guid);
		return ret;
	}

	public int getCameraType(){
		return cameraType;		
	}

	/**
	 * Frame rate applied on the next startCamera_; setVideoFps changes it.
	 */
	private int set_fps = 15;
	
	/**
	 * The frame callback is removed before stopPreview and release, so no frame arrives for a
	 * released camera; the buffers are dropped too, but videoStatus and the native handle are left
	 * as they are.
	 */
	public void stopCamera_() {
		if (camera != null) {
			ManageLog.D(TAG,"stopCamera [" + camera + "].");
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
			releaseCallbackBuffer();
		}
	}
	/**
	 * Facing of the open camera: 1 front, 0 back (the Camera.CameraInfo values), -1 after a failed
	 * open.
	 */
	private int cameraType = 1;
	private Camera camera = null;
	
	/**
	 * Warm-up state for pushFrame: 0 means not started, 1 means warm-up done, any other value is
	 * the start time in ms.
	 */
	private long firstFrameTime = 0;
	
	/**
	 * Bit mask of INITED_VCORE and STARTED_PREVIEW; it is read and changed only through the
	 * synchronized helpers.
	 */
	private int videoStatus = 0;
	/**
	 * Capture size, 640×480 until setCameraSizeByFormat changes it; it sets the preview size, the
	 * buffer length and the fixed surface sizes.
	 */
	private int vwidth = 640;
	private int vheight = 480;
	private int remoteVideoHeight = 0;
	private int remoteVideoWidth = 0;
	private long nativeCameraContext = 0;		// native handle for camera instance
	
	@SuppressLint("NewApi") public void startCamera_(int _cameraType, SurfaceHolder sHolder) {
		
		// Any facing other than 0 or 1 is treated as front (1).
		if (_cameraType != 0
				&& 1 != _cameraType) {
			_cameraType = 1;
		}
		ManageLog.D(TAG,"startCamera_ Facing [" + _cameraType + "], holder [" + sHolder + "].");

		if (camera == null) {																// get camera instance if he does not exist
			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			
			// Find the total number of cameras available
			int cameraCount = Camera.getNumberOfCameras();
			ManageLog.D(TAG,"cameraCount [" + cameraCount + "]");
			
			// search the camera instance
			for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
				Camera.getCameraInfo(camIdx, cameraInfo);
				ManageLog.D(TAG,"cameraIdx [" + cameraInfo.facing + "]");
				
				// A RuntimeException from Camera.open hangs up the call with 6100 and leaves
				// cameraType at -1.
				try{
					if (cameraInfo.facing == _cameraType) {
						camera = Camera.open(camIdx);
						
						if (camera != null){
							cameraType = _cameraType;
							break;
						}
						else
						{
							cameraType = -1;
						}
					}
				} catch (RuntimeException e) {  
					  e.printStackTrace();  
					  GalnefenConnEvtJni.GalnefenHangupCall(6100);
					  cameraType = -1;
					  return;
				}
			}
			
			// get instance of default camera
			if (camera == null) {
				// Camera.open() with no argument opens the first back-facing camera, or returns
				// null when there is none, so success is recorded as facing 0.
				camera = Camera.open();
				if(camera != null){
					cameraType = 0;
				}
				else
				{
					cameraType = -1;
				}
			}

			if (camera == null){
				cameraType = -1;
			}

			if (camera == null){
				return;
			} else {
				// Tells the engine which facing is in use through enableUseBackCammera.
				if(cameraType == 0)
					enableUseBackCammera(true);
				if(cameraType == 1)
					enableUseBackCammera(false);
				
				// A rejected parameter set is only printed, so preview goes on with the camera's
				// defaults.
				try{
					Camera.Parameters parameters = camera.getParameters();
			
			        parameters.setPreviewFormat(ImageFormat.NV21);										// yuv
			        parameters.setPreviewFrameRate(set_fps);											// frame rate
					parameters.setPreviewSize(vwidth, vheight);									// size of preview
					camera.setParameters(parameters);
				}catch(Exception e){
					e.printStackTrace();
				}
				try {
					// When the buffer API was found, three NV21-sized buffers are queued and
					// CameraPreviewCallback hands each one back after use; otherwise the camera
					// allocates a frame per callback.
					if (setPreviewCallbackWithBuffer != null) {		// if he can use buffer, special treatment.
						setPreviewCallbackWithBuffer.invoke(camera, new CameraPreviewCallback());
						addCallbackBuffer(camera, vwidth, vheight);
					} else {
						camera.setPreviewCallback(new CameraPreviewCallback());
					}

					// An explicit holder comes from the surface callback; otherwise
					// cameraPreview's holder is used, and with neither the call is hung up with
					// 6101.
					if (sHolder != null) {
						camera.setPreviewDisplay(sHolder);
					} else {
						if(cameraPreview == null){
							GalnefenConnEvtJni.GalnefenHangupCall(6101);
							cameraType = -1;
							return;
						}
						camera.setPreviewDisplay(cameraPreview.getHolder());
						
						cameraPreview.requestLayout();
					}
					
					camera.startPreview();						// open the preview function
					// Marking STARTED_PREVIEW also resets firstFrameTime, so each new preview goes
					// through the 200 ms warm-up again.
					getService().addViewStatus(STARTED_PREVIEW);

				}catch (Exception e) {
					// On any failure the camera is released and set to null, so a later
					// startCamera_ can try again.
					camera.release();
					camera = null;
					cameraType = -1;
				}
				
				// This runs even after a failed start; curCallHandle is -1 until the caller-handle
				// event sets it.
				setNativeContext4Camera(curCallHandle);		// set native handle for camera instance
				Log.d("slk", "isVideoMute="+isVideoMute);
				if(isVideoMute)
					cameraPreview.setVisibility(View.INVISIBLE);
			}
		} else {
			ManageLog.D(TAG,"startCamera_ camera!=null && return");
		}
	}
	
	/**
	 * Flips between front and back based on the current cameraType, sends the switch broadcast
	 * before the new camera opens, then restarts with a null holder so cameraPreview's holder is
	 * used.
	 */
	public void switchCamera(int type)	{
		if(camera != null && cameraType != -1){
			getService().stopCamera_();
			int camera_type_new;
			if(cameraType == 1){
				camera_type_new = 0;
				ManageLog.D(TAG, "switch camera to CAMERA_FACING_BACK!");
			} else {
				camera_type_new = 1;
				ManageLog.D(TAG, "switch camera to CAMERA_FACING_FRONT!");
			}
			if(camera_type_new == -1){
				camera_type_new = 1;
			}
			sendBroadcase("GALNEFEN_SWIHCH_CAMERA","null");
			cameraType = camera_type_new;
			getService().startCamera_(camera_type_new, null);
		}
	
	}
	
	/**
	 * Does nothing when no camera is open; reason 0 stops the camera, sets video mute and hides
	 * the local preview, and any other reason reopens the same facing.
	 */
	void tryRestartCamera(int reason)	{
		ManageLog.D(TAG, "tryCloseCamera width*height:[" + vwidth + "*" + vheight + "].");
		
		if (camera == null) {
			ManageLog.D(TAG, "tryCloseCamera camera==null && return");
			return;
		}
		
		getService().stopCamera_();
		if (reason == 0) {
			isVideoMute = true;
			if(cameraPreview != null){
				cameraPreview.setVisibility(View.INVISIBLE);		
			}
		}else {
			getService().startCamera_(cameraType, null);
		}
	}
	
	
	/**
	 * A value of 1 shows the remote view and any other value hides it; nothing happens before a
	 * remote view is set.
	 */
	void remoteCameraStatusChange(int isopen) {
		ManageLog.D(TAG, "update_remote_video_status [" + isopen + "]");
		if (remotePreview != null ) {
			if (1 == isopen) {													// remote opens his camera. remain it
				remotePreview.setVisibility(View.VISIBLE);
			}else {																// remote closes his camera
				remotePreview.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	static private void setExtStrProperty(int id, String text) {
		GalnefenConnEvtJni.SetExtStrProperty(id, text);
	}
	/**
	 * Worked example: "/data/app/files" gives "/data/app/lib/", and if librk264.so is there that
	 * directory goes to property 36, otherwise "/system/lib/" does; a path with no '/' gives the
	 * relative "lib/".
	 */
	public static void SetRKlibPath(String fullPath) {
		if (null == fullPath || fullPath.equals("")) {
			ManageLog.D(TAG, "SetRKlibPath  path null error!");
			return ;
		}
		ManageLog.D(TAG, "SetRKlibPath path " + fullPath);
		String path = fullPath.substring(0, fullPath.lastIndexOf('/') + 1) + "lib/";
		File f = new File(path + "librk264.so");
		if (f.exists()) {
			ManageLog.D(TAG, "SetRKlibPath file.exists() path = " + path);
			setExtStrProperty(36, path);
		} else {
			ManageLog.D(TAG, "SetRKlibPath !file.exists() path = /system/lib/");
			setExtStrProperty(36, "/system/lib/");
		}
	}
	/**
	 * Needs a non-null rview and a cameraPreview already set by startCameraPreview, since it
	 * raises that view on top before sending the init-video-end broadcast.
	 */
	public void StartRemotePreview(SurfaceView rview){
		this.remotePreview = rview;
		SurfaceHolder holder = remotePreview.getHolder();
		holder.setKeepScreenOn(true);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		holder.setSizeFromLayout();
		holder.addCallback(new CameraCallBack(remotePreview));
		cameraPreview.setZOrderOnTop(true);

		sendBroadcase("GALNEFEN_INIT_VEDIO_END","null");
	}
	/**
	 * Native call handle from the caller-handle event; startCamera_ and startCameraPreview install
	 * it as the camera context.
	 */
	private long curCallHandle = -1;
	/**
	 * A null view or a null surface hangs up with 6102 and leaves INITED_VCORE unset; otherwise
	 * the surface is fixed to the capture size and handed to InitVcoreSdk.
	 */
	public void startRemotePreview(SurfaceView rview) {
		if(rview==null)
		{
			ManageLog.E(TAG,"startRemotePreview remote surface  null error!");
			String videoErr = "[videoerror] remotePreview is NULL";
			ManageLog.E(TAG,"videoErr[" + videoErr + "]");
			GalnefenConnEvtJni.GalnefenHangupCall(6102);
			return ;
		}
		this.remotePreview = rview;	
		BaseVideoActivity.remoteVideoSurfaceview = rview;
		remotePreview.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		remotePreview.getHolder().setFixedSize(vwidth, vheight);
		if(remotePreview != null)
		{
			remotePreview.setVisibility(View.VISIBLE);	
			Surface surf = remotePreview.getHolder().getSurface();
			ManageLog.E(TAG,"startCameraPreview remote preview  surface [" + surf + "].");
			if ( null ==surf) {
				String videoErr = "[videoerror] remotePreview is NULL";
				ManageLog.E(TAG,"videoErr[" + videoErr + "]");
				GalnefenConnEvtJni.GalnefenHangupCall(6102);
				return ;
			}
			GalnefenConnEvtJni.InitVcoreSdk(surf); 
		}
		
		getService().addViewStatus(INITED_VCORE);			
	}

	/**
	 * Releases the video core and hides the view only when a remote view exists, and leaves
	 * videoStatus unchanged.
	 */
	public void stopRemotePreview(){
		ManageLog.D(TAG, "stopRemotePreview");
			if(remotePreview != null){
				GalnefenConnEvtJni.UninitVcoreSdk();
				remotePreview.setVisibility(View.INVISIBLE);
			}
	}
	public Camera getCurOpenCamera(){
		return camera;
	}
	/**
	 * Static, though written through this in the instance methods, so a later startCameraPreview
	 * or startRemotePreview replaces the views for every caller.
	 */
	public static SurfaceView cameraPreview = null;
	public static SurfaceView remotePreview = null;

	/**
	 * The preview view is stored even when null, before the null check returns.
	 */
	public void startCameraPreview(SurfaceView preview) {
		ManageLog.D(TAG, "startCameraPreview");
		this.cameraPreview = preview;
		if (preview == null) {
			ManageLog.E(TAG,"startCameraPreview camera surface null error!");
			return ;
		}
		// getMethod throws instead of returning null when a method is missing; the catch then
		// leaves the cached field null, and startCamera_ falls back to plain setPreviewCallback.
		try{
		//查找是否存在
			if(addCallbackBuffer == null){
				addCallbackBuffer = Camera.class.getMethod("addCallbackBuffer", byte[].class);
			}
			if(addCallbackBuffer == null){
				ManageLog.E(TAG,"method addCallbackBuffer no found!");
			}
			if(setPreviewCallbackWithBuffer == null){//设置buffer prev
				setPreviewCallbackWithBuffer = Camera.class.getMethod("setPreviewCallbackWithBuffer", Camera.PreviewCallback.class);
			}
			if(setPreviewCallbackWithBuffer == null){
				ManageLog.E(TAG,"method setPreviewCallbackWithBuffer no found!");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		setNativeContext4Camera(curCallHandle);
		cameraPreview.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		cameraPreview.getHolder().setFixedSize(vwidth, vheight);
		// The camera itself opens only when this surface is created, through
		// CameraSurfaceCallback.surfaceCreated.
		cameraPreview.getHolder().addCallback(new CameraSurfaceCallback());	
		Log.d("slk","cameraPreview ="+cameraPreview.getVisibility());
	}
	
	/**
	 * STARTED_PREVIEW is cleared first, so a later disconnect does not ask the app to stop the
	 * camera again; the camera stays open until stopCamera_.
	 */
	public void stopCameraPreview(){
		getService().remViewStatus(STARTED_PREVIEW);
		ManageLog.D(TAG, "stopCameraPreview");
		GalnefenConnEvtJni.PushFrame4Stop();
		setNativeContext4Camera(0);
		if(cameraPreview != null){
			cameraPreview.setVisibility(View.INVISIBLE);		
		}
	}
	
	// call back video data...
	class CameraPreviewCallback  implements Camera.PreviewCallback {  

		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			// frames are handled even without a native context
			if(!isNativeContext4CameraAvailable()) {
			}

			// VideoFPSController decides which frames are pushed, but the buffer is handed back
			// either way; if it were not, the three queued buffers would run out and the camera
			// would deliver no more frames.
			if (VideoFPSController.isPush()) { // FPS controller
				pushFrame(data);
			}
			addCallbackBuffer(camera, data);				// give the buffer back to the camera
				
		}

	}

	/**
	 * Worked trace: a first frame at 1000 ms stores 1000 and is dropped, frames up to 1200 ms are
	 * dropped, the first frame after that sets the state to 1 and is also dropped, and later
	 * frames are pushed unless video is muted.
	 */
	private void pushFrame(byte[] data){
		// frames are pushed only after the first 200 ms of capturing
		if(firstFrameTime == 1/*done*/)
			{
			if(!isVideoMute)
				GalnefenConnEvtJni.PushFrame(getNativeContext4Camera(), data);
			return ;
			}
		else if(firstFrameTime == 0){
			firstFrameTime = System.currentTimeMillis();
		}else{
			if(System.currentTimeMillis() - firstFrameTime > 200){
				firstFrameTime = 1;
			}
			return ;
		}
	}

	/**
	 * Drops the references so the arrays can be collected; the next start allocates new ones.
	 */
	void releaseCallbackBuffer() {
		camera_buf_1 = null;
		camera_buf_2 = null;
		camera_buf_3 = null;
	}
	
	/**
	 * Looked up by reflection in startCameraPreview and shared by all instances; when null, the
	 * plain preview callback path is used.
	 */
	private static Method addCallbackBuffer = null;
	private static Method setPreviewCallbackWithBuffer = null;
	private static byte[] camera_buf_1 = null;
	private static byte[] camera_buf_2 = null;
	private static byte[] camera_buf_3 = null;
	
	void addCallbackBuffer(Camera camera, int width, int height) {
		ManageLog.D(TAG, "addCallbackBuffer width*height:[" + width + "*" + height + "].");
		// NV21 needs width×height×3/2 bytes, so 640×480 gives 460800 bytes per buffer, three times
		// over.
		int nLen = width * height * 3 / 2;
		camera_buf_1 = new byte[nLen];
		camera_buf_2 = new byte[nLen]; 
		camera_buf_3 = new byte[nLen];
		addCallbackBuffer(camera, camera_buf_1);
		addCallbackBuffer(camera, camera_buf_2);
		addCallbackBuffer(camera, camera_buf_3);
	}
	
	/**
	 * Does nothing when the method was not found; reflection errors are only printed.
	 */
	void addCallbackBuffer(Camera camera, byte[] buffer) {
		try {
			if (addCallbackBuffer!= null){
				addCallbackBuffer.invoke(camera, (Object)buffer);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * These accessors lock on the adapter, so the preview callback and event handler read
	 * videoStatus and the camera handle consistently.
	 */
	private synchronized void addViewStatus(int status){
		if(STARTED_PREVIEW == status)	firstFrameTime = 0;		// once start capturing
		videoStatus |= status;
	}

	private synchronized void remViewStatus(int status){
		videoStatus &= ~status;
	}
	
	/**
	 * True when any bit of status is set: with videoStatus 3 and status 2, 3 & 2 = 2, which gives
	 * true.
	 */
	private synchronized boolean isViewStatus(int status){
		return (videoStatus & status) > 0 ? true:false;
	}

	private synchronized void setNativeContext4Camera(long context){
		nativeCameraContext = context;
	}

	private synchronized long getNativeContext4Camera(){
		return nativeCameraContext;
	}

	/**
	 * Any non-zero handle counts as present, including the -1 that curCallHandle holds before a
	 * call handle arrives.
	 */
	private synchronized boolean isNativeContext4CameraAvailable(){
		return nativeCameraContext != 0;
	}

	
	/**
	 * Ties the camera to the local surface: creation opens the front camera on this holder, a size
	 * change reapplies vwidth×vheight (the surface's own size is only logged), and destruction
	 * releases the camera.
	 */
	class CameraSurfaceCallback implements SurfaceHolder.Callback {

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			ManageLog.D(TAG, "camera surface changed.");
			if (camera != null) {
				try {
					Camera.Parameters parameters = camera.getParameters();
					parameters.setPreviewSize(getService().vwidth, getService().vheight);
					ManageLog.D(TAG, "camera.surfaceChanged"+ " width["+width+"]"+"height["+height+"]");
					camera.setParameters(parameters); 
				} catch (Exception e) {
					ManageLog.E(TAG, "camera.setParameters["+getStackTrace (e)+"]");
					e.printStackTrace();
				}
			}
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			ManageLog.D(TAG, "camser surfaceCreated open camera.");
			int	camera_type = 1;		// Camera.CameraInfo.CAMERA_FACING_FRONT;
			getService().startCamera_(camera_type, holder);
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			ManageLog.D(TAG, "camera surface destroy, close camera.");
			getService().stopCamera_();
		}

	}

	public int enableRing(boolean istrue)
	{
		return 0;
	}

	public static void startRing(int status)
	{
	}
	/**
	 * Stops the shared CallAudioPlayer; the connect, disconnect and hangup paths all call it.
	 */
	public static void stopRing()
	{
		ManageLog.D("ring", "stopRing");
		CallAudioPlayer.getInstance().stopPlay();
		ManageLog.D("ring", "stopRing");
	}

	/**
	 * Sends +1 or -1 to property 45.
	 */
	public void adjustRemoteVideoBitrate(boolean increased) {
		setExtIntProperty(45,increased ? 1 : -1);
	}
	
	/**
	 * Sets the video mute state
	 */
	public boolean setVideoMute(boolean isMute) {
		boolean returnvideoMute = true;
		if (isMute != isVideoMute){
			ManageLog.D(TAG,"1 isMute="+isMute);
			isVideoMute = isMute;
			
	        if(CallStatus.getStatus()==4)
	        {
				
				if(isVideoMute)
				{
					cameraPreview.setVisibility(View.INVISIBLE);					
				}
				else
				{
					cameraPreview.setVisibility(View.VISIBLE);
				}

			}
	        int isopen = isMute ? 0 : 1;
			GalnefenConnEvtJni.EnableCamera(isopen > 0 ? true : false);

			sendBroadcase("GALNEFEN_OPEN_CAMERA", "null");
			
			ManageLog.D(TAG, "sendBroadcase-GALNEFEN_OPEN_CAMERA");
		}else
			returnvideoMute = false;

		return returnvideoMute ;
	}
	
	/**
	 * The fps is used by the next camera open and also sent to property 15.
	 */
	public void setVideoFps(int fps) {		
		set_fps = fps;	
		setExtIntProperty(15,fps);
	}
	
	public void answerWithoutVideo() {
		setExtIntProperty(70,0);
	}
	
	
	/**
	 * Formats map to 16 → 640×480 (640×360 in 16:9), 8 → 352×288, 4 → 320×240 (320×180), 32 →
	 * 1280×720, and any other value to 320×240 or 320×180; an open camera gets the new size only
	 * when restarted or when its surface changes.
	 */
	public void setCameraSizeByFormat(int format){

		if (format == 16) {
			getService().vwidth = 640;
			getService().vheight = 480;
			if(1 == getService().camera_format_16_9){
				getService().vheight = 360;
			}
		}
		else if (format == 8) {
			getService().vwidth = 352;
			getService().vheight = 288;
		}
		else if(format == 4){
			getService().vwidth = 320;
			getService().vheight = 240;
			if(1 == getService().camera_format_16_9){
				getService().vheight = 180;
			}
		}else if (format == 32) {
			getService().vwidth = 1280;
			getService().vheight = 720;
		}
		else{
			ManageLog.D(TAG,"setCameraSizeByFormat unsupport format "+format+", set to QVGA!");
			getService().vwidth = 320;
			getService().vheight = 240;
			if(1 == getService().camera_format_16_9){
				getService().vheight = 180;
			}
		}
		
	}
	
	/**
	 * Sends 1 or 0 to property 27.
	 */
	public void enableRecord(boolean enable)/*扩展接口，是否全局开启录制*/
	{
		if(enable)
		{
			setExtIntProperty(27,1);
		}
		else
		{
			setExtIntProperty(27,0);
		}
	}
	
	public void setRecordFile(String filePath)
	{
		setExtStrProperty(25,filePath);
	}
	
	public void setRecordType(boolean isMutex)/*扩展接口，录像方式,混音OR Mutex*/
	{
		if(isMutex)
		{
			setExtIntProperty(26,1);
		}
		else
		{
			setExtIntProperty(26,0);
		}
	}
	
	/**
	 * The root path is set first and its result ignored; a null or empty path skips the native
	 * call.
	 */
	public int takePicture(int seqNum,int type,String rootFilePath)
	{
		setRootFilePath(rootFilePath);
		ManageLog.D(TAG, "takePicture-seqNum="+seqNum+";type="+type +";filePath=" + rootFilePath);
		int ret =  GalnefenConnEvtJni.GalnefenTakePicture(seqNum, type);
		return ret;
	}
	
	public int startAVRecord(int type,boolean hasSound,String rootcamfile)
	{
		setRootFilePath(rootcamfile);
		int ret =  GalnefenConnEvtJni.GalnefenStartRecord(type, hasSound);
		return ret;
	}
	
	public int stopAVRecord(int type)
	{
		int ret =  GalnefenConnEvtJni.GalnefenStopRecord(type);
		return ret;
	}
	
	/**
	 * Each group method replaces null arguments with "" before the native call and returns the
	 * native code.
	 */
	public int groupCreate(String strGroupName,String strHeadUrl,String strUserList)
	{
		ManageLog.D(TAG,"groupCreate[strGroupName="+strGroupName+",strHeadUrl="+strHeadUrl+",filePath="+strUserList+"]");
		int ret;
		ret = GalnefenConnEvtJni.GalnefenGroupCreate(strGroupName==null?"":strGroupName, strHeadUrl==null?"":strHeadUrl, strUserList==null?"":strUserList);
		ManageLog.D(TAG,"groupCreate return "+ret);
		return ret;
	}
	public int groupUpdate(String strGroupID,String strGroupName,String strHeadUrl)
	{
		ManageLog.D(TAG,"groupUpdate[strGroupID="+strGroupID+",strGroupName="+strGroupName+",strHeadUrl="+strHeadUrl+"]");
		int ret = GalnefenConnEvtJni.GalnefenGroupUpdate(strGroupID==null?"":strGroupID, strGroupName==null?"":strGroupName,strHeadUrl==null?"":strHeadUrl);
		ManageLog.D(TAG,"groupUpdate return "+ret);
		return ret;
	}
	public int groupAddUsers(String strGroupID,String strUserList)
	{
		ManageLog.D(TAG,"groupAddUsers[strGroupID="+strGroupID+",strUserList="+strUserList+"]");
		int ret = GalnefenConnEvtJni.GalnefenGroupAddUsers(strGroupID==null?"":strGroupID, strUserList==null?"":strUserList);
		ManageLog.D(TAG,"groupAddUsers return "+ret);
		return ret;
	}
	public int groupDelUsers(String strGroupID,String strUserList)
	{
		ManageLog.D(TAG,"groupDelUsers[strGroupID="+strGroupID+",strUserList="+strUserList+"]");
		int ret = GalnefenConnEvtJni.GalnefenGroupDelUsers(strGroupID==null?"":strGroupID, strUserList==null?"":strUserList);
		ManageLog.D(TAG,"groupDelUsers return "+ret);
		return ret;
	}

	public int groupQuit(String strGroupID,String strNewOwnerNube)
	{
		ManageLog.D(TAG,"groupQuit[strGroupID="+strGroupID+",strNewOwnerNube="+strNewOwnerNube+"]");
		int ret = GalnefenConnEvtJni.GalnefenGroupQuit(strGroupID==null?"":strGroupID, strNewOwnerNube==null?"":strNewOwnerNube);
		ManageLog.D(TAG,"groupQuit return "+ret);
		return ret;
	}

	public int groupDelete(String strGroupID)
	{
		ManageLog.D(TAG,"groupQuit[strGroupID="+strGroupID+"]");
		int ret = GalnefenConnEvtJni.GalnefenGroupDelete(strGroupID==null?"":strGroupID);
		ManageLog.D(TAG,"groupDelete return "+ret);
		return ret;
	}

	public int groupQueryDetail(String strGroupID)
	{
		ManageLog.D(TAG,"groupQueryDetail[strGroupID="+strGroupID+"]");
		int ret = GalnefenConnEvtJni.GalnefenGroupQueryDetail(strGroupID==null?"":strGroupID);
		ManageLog.D(TAG,"groupQueryDetail return "+ret);
		return ret;
	}

	public int groupGetAll()
	{
		int ret = GalnefenConnEvtJni.GalnefenGroupGetAll();
		ManageLog.D(TAG,"GalnefenGroupGetAll return "+ret);
		return ret;
	}
	
	/**
	 * Returns the new message id only when the engine returns 0, otherwise null.
	 */
	public String groupSendMsg(String msgType, String groupId, String text,String thumUrl)
	{
		int ret;
		String msgid = CommonUtil.getUUID();
		ManageLog.D(TAG,"groupSendMsg msgType ="+msgType    +" groupId="+groupId
				+"text ="+text+"thumUrl ="+thumUrl);
		
		ret = GalnefenConnEvtJni.GalnefenSendGroupMessage(msgid,msgType, groupId,text,thumUrl);
		ManageLog.D(TAG,"groupSendMsg return ="+ret);
		if(ret==0)
			return msgid;
		else
			return null;
	}
	  public int sendShortMsg(int dstNum,String msg)
	  {
		  ManageLog.D(TAG, "sendShortMsg dstNum ="+dstNum+" msg="+msg);
		  int ret;		  
		  // The number is sent to the engine as its decimal string.
		  ret = GalnefenConnEvtJni.GalnefenSendShortMsg(dstNum+"", msg);
          ManageLog.D(TAG,"groupSendMsg return ="+ret);		  		
		  return ret;
	  }
	  
	  public int checkMsg()
	  {
		  ManageLog.D(TAG, "checkMsg");
		  int ret;		  
		  ret = GalnefenConnEvtJni.GalnefenCheckMsg();
          ManageLog.D(TAG,"checkMsg return ="+ret);		  		
		  return ret;
	  }
	  
	  public int LogUpload()
	  {
		  
		  ManageLog.D(TAG, "LogUpload");
		  int ret;		  
		  ret = GalnefenConnEvtJni.GalnefenUpLoadLog();
          ManageLog.D(TAG,"LogUpload return ="+ret);		  		
		  return ret;
	  }
	
	/**
	 * Renders the full stack trace into a string so it can go into a single log line.
	 */
	private static String getStackTrace (Throwable t){
		 final StringWriter sw = new StringWriter();
		 final PrintWriter pw = new PrintWriter(sw,true);
		 t.printStackTrace(pw);
		 pw.flush();
		 sw.flush();
		 return sw.toString();
	}
	
	private static String getFormatCurSystemTime(String type) {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat sdf = new SimpleDateFormat(type);
		return sdf.format(date);
	}
	
	private void setExtIntProperty(int id, int value) {
		GalnefenConnEvtJni.SetExtIntProperty(id, value);
	}

	/**
	 * Gets the local IP address
	 *
	 */
	private static String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
					.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				if (!intf.isLoopback() && !intf.isVirtual() && intf.isUp() && !"usbnet0".equals(intf.getDisplayName())) {
						Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
						for (; enumIpAddr.hasMoreElements();) {
							InetAddress inetAddress = enumIpAddr
									.nextElement();
							if (!inetAddress.isLoopbackAddress()
									&& InetAddressUtils.isIPv4Address(inetAddress
											.getHostAddress())) {
								return inetAddress.getHostAddress().toString();
							}
						}
				}
			}
		} catch (SocketException ex) {

		}

		
		return null;
	}
	
	
	/**
	 * While deviceId is empty each call gives a different UUID; only the init handler stores one.
	 */
	public String GetDeviceId() {
		if (!deviceId.equals(""))
			return deviceId;
		else {
				return CommonUtil.getUUID();
		}		
		
	}
	
    /**
     * Acts only when the flag is true, then clears it. Trace: an incoming video call sets it,
     * mianTi(true) switches detection on and clears it, mianTi(false) then runs closeDi, which
     * switches it off and sets the flag again.
     */
    public static void  openDi()
    {
		if(openDi==true){
			GalnefenConnEvtJni.SetExtIntProperty(33,1);
			GalnefenConnEvtJni.SetCalibrationProperty(1);//打开检测
    		ManageLog.D(TAG,"open 滴声检测end---");
    		openDi = false;
    	}
    }
   
    /**
     * Acts only when the flag is false, switching calibration and property 33 off and setting the
     * flag to true.
     */
    public static void  closeDi()
    {
		if(openDi!=true){
		    			
			GalnefenConnEvtJni.SetCalibrationProperty(0);//关闭滴声检测
			GalnefenConnEvtJni.SetExtIntProperty(33,0);
    	
    	    ManageLog.D(TAG,"close 滴声检测end---");
    		openDi = true;
    	}
      }

    /**
     * Wraps the event in a Notice and queues it, so handleNotice runs later on eventHandler's
     * looper thread, not on the calling thread.
     */
    public static void sendNotify(int eventID,String data){
		ManageLog.D(TAG, "sendNotify(eventId="+ StringUtils.getString(eventID) +",data="+data+")");
		final Message msg = eventHandler.obtainMessage();
    	msg.what = EVENT_CONNECT;
    	msg.obj = new Notice(eventID, data);
    	
    	eventHandler.sendMessage(msg);
    }

	private static Handler eventHandler = null;
    static{
    	// A Handler made with no looper argument binds to the looper of the thread that loads the
    	// class, and throws if that thread has none, so the class must first be touched on a
    	// looper thread such as the main thread.
    	eventHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                    switch (msg.what) {
                    	case EVENT_CONNECT: {
                    		Notice not = (Notice)msg.obj;
                    		ManageLog.D(TAG, "handleNotice(eventid="+not.eventid+":"+StringUtils.getString(not.eventid)+" , data="+not.data+")");
                    		handleNotice(not.eventid, not.data);
                    		
                    		break;
                    	}
						case TIMER_WHOLE_OCCUPY: {
							// The object must be a String whose text before the first ';' is the
							// guid; the app then gets OnOccupyingAgent with reason 211 and the
							// agent number "null".
							String[] info = ((String) msg.obj).split(";");
							iCommonCB_V2_2.OnOccupyingAgent(info[0], 211, "null");
		                   	break;
						}
						default:
							break;
                    }
            }
        };
    }

    /**
     * Updates CallStatus and GalnefenConnStatus only when the native reason is 0; otherwise both
     * keep their earlier values.
     */
    public static void getStatus() {
    	String jsonStr=GalnefenConnEvtJni.GetGalnefenConnStatus();
    	ManageLog.D(TAG,"getStatus -jsonStr"+jsonStr);
    	if(StringUtils.getIntValue("reason",jsonStr) ==0){
    		 ManageLog.D(TAG,"jni获取status同步成功:"+"callStatus="+StringUtils.getIntValue("callStatus",jsonStr)+"connStatus="+StringUtils.getIntValue("connStatus",jsonStr));

   		 // 获取callstatus
    		 CallStatus.setStatus(StringUtils.getIntValue("callStatus",jsonStr));
    		 
    		 // 获取connstatus
    		 GalnefenConnStatus.setCurConnStatus(StringUtils.getIntValue("connStatus",jsonStr));
    	 }
    }
    
	/**
	 * open the sound of spake
	 */
    public int mianTi(boolean bmianti) {
		int flag = 0;
		
        if(bmianti)//免提打开
        {
        	//开滴声检测
        	openDi();
        	
    		//模式
			CallAudioPlayer.getInstance().setAudioMode(AudioManager.MODE_NORMAL);
    		
    		//调整声音
    		SpeakerUtil.setSpeakerOnOrOff(context, true);
    		
    		 if(SpeakerUtil.isSpeakerOpened(context)){
			 }else{
				 //打开声音面板失败
				 flag = -1;
			 }

        	
        }else if(!bmianti)//免提关闭
        {
        	//关闭滴声检测
        	closeDi();
        	
        	//模式
			CallAudioPlayer.getInstance().setAudioMode(AUDIO_MODE_IN_COMMUNICATION);
			             
            //调整声音
        	SpeakerUtil.setSpeakerOnOrOff(context, false);
        	
       	 if(SpeakerUtil.isSpeakerOpened(context)){
				 //关闭声音面板出错
				 flag = -2; 
			 }

        }
       
       return flag;

    }
    
    /**
     * Both views must be non-null; otherwise nothing is assigned and only a log line is written.
     */
    public void initVedioSurface(SurfaceView localSurface, SurfaceView remoteSurface)
	 {
		 if(localSurface != null && remoteSurface !=null)
		 {
			 BaseVideoActivity.localVideoSurfaceview = localSurface;
			 BaseVideoActivity.remoteVideoSurfaceview = remoteSurface;
		 }
		 else
		 {
			 ManageLog.D(TAG, "initVedioSurface"+"["+"]= null");
		 }
	 
	 }
	 /**
	  * Returns 1 without calling the engine for a null or empty path; otherwise it returns the
	  * native result.
	  */
	 public int setRootFilePath(String filepath)
	 {
		ManageLog.D(TAG,"---setRootFilePath");
		 int returnRe=1;
		 
		 if(filepath!=null && !filepath.equals(""))
		 {
			 returnRe= GalnefenConnEvtJni.GalnefenSetRootFilePath(filepath);
			 ManageLog.D(TAG,"---GalnefenSetRootFilePath="+returnRe);
		 }
		 else
		 {
			 ManageLog.D(TAG,"---filepath.equals||filepath==null");
		 }
		 
		 return returnRe;
		 
	 }


	 
	 /**
	  * Sends an ordered broadcast with no receiver permission; the shown callers pass the string
	  * "null", so the myData extra is always present.
	  */
	 public static void sendBroadcase(String actionStr, String data) {

		 Intent intent = new Intent();
		 intent.setAction(actionStr);

		 if (data != null)
			 intent.putExtra("myData", data);
		 context.sendOrderedBroadcast(intent, null);

	    }

	/**
	 * Calls handleNotice directly after 3000 ms on eventHandler, with no Notice or log line.
	 */
	public static void testCbThread(final int myint,final String mydata)
	{
		eventHandler.postDelayed(new Runnable() {

			public void run() {
				handleNotice(myint, mydata);
			}
		}, 3000); 
	}


	private  static BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				
				String tmpLocalIp = getLocalIpAddress();
				Log.d("slk", "lastIp"+lastLocalIp + " ;      tmpLocalIp" + tmpLocalIp);
				
				if(!isNetworkConnected(GalnefenConnEvtAdapter.context)){	//关闭网络
					 ManageLog.D(TAG, "isNetwork UNConnected");
				}
				

				if(TextUtils.isEmpty(getLastLocalIp())){
					 ManageLog.D(TAG, "isEmpty getLastLocalIp");
					return ;
				}

				if(tmpLocalIp != null ){	
					if(	!tmpLocalIp.equals("") && !tmpLocalIp.equals("0.0.0.0") && !tmpLocalIp.equals(lastLocalIp) && 
							!tmpLocalIp.equals(StringUtils.getLastip())){
						ManageLog.D(TAG, "---ip change now lastLocalIp IP="+lastLocalIp);
						ManageLog.D(TAG, "---ip change now LastestLocalIp IP="+tmpLocalIp);
						GalnefenConnEvtJni.GalnefenProcessNetChange(tmpLocalIp);
						
						StringUtils.setLastip(tmpLocalIp);
						lastLocalIp = tmpLocalIp;
						ManageLog.D(TAG, "---After ip change now latest IP="+tmpLocalIp);
					}
				}
				

			}
		}
	};
	
	/**
	 * Needs a non-null context; instance() calls it only when it creates the adapter.
	 */
	public static void bindBroadcast()  {
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		context.registerReceiver(mReceiver, filter);
	}
	
	
	/**
	 * Returns false for a null context or when there is no active network.
	 */
	public static boolean isNetworkConnected(Context context)  
    {  
        if (context != null)  
        {  
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context  
                    .getSystemService(Context.CONNECTIVITY_SERVICE);  
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();  
            if (mNetworkInfo != null)  
            {

                return mNetworkInfo.isConnected() ;  
            }  
        }  
        return false;  
    } 
}
