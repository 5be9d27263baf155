/*
 * Group operations take user lists as single Strings (strUserList) and return an int, except
 * GroupSendMsg, which returns a String; results are reported through the group callback.
 */
package com.galnefen.connectevent.api;

/**
 * 群组管理与群消息。
 */
public interface IGroupGalnefenConn_V2_2 {
	int GroupCreate(String strGroupName, String strHeadUrl, String strUserList);

	int GroupUpdate(String strGroupID, String strGroupName, String strHeadUrl);

	int GroupAddUsers(String strGroupID, String strUserList);

	int GroupDelUsers(String strGroupID, String strUserList);

	int GroupQuit(String strGroupID, String strNewOwnerNube);

	int GroupDelete(String strGroupID);

	int GroupQueryDetail(String strGroupID);

	int GroupGetAll();

	String GroupSendMsg(String msgType, String groupId, String text, String groupName);
}
