/*
 * Declares the SDK's native calls as static methods and gives native code one static method,
 * ButeleventNotify, through which every event comes back into Java. Loading the class runs its
 * static initializer, which loads the four native libraries and then calls GalnefenInitJni, so no
 * native method here can run before that finishes. Java callers go down through the native
 * methods, most of which return an int. Events travel up as an id from CbEventIdDef plus a data
 * string, are logged, and go to GalnefenConnEvtAdapter.sendNotify.
 */
package com.galnefen.connectevent.sdk;

import android.view.Surface;

import com.galnefen.connectevent.base.ManageLog;

/**
 * Holds no instance state; every member is static.
 */
public class GalnefenConnEvtJni {
    /**
     * Log tag used by ButeleventNotify.
     */
    private static final String TAG = "galnefen-GalnefenConnEvtJni";

    /**
     * Returns nothing. It is called from the static initializer once all four libraries are
     * loaded, ahead of any other native call made through this class.
     */
    public static final native void GalnefenInitJni();
    public static final native int GalnefenInit(String initParam);
    public static final native int GalnefenUnInit();

    public static final native int GalnefenRegister(String appkey,String pass);
    public static final native int GalnefenUnRegister(String appkey,String pass, String userId);
    public static final native int GalnefenLogin(String appkey,String userId,String password,String nicknameText, String ip);

    public static final native int GalnefenLoginWithToken(String appkey, String token, String userName, String password, String gps);

    public static final native int GalnefenLogout();
    public static final native int GalnefenMakeCall(String dstnum, int mediatype, String dstnickname,String cad, int priority ,int timeOutSec );
    public static final native int GalnefenMonitorCall(String dstnum, int mediatype, String cad);
    public static final native int GalnefenAcdMakeCall(String dstnum, int mediatype, String dstnickname,String cad, int priority ,int timeOutSec );
    public static final native int GalnefenHangupCall(int reason);
    public static final native int GalnefenSetBusy(boolean bbusy);
    public static final native int GalnefenAnswerCall();
    public static final native int EnableCamera(boolean benable);
    public static final native void SetCalibrationProperty(int value);
    /**
     * SetExtIntProperty and SetExtStrProperty take a numeric key and a value. IGalnefenConnImp
     * writes keys 80 to 83 and 85 as ints and key 84 as a string.
     */
    public static final native void SetExtIntProperty(int key, int value);
    public static final native void SetExtStrProperty(int key, String value);
    public static final native void PushFrame(long l, byte[] bytes);
    public static final native void PushFrame4Stop();
    public static final native void InitVcoreSdk(Surface surface);
    public static final native void UninitVcoreSdk();
    public static final native int GalnefenSendShortMsg(String maindstnum, String vicednstnum);
    public static final native int UserCallReq(String userNums, String transactionID, int priority);

    public static final native int GalnefenOccupyingAgent(String accessNum, String transactionID,int timeOutSec, String cad);
    public static final native int GalnefenOccupyingAgentEvent(String accessNum, String transactionID, int timeOutSec, String cad);
    public static final native int GalnefenAcdOccupyingAgent(String accessNum, String transactionID, int timeOutSec, String cad, int priority);
    public static final native int AssocateAgent(String accessNum, String caller, String agent);
    public static final native int UnAssocateAgent(String accessNum, String agent);

    public static final native int GalnefenReleaseAgent(String accessNube, String guid);

    public static final native int GalnefenSendOnlineNotify(String DstNum, String Info);
    public static final native int GalnefenIMUpLoadFile(String filepath, int processInt, String extraString);

    /**
     * listener carries the recipients, and listenNum is passed beside it as a separate count.
     */
    public static final native int GalnefenIMSendMessage(String msgType , String extraString ,
                                                String[] listener , int listenNum, String textinfo ,
                                                String kurl , String siteName);

    /**
     * GalnefenGetUniqueId and GetGalnefenConnStatus are the only native calls here that return a
     * String; the rest return int or nothing.
     */
    public static final native String GalnefenGetUniqueId();
    public static final native int GalnefenSetUniqueId(String uniqueId);
    public static final native int GalnefenProcessNetChange(String host);
    public static final native int GalnefenSetRootFilePath(String path);


    public static final native int GalnefenCheckMsg();
    public static final native int GalnefenGetAccessNumQueueSize(String accessnum);

    public static final native int GalnefenGetAgentStatus();

    public static final native int GalnefenSendGroupMessage(String msgType, String destNum, String guid, String text, String groupName);

    public static final native int IMSendMessageComb(String msgType, String ext, String[] recvList, int recvListLen,
													 String msgContent, String msgKey, String pushContent, int duration, int timeOutT);

	public static final native int GalnefenGroupCreate(String groupName, String brief, String members);

	public static final native int GalnefenGroupUpdate(String groupId, String newName, String newBrief);

	public static final native int GalnefenGroupAddUsers(String groupId, String addUserNubes);

	public static final native int GalnefenGroupDelUsers(String groupId, String delUserNubes);

	public static final native int GalnefenGroupQuit(String groupId, String newOwner);

	public static final native int GalnefenGroupDelete(String groupId);

	public static final native int GalnefenGroupQueryDetail(String groupId);

	public static final native int GalnefenGroupGetAll();

	public static final native int GalnefenStartRecord(int mediaType,boolean mix);
	public static final native int GalnefenStopRecord(int mediaType);
	public static final native int GalnefenTakePicture(int type ,int errorCode);
	public static final native int GalnefenUpLoadLog();

	/**
	 * Returns a String. IGalnefenConnImp.GetGalnefenConnStatus does not call this directly; it
	 * builds a GalnefenStatus from Java-side status classes.
	 */
	public static final native String GetGalnefenConnStatus();

	// Called from native code for every SDK event
	public static void ButeleventNotify(int event_id,String data) {
		// Every event is logged at error level through ManageLog.E, with the id,
		// StringUtils.getString's text for it and the full data string, before it is forwarded.
		ManageLog.E(TAG, "ButeleventNotify[event_id=" + event_id + ":" + StringUtils.getString(event_id) + " ;data=" + data +"]");
		// sendNotify is called statically, so forwarding does not go through instance(). The event
		// runs on whatever thread the native caller used.
		GalnefenConnEvtAdapter.sendNotify(event_id,data);
	}
	
	
	static{
		// The three media libraries load before galnefenConnEvt, and GalnefenInitJni runs only after all
		// four loads. Calling a native method before its library is loaded throws
		// UnsatisfiedLinkError. A failed load throws out of this initializer, and the class then
		// cannot be used.
		System.loadLibrary("ffmpegvoip");
		System.loadLibrary("ffmp4record");
		System.loadLibrary("RDx264");
		// loadLibrary maps a plain name to the platform's file name, so on Android this loads
		// libgalnefenConnEvt.so from the app's native libraries.
		System.loadLibrary("galnefenConnEvt");
		GalnefenInitJni();
	}

}
