/*
 * Event sink for the call session, in groups: session lifecycle (init, register, login, logout),
 * call progress (ring, connect, disconnect, incoming and monitor calls), agent queues and agent
 * occupation, camera and remote video, instant messages and uploads, online notifications and
 * short messages, and debug or log-upload results. Most session events carry an int reason code.
 */
package com.galnefen.connectevent.api;

/**
 * 通话SDK的事件回调：GalnefenConnEvtAdapter收到底层事件后在主线程调用这里的方法。
 */
public interface ICommonGalnefenConnCB_V2_2 {
	void OnInit(int nReason);

	void OnUninit(int nReason);

	void OnRegister(int nReason, String szNubeNum);

	void OnUnregister(int nReason);

	void OnLogin(int nReason);

	void OnLoginWithToken(int nReason, String token);

	void OnLogout(int nReason);

	/**
	 * The Sid parameter recurs in OnConnect, OnDisconnect, OnNewcall and OnNewMonicall.
	 */
	void OnRing(String Sid);

	void OnConnect(int mediaFormat, String Sid);

	void OnDisconnect(int nReason, String Sid);

	/**
	 * szExtendSignalInfo carries the extra signalling text that arrives with the incoming call.
	 */
	void OnNewcall(String szCallerNum, String szCallerNickname, String Sid, int CallType, String szExtendSignalInfo);

	void OnNewMonicall(String szCallerNum, String szCallerNickname, String Sid, int CallType, String szExtendSignalInfo);

	void OnMakeCallQueuePos(String accessNum, int pos);

	void OnOccupyingAgentQueuePos(String accessNum, int pos);

	void OnOccupyingAgent(String guid, int nReason, String szNubeNum);

	void OnAgentDisconnect(String guid, int reason, String agentNum);

	void OnNewPermitUserCall(String guid, String agentNum, int callType);

	void OnNewUnPermitUserCall(String guid, String agentNum, int callType);

	void OnCdrNotify(String cdrInfo);

	void OnEnableCamera(int nReason, boolean status);

	void OnRemoteCameraEnabled(boolean bEnabled);

	void OnRemoteRotate(int rotate);

	void OnStartCameraPreview(int videoFormat);

	void OnStopCameraPreview();

	void OnIM_SendMessage(String msgid, int result, long time);

	void OnIM_SendMessageComb(String msgid, int result, long time);

	/**
	 * Both sendTime (text) and time (a long) are passed.
	 */
	void OnIM_NewMsgArrive(String msgType, String title, String sender, String msgId, String text, String thumUrl,
			String nikeName, String sendTime, int durationSec, long time);

	void OnIM_Upload(String seqId, String urlJson);

	void OnIM_UpLoadFileProcess(String msgid, int percent);

	void OnSendOnlineNotify(int result, int seq);

	void OnNewOnlineNotify(String sender, String msg);

	void OnSendShortMsg(int msgid, int result);

	void OnNewShortMsgArrive(String sender, String msg);

	void OnSDKDebugInfo(String info);

	void OnUploadLog(int nReason);
}
