/*
 * Results of group operations and group events arrive through these methods; operation results
 * carry an int result and a type, alongside a message text.
 */
package com.galnefen.connectevent.api;

/**
 * 群组操作与群消息的回调。
 */
public interface IGroupGalnefenConnCB_V2_2 {
	void OnGroupOperateCallBack(int result, int type, String message);

	void OnNewGroupEventNotify(int type, String message);

	void OnGroupSendMsg(String msgId, long sendTime, int result);

	void OnGroupNewMsgArrive(String msgType, String sender, String msgId, String text, String thumUrl,
			String nickName, String sendTime, int durationSec, String groupId, long serverTime);
}
