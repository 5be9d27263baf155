/*
 * Implements the common, record and group SDK interfaces in one class, mostly by checking a few
 * arguments and passing each call to the matching GalnefenConnEvtAdapter method. Most methods hand
 * back the adapter's int or String result, often logging it first. SwitchCamera, StopMixRecord,
 * SetRemotePreviewUIRotate and the maintenance setters return 0 whatever happens. getRecordConn
 * and getGroupConn store a callback on the adapter and return a second instance of this class,
 * whose calls end in the same adapter. The maintenance setters skip the adapter and write numbered
 * properties through GalnefenConnEvtJni.
 */
package com.galnefen.connectevent.sdk;

import android.util.Log;
import android.view.SurfaceView;

import com.galnefen.connectevent.api.ICommonGalnefenConn_V2_2;
import com.galnefen.connectevent.api.IGroupGalnefenConnCB_V2_2;
import com.galnefen.connectevent.api.IGroupGalnefenConn_V2_2;
import com.galnefen.connectevent.api.IRecordGalnefenConnCB_V2_2;
import com.galnefen.connectevent.api.IRecordGalnefenConn_V2_2;
import com.galnefen.connectevent.base.GalnefenConnStatus;
import com.galnefen.connectevent.base.GalnefenStatus;
import com.galnefen.connectevent.base.CallStatus;
import com.galnefen.connectevent.base.ManageLog;

/**
 * Thin front end over the shared GalnefenConnEvtAdapter.instance(). All state lives in the adapter,
 * so every IGalnefenConnImp instance drives the same session. A rejected argument returns -1 before
 * the adapter is reached.
 */
