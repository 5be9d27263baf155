/*
 * Stores and reads notice rows through the content resolver at NETPHONE_NOTICE_URI. Received
 * messages are stored unread, the user's own sent messages are stored already read, and
 * updateNewStatus later clears the unread flag by notice id. Message bodies are JSON built by
 * createRecRecordMsgBody, which createSendFileNotice extends with a filePath key when a file is
 * attached. The unread count comes from a separate provider path that returns the number in its
 * first column.
 */
package com.valmezo.netphone.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.valmezo.netphone.column.NoticesTable;
import com.valmezo.netphone.constant.ProviderConstant;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * 通知（消息）表的操作
 */
public class NoticesDao {

	private Context context;

	public NoticesDao(Context context) {
		this.context = context;
	}

	/**
	 * 未读通知数
	 */
	public int getNewNoticeCount() {
		int count = 0;
		// This path returns the count as a value in column 0 of the first row; an empty or null
		// cursor gives 0.
		Cursor cursor = context.getContentResolver().query(
				Uri.withAppendedPath(ProviderConstant.NETPHONE_URI, "COUNT_NEW_NOTICES"), null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
			cursor.close();
		}
		return count;
	}

	/**
	 * 通话记录消息的内容（JSON）：text 为描述，type 0 语音、1 视频
	 */
	public String createRecRecordMsgBody(String text, int type) {
		// Example: text "missed call" and type 1 give {"text":"missed call","type":1}.
		JSONObject body = new JSONObject();
		try {
			body.put("text", text);
			body.put("type", type);
		} catch (JSONException e) {
			// 键为常量，不会出错
		}
		return body.toString();
	}

	/**
	 * 存一条收到的（未读）消息，返回它的id；id 为空时新生成
	 */
	public String createReceiveMsgNotice(String id, String sender, String receiver, String body, int type,
			String title, String threadsId, String sendTime, String extInfo) {
		// A given id is kept as is, so the caller decides its uniqueness; only an empty or null id
		// gets a random UUID.
		String noticeId = TextUtils.isEmpty(id) ? UUID.randomUUID().toString() : id;
		ContentValues values = new ContentValues();
		values.put(NoticesTable.NOTICE_COLUMN_ID, noticeId);
		values.put(NoticesTable.NOTICE_COLUMN_TYPE, String.valueOf(type));
		// Received messages start unread (1); updateNewStatus sets the flag back to 0.
		values.put(NoticesTable.NOTICE_COLUMN_ISNEW, 1);
		values.put("title", title);
		values.put("body", body);
		values.put("sender", sender);
		values.put(NoticesTable.NOTICE_COLUMN_RECIEVER, receiver);
		values.put(NoticesTable.NOTICE_COLUMN_RECEIVEDTIME, System.currentTimeMillis());
		// A non-empty sendTime must be decimal milliseconds; anything else makes parseLong throw
		// NumberFormatException before the insert, so nothing is stored. An empty value falls back
		// to the current time.
		values.put(NoticesTable.NOTICE_COLUMN_SENDTIME, TextUtils.isEmpty(sendTime) ? System.currentTimeMillis()
				: Long.parseLong(sendTime));
		values.put("threadsId", threadsId);
		values.put("extInfo", extInfo);
		context.getContentResolver().insert(ProviderConstant.NETPHONE_NOTICE_URI, values);
		return noticeId;
	}

	/**
	 * 存一条自己发出的消息（已读），返回它的id；内容为 text 与 type（见 createRecRecordMsgBody），有文件时加文件路径
	 */
	public String createSendFileNotice(String sender, String receiver, String filePath, String title, int noticeType,
			String text, String threadsId, int type) {
		// Sent notices always get a fresh id; callers cannot pass one in.
		String noticeId = UUID.randomUUID().toString();
		String body = createRecRecordMsgBody(text, type);
		if (!TextUtils.isEmpty(filePath)) {
			try {
				// Re-parses the body just built and adds filePath, e.g.
				// {"text":"photo","type":0,"filePath":"/sdcard/x.jpg"}; if parsing fails the body
				// without filePath is kept.
				body = new JSONObject(body).put("filePath", filePath).toString();
			} catch (JSONException e) {
				// body 为上面生成的JSON
			}
		}
		// One timestamp fills both send time and createTime so the two columns match; receivedTime
		// is not set for sent notices.
		long now = System.currentTimeMillis();
		ContentValues values = new ContentValues();
		values.put(NoticesTable.NOTICE_COLUMN_ID, noticeId);
		values.put(NoticesTable.NOTICE_COLUMN_TYPE, String.valueOf(noticeType));
		// Own messages are stored already read (0), unlike received ones.
		values.put(NoticesTable.NOTICE_COLUMN_ISNEW, 0);
		values.put("title", title);
		values.put("body", body);
		values.put("sender", sender);
		values.put(NoticesTable.NOTICE_COLUMN_RECIEVER, receiver);
		values.put(NoticesTable.NOTICE_COLUMN_SENDTIME, now);
		values.put("createTime", now);
		values.put("threadsId", threadsId);
		context.getContentResolver().insert(ProviderConstant.NETPHONE_NOTICE_URI, values);
		return noticeId;
	}

	/**
	 * 把该消息标为已读
	 */
	public void updateNewStatus(String id) {
		ContentValues values = new ContentValues();
		values.put(NoticesTable.NOTICE_COLUMN_ISNEW, 0);
		// Matches by the notice id column; an unknown id changes nothing.
		context.getContentResolver().update(ProviderConstant.NETPHONE_NOTICE_URI, values,
				NoticesTable.NOTICE_COLUMN_ID + "=?", new String[] { id });
	}
}
