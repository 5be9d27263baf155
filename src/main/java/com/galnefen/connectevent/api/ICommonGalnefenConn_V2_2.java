/*
 * Control surface of the call session: session setup and login, calls, camera and preview
 * surfaces, instant messages, agent handling and tuning. Record and group features come from
 * getRecordConn and getGroupConn, each taking its own callback interface, so their events reach
 * that callback rather than the main one.
 */
package com.galnefen.connectevent.api;

import android.view.SurfaceView;

import com.galnefen.connectevent.base.GalnefenStatus;

/**
 * 通话SDK的主接口：初始化、登录、呼叫、视频预览、即时消息。由CommonGalnefenConnSDKAPI_V2_2创建。
 */
public interface ICommonGalnefenConn_V2_2 {
	/**
	 * StringUtils.initReason turns its int result into text, reading -2 as already initialized.
	 */
	int Init(String initParam);

	int Uninit();

	int Register(String appkey, String pass);

	int Unregister(String appkey, String nubeNum, String passWord);

	int Login(String appkey, String nubeNum, String passWord, String nickNameText, String GUIDtext);

	int LoginWithToken(String appkey, String token, String GUIDtext, String lat, String lon);

	int Logout();

	int MakeCall(String destNum, int mediaType, String nickName, String cad, int priority);

	int MonitorCall(String destNum, int mediaType, String cad);

	int AnswerCall(int mediaType);

	int HangupCall(int errorCode);

	int EnableRing(boolean bEnable);

	int EnableMute(boolean bEnable);

	int EnableCamera(boolean bEnable);

	int SwitchCamera(int mediaType);

	void StartCameraPreview(SurfaceView locview);

	void StopCameraPreview();

	void StartRemotePreview(SurfaceView remview);

	void StopRemotePreview();

	void initVedioSurface(SurfaceView locview, SurfaceView remview);

	int SetRemotePreviewUIRotate(int orientation);

	int mianTi(boolean bmianti);

	IRecordGalnefenConn_V2_2 getRecordConn(IRecordGalnefenConnCB_V2_2 recCb);

	IGroupGalnefenConn_V2_2 getGroupConn(IGroupGalnefenConnCB_V2_2 groupCb);

	int ReleaseAgent(String accessNube, String guid);

	String OccupyingAgent(String accessNum, String cad, int timeOutSec);

	int SendOnlineNotify(String DstNum, String NotifyInfo);

	String GetDeviceId();

	/**
	 * listener is passed together with its count listenNum.
	 */
	String IM_SendMessage(String msgType, String extraString, String[] listener, int listenNum, String textinfo,
			String sitename);

	String IM_Upload(String filePath, int timeOutSec);

	/**
	 * recvList is likewise passed with its length recvListLen.
	 */
	String IM_SendMessageComb(String msgType, String ext, String[] recvList, int recvListLen, String msgContent,
			String msgKey, int sendFlag, int timeOutT);

	/**
	 * The returned GalnefenStatus reads static fields, so any instance shows the latest reported
	 * values.
	 */
	GalnefenStatus GetGalnefenConnStatus();

	int SendShortMsg(int result, String maindstnum);

	int CheckMsg();

	int UploadLog();

	int SetVideoAbility(int level);

	/**
	 * Upstream and downstream bandwidth are set separately.
	 */
	int SetBandWidth(int up, int down);

	int SetEchoTail(int ms);

	int NpsChange(String address);

	int RecoverDefaultSetting();
}