public class IGalnefenConnImp implements ICommonGalnefenConn_V2_2,
		IRecordGalnefenConn_V2_2, IGroupGalnefenConn_V2_2 {
	/**
	 * Created lazily by getRecordConn and then reused by that same instance; stays null until the
	 * first call.
	 */
	private IRecordGalnefenConn_V2_2 iRecordGalnefenConn;

	/**
	 * Same lifecycle as iRecordGalnefenConn, but filled by getGroupConn.
	 */
	private IGroupGalnefenConn_V2_2 iGroupGalnefenConn;

	private static final String TAG = "galnefen-" + IGalnefenConnImp.class.getSimpleName() + "";

	/**
	 * Static, so GetGalnefenConnStatus returns this one object from every instance and on every
	 * call.
	 */
	private static GalnefenStatus galnefenStatus = new GalnefenStatus();

	@Override
	public int Init(String initParam) {
		// initParam is not checked; a null or empty value goes to the adapter unchanged.
		int nResult = GalnefenConnEvtAdapter.instance().Init(initParam);
		ManageLog.D(TAG, "Init result=" + nResult);
		return nResult;
	}

	@Override
	public int Uninit() {
		int nResult = GalnefenConnEvtAdapter.instance().unInit();
		ManageLog.D(TAG, "unInit sync result=" + nResult);
		return nResult;
	}

	@Override
	public int Register(String appkey, String pass) {
		int nResult = -1;
		// A null appkey or pass throws NullPointerException from isEmpty instead of returning -1.
		// An empty value, or a pass that StringUtils.passwdCheck rejects, leaves nResult at -1 and
		// writes no log line.
		if (!appkey.isEmpty() && !pass.isEmpty() && StringUtils.passwdCheck(pass)) {
			ManageLog.D(TAG, "Register(" + appkey + ")");
			nResult = GalnefenConnEvtAdapter.instance().register(appkey, pass);
			ManageLog.D(TAG, "Register sync result=" + nResult);
		}
		return nResult;
	}

	@Override
	public int Unregister(String appkey, String nubeNum, String passWord) {
		int nResult = -1;
		// Unlike Register, null is checked here, so a null appkey or passWord returns -1 instead
		// of throwing. nubeNum is not checked and reaches the adapter as given.
		if (appkey == null || appkey.equals("")) {
			ManageLog.D("Unregister", "Unregister---unkown error");
			nResult = -1;
		} else if (passWord == null || passWord.isEmpty()
				|| !StringUtils.passwdCheck(passWord)) {
			ManageLog.D("Unregister", "Unregister---unkown error");
			nResult = -1;
		} else {
			nResult = GalnefenConnEvtAdapter.instance().unregister(appkey, nubeNum, passWord);
			ManageLog.D(TAG, "Register sync result=" + nResult);
		}
		return nResult;

	}

	@Override
	public int Login(String appkey, String nubeNum, String passWord, String nickNameText, String GUIDtext) {
		int nResult = -1;
		// Checks run in the order appkey, password, nubeNum, and the first failure returns -1. All
		// three write the same log text, so the log does not show which check failed. A null
		// appkey or passWord throws NullPointerException, and nickNameText and GUIDtext are never
		// checked.
		if (appkey.isEmpty()) {
			ManageLog.D(TAG, "参数不对");
			nResult = -1;
		} else if (passWord.isEmpty() || !StringUtils.passwdCheck(passWord)) {
			ManageLog.D(TAG, "参数不对");
			nResult = -1;
		} else if (!StringUtils.nubeCheck(nubeNum)) {
			ManageLog.D(TAG, "参数不对");
			nResult = -1;
		} else {
			nResult = GalnefenConnEvtAdapter.instance().login(appkey, nubeNum, passWord, nickNameText, GUIDtext);
			ManageLog.D(TAG, "login sync result=" + nResult);
		}
		return nResult;
	}

	@Override
	public int Logout() {
		int nResult = GalnefenConnEvtAdapter.instance().logout();
		ManageLog.D(TAG, "Logout sync result=" + nResult);
		return nResult;
	}

	@Override
	public int MakeCall(String destNum, int mediaType, String nickName, String cad, int priority) {
		int nResult = -1;

		// Only mediaType 1 or 2 passes. For example, 0 or 3 returns -1 with no log, as does a
		// destNum that StringUtils.nubeCheck rejects. nickName, cad and priority are not checked.
		if (!StringUtils.nubeCheck(destNum)) {
			return nResult;
		}
		if (mediaType > 2 || mediaType < 1) {
			return nResult;
		}
		nResult = GalnefenConnEvtAdapter.instance().makecall(destNum, mediaType, nickName, cad, priority);
		ManageLog.D(TAG, "MakeCall sync result=" + nResult);
		return nResult;
	}

	@Override
	public int MonitorCall(String destNum, int mediaType, String cad) {
		// Same destNum and mediaType rules as MakeCall; cad is forwarded unchecked.
		int nResult = -1;
		if (!StringUtils.nubeCheck(destNum)) {
			return nResult;
		}
		if (mediaType > 2 || mediaType < 1) {
			return nResult;
		}
		nResult = GalnefenConnEvtAdapter.instance().monitorcall(destNum, mediaType, cad);
		ManageLog.D(TAG, "MakeCall sync result=" + nResult);
		return nResult;
	}

	@Override
	public int AnswerCall(int mediaType) {
		int nResult = -1;
		if (mediaType > 2 || mediaType < 1) {
			ManageLog.D(TAG, "mediaType>2||mediaType<1");
			return nResult;
		}

		// mediaType 1 sets video mute on the adapter before answercall is reached. mediaType 2
		// calls no setVideoMute at all, so it does not clear a mute left from earlier. mediaType
		// itself is never passed to answercall.
		if (mediaType == 1) {
			GalnefenConnEvtAdapter.instance().setVideoMute(true);
		}
		ManageLog.D(TAG, "AnswerCall-----");
		nResult = GalnefenConnEvtAdapter.instance().answercall();

		ManageLog.D(TAG, "AnswerCall sync result=" + nResult);
		return nResult;
	}

	@Override
	public int HangupCall(int errorCode) {
		// errorCode goes to the adapter unchanged and unchecked.
		int nResult = GalnefenConnEvtAdapter.instance().hungupcall(errorCode);
		ManageLog.D(TAG, "HangupCall sync result=" + nResult);
		return nResult;
	}

	@Override
	public int EnableRing(boolean bEnable) {
		int nResult = GalnefenConnEvtAdapter.instance().enableRing(bEnable);
		ManageLog.D(TAG, "EnableRing sync result=" + nResult);
		return nResult;
	}

	@Override
	public int EnableMute(boolean bEnable) {
		int nResult = GalnefenConnEvtAdapter.instance().enableMute(bEnable);
		ManageLog.D(TAG, "EnableMute sync result=" + nResult);
		return nResult;
	}

	@Override
	public int EnableCamera(boolean bEnable) {
		// Enabling the camera is the opposite of video mute, so bEnable is inverted first, and the
		// adapter's boolean then becomes 0 for true and 1 for false. For example,
		// EnableCamera(true) calls setVideoMute(false); if that returns false, the result is 1,
		// not the -1 other methods use.
		boolean success = !bEnable;
		success = GalnefenConnEvtAdapter.instance().setVideoMute(success);
		ManageLog.D(TAG, "HangupCall sync result=" + success);
		return success ? 0 : 1;
	}

	@Override
	public int SwitchCamera(int mediaType) {
		// Returns 0 on every call; the outcome of switchCamera is not read.
		int nResult = 0;
		GalnefenConnEvtAdapter.instance().switchCamera(mediaType);
		ManageLog.D(TAG, "SwitchCamera sync result=" + nResult);
		return nResult;
	}

	@Override
	public void StartCameraPreview(SurfaceView locview) {
		// A null view is logged and ignored, and nothing reaches the adapter. StartRemotePreview
		// below follows the same rule.
		if (locview == null) {
			ManageLog.D(TAG, "locview==null");
			return;
		}

		GalnefenConnEvtAdapter.instance().startCameraPreview(locview);
	}

	@Override
	public void StopCameraPreview() {
		GalnefenConnEvtAdapter.instance().stopCameraPreview();
	}

	@Override
	public void StartRemotePreview(SurfaceView remview) {
		if (remview == null) {
			ManageLog.D(TAG, "remview==null");
			return;
		}

		GalnefenConnEvtAdapter.instance().StartRemotePreview(remview);
	}

	@Override
	public void StopRemotePreview() {
		GalnefenConnEvtAdapter.instance().stopRemotePreview();
	}

	@Override
	public IRecordGalnefenConn_V2_2 getRecordConn(IRecordGalnefenConnCB_V2_2 recCb) {

		Log.d("slk", "getRecordConn");
		// The record interface is a second IGalnefenConnImp, created once per instance. The callback
		// is set on the adapter on every call, even when that instance is reused.
		if (iRecordGalnefenConn == null) {
			iRecordGalnefenConn = new IGalnefenConnImp();
		}
		GalnefenConnEvtAdapter.instance().SetRecordCB(recCb);

		return iRecordGalnefenConn;
	}

	@Override
	public IGroupGalnefenConn_V2_2 getGroupConn(IGroupGalnefenConnCB_V2_2 groupCb) {
		// Same pattern as getRecordConn: one instance is kept per object, and the group callback
		// is replaced on every call.
		if (iGroupGalnefenConn == null) {
			iGroupGalnefenConn = new IGalnefenConnImp();
		}
		GalnefenConnEvtAdapter.instance().SetGroupCB(groupCb);

		return iGroupGalnefenConn;
	}

	@Override
	public int ReleaseAgent(String accessNube, String guid) {
		int nResult = GalnefenConnEvtAdapter.instance().ReleaseAgent(accessNube, guid);
		ManageLog.D(TAG, "ReleaseAgent sync result=" + nResult);

		return nResult;
	}

	@Override
	public int SendOnlineNotify(String DstNum, String NotifyInfo) {
		int nResult = GalnefenConnEvtAdapter.instance().sendonlinenotify(DstNum, NotifyInfo);
		ManageLog.D(TAG, "SendOnlineNotify sync result=" + nResult);

		return nResult;
	}

	@Override
	public String GetDeviceId() {
		return GalnefenConnEvtAdapter.instance().GetDeviceId();
	}

	@Override
	public String IM_SendMessage(String msgType, String extraString, String[] listener, int listenNum, String textinfo,
								 String sitename) {
		// listenNum is not forwarded; the adapter gets only the listener array. The String it
		// returns is logged as the message id and handed back unchanged.
		String nResult = GalnefenConnEvtAdapter.instance().imsendmessage(msgType, extraString, listener, textinfo,
				sitename);
		ManageLog.D(TAG, "IM_SendMessage sync result(msgid)=" + nResult);
		return nResult;
	}

	@Override
	public String IM_Upload(String filePath, int timeOutSec) {
		String nResult = GalnefenConnEvtAdapter.instance().imuploadfile(filePath, timeOutSec);
		ManageLog.D(TAG, "IM_Upload sync result(msgid)=" + nResult);
		return nResult;
	}

	@Override
	public String OccupyingAgent(String accessNum,String cad, int timeOutSec) {
		// A cad that is null, empty or only whitespace becomes the text "null"; any other cad goes
		// on untrimmed. For example, "  " becomes "null", while " 7 " stays " 7 ".
		String sDeviceId = cad == null || cad.trim().equals("") ? "null": cad;
		String nResult = GalnefenConnEvtAdapter.instance().galnefenOccupyingAgentEvent(accessNum,sDeviceId, timeOutSec);
		ManageLog.D(TAG, "galnefenOccupyingAgentEvent sync result(msgid)=" + nResult);
		return nResult;
	}

	@Override
	public String IM_SendMessageComb(String msgType, String ext, String[] recvList, int recvListLen, String msgContent,
									 String msgKey, int sendFlag, int timeOutT) {
		// The count sent to the adapter is recvList.length, not recvListLen, so a list of 3 with
		// recvListLen 5 sends 3. A null recvList throws NullPointerException here.
		String nResult = GalnefenConnEvtAdapter.instance().sendImComb(msgType, ext, recvList, recvList.length, msgContent,
				msgKey, sendFlag, timeOutT);
		ManageLog.D(TAG, "IM_SendMessageComb sync result(msgid)=" + nResult);
		return nResult;
	}

	@Override
	public GalnefenStatus GetGalnefenConnStatus() {
		// The value returned by getStatus is discarded. The current connection and call status are
		// copied into GalnefenStatus through its static setters.
		GalnefenConnEvtAdapter.getStatus();
		ManageLog.D(TAG, "galnefenStatus-GalnefenConnStatus=" + GalnefenConnStatus.getCurConnStatus() + "CallStatus="
				+ CallStatus.getStatus());
		GalnefenStatus.setCurConnStatus(GalnefenConnStatus.getCurConnStatus());
		GalnefenStatus.setCurCallStatus(CallStatus.getStatus());

		return galnefenStatus;
	}


	@Override
	public String MixRecordFile(String galleryName) {
		Log.d(TAG, "MixRecordFile" + "[" + galleryName + "]");
		// enableRecord(true) comes last, after the file name and setRecordType(true). The method
		// returns galleryName itself rather than an adapter result.
		GalnefenConnEvtAdapter.instance().setRecordFile(galleryName);
		GalnefenConnEvtAdapter.instance().setRecordType(true);
		GalnefenConnEvtAdapter.instance().enableRecord(true);
		return galleryName;
	}


	@Override
	public int StopMixRecord() {
		// Calls enableRecord(false) and nothing else, and returns 0 whatever happens.
		GalnefenConnEvtAdapter.instance().enableRecord(false);
		return 0;
	}

	@Override
	public int TakePicture(int type, int roate, String filePath) {
		Log.d(TAG, "TakePicture" + "[" + type + " " + roate + " " + filePath + "]");
		// type, roate and filePath are logged and forwarded unchecked, and the adapter's int is
		// returned as is.
		return GalnefenConnEvtAdapter.instance().takePicture(type, roate, filePath);
	}

	@Override
	public int StartRecord(int type, boolean sd, String filePath) {
		Log.d(TAG, "StartRecord" + "[" + type + " " + sd + " " + filePath + "]");

		return GalnefenConnEvtAdapter.instance().startAVRecord(type, sd, filePath);
	}

	@Override
	public int StopRecord(int type) {
		Log.d(TAG, "StopRecord" + "[" + type + "]");

		return GalnefenConnEvtAdapter.instance().stopAVRecord(type);
	}

	@Override
	public int SetRemotePreviewUIRotate(int orientation) {
		// Returns 0 for any orientation; the value is not checked.
		GalnefenConnEvtAdapter.instance().setRemotePreviewUIRotate(orientation);
		return 0;
	}

	@Override
	public int GroupCreate(String strGroupName, String strHeadUrl, String strUserList) {
		// The group methods forward every argument unchecked and return the adapter's result
		// without logging it.
		return GalnefenConnEvtAdapter.instance().groupCreate(strGroupName, strHeadUrl, strUserList);
	}

	@Override
	public int GroupUpdate(String strGroupID, String strGroupName, String strHeadUrl) {
		return GalnefenConnEvtAdapter.instance().groupUpdate(strGroupID, strGroupName, strHeadUrl);
	}

	@Override
	public int GroupAddUsers(String strGroupID, String strUserList) {
		return GalnefenConnEvtAdapter.instance().groupAddUsers(strGroupID, strUserList);
	}

	@Override
	public int GroupDelUsers(String strGroupID, String strUserList) {
		return GalnefenConnEvtAdapter.instance().groupDelUsers(strGroupID, strUserList);
	}

	@Override
	public int GroupQuit(String strGroupID, String strNewOwnerNube) {
		return GalnefenConnEvtAdapter.instance().groupQuit(strGroupID, strNewOwnerNube);
	}

	@Override
	public int GroupDelete(String strGroupID) {
		return GalnefenConnEvtAdapter.instance().groupDelete(strGroupID);
	}

	@Override
	public int GroupQueryDetail(String strGroupID) {
		return GalnefenConnEvtAdapter.instance().groupQueryDetail(strGroupID);
	}

	@Override
	public int GroupGetAll() {
		return GalnefenConnEvtAdapter.instance().groupGetAll();
	}

	@Override
	public String GroupSendMsg(String msgType, String groupId, String text, String groupName) {
		return GalnefenConnEvtAdapter.instance().groupSendMsg(msgType, groupId, text, groupName);
	}

	@Override
	public int mianTi(boolean bmianti) {
		return GalnefenConnEvtAdapter.instance().mianTi(bmianti);
	}

	@Override
	public void initVedioSurface(SurfaceView locview, SurfaceView remview) {
		// Unlike StartCameraPreview, null views are not checked here.
		GalnefenConnEvtAdapter.instance().initVedioSurface(locview, remview);
	}

	@Override
	public int SendShortMsg(int result, String maindstnum) {
		return GalnefenConnEvtAdapter.instance().sendShortMsg(result, maindstnum);
	}

	@Override
	public int CheckMsg() {
		return GalnefenConnEvtAdapter.instance().checkMsg();
	}

	@Override
	public int LoginWithToken(String appkey, String token, String GUIDtext, String lat, String lon) {
		// Unlike Login, there are no argument checks; lat and lon are forwarded as strings.
		return GalnefenConnEvtAdapter.instance().loginWithToken(appkey, token, GUIDtext, lat, lon);
	}

	@Override
	public int UploadLog() {
		// Forwards to the adapter's LogUpload and returns its int.
		return GalnefenConnEvtAdapter.instance().LogUpload();
	}


	// The maintenance settings (MiJiView) go to the device as properties.
	private static final int PROP_VIDEO_ABILITY = 80, PROP_BANDWIDTH_UP = 81, PROP_BANDWIDTH_DOWN = 82,
			PROP_ECHO_TAIL = 83, PROP_NPS = 84, PROP_RECOVER_DEFAULT = 85;

	@Override
	public int SetVideoAbility(int level) {
		// Goes straight to GalnefenConnEvtJni under key 80, skipping the adapter. It returns 0
		// because SetExtIntProperty returns nothing.
		GalnefenConnEvtJni.SetExtIntProperty(PROP_VIDEO_ABILITY, level);
		return 0;
	}

	@Override
	public int SetBandWidth(int up, int down) {
		// Writes two separate properties, up first. For example, SetBandWidth(512, 2048) writes
		// 512 under key 81 and 2048 under key 82.
		GalnefenConnEvtJni.SetExtIntProperty(PROP_BANDWIDTH_UP, up);
		GalnefenConnEvtJni.SetExtIntProperty(PROP_BANDWIDTH_DOWN, down);
		return 0;
	}

	@Override
	public int SetEchoTail(int ms) {
		// ms is written under key 83 unchanged.
		GalnefenConnEvtJni.SetExtIntProperty(PROP_ECHO_TAIL, ms);
		return 0;
	}

	@Override
	public int NpsChange(String address) {
		// The one string property: address goes under key 84 through SetExtStrProperty.
		GalnefenConnEvtJni.SetExtStrProperty(PROP_NPS, address);
		return 0;
	}

	@Override
	public int RecoverDefaultSetting() {
		// The value 1 under key 85 is fixed; the method takes no argument.
		GalnefenConnEvtJni.SetExtIntProperty(PROP_RECOVER_DEFAULT, 1);
		return 0;
	}
}
