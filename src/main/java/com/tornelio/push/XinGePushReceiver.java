/*
 * Receives Tencent XG callbacks and forwards messages, notifications and the registration token to
 * one shared CPushClient fixed to XIN_GE; tag and unregister results are ignored.
 */
package com.tornelio.push;

import android.content.Context;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

public class XinGePushReceiver extends XGPushBaseReceiver {
	public static CPushClient xclient = new CPushClient(CPushClient.XIN_GE);
	private String token;
	@Override
	public void onDeleteTagResult(Context arg0, int arg1, String arg2) {
	}

	// 打开的通知
	@Override
	public void onNotifactionClickedResult(Context arg0,
			XGPushClickedResult message) {
		// Clicked and shown results go to the same method, which tells them apart with instanceof.
		xclient.dealNotifactionPushMessage(message,
				CPushClient.XIN_GE);
	}

	// 展示的通知
	@Override
	public void onNotifactionShowedResult(Context arg0,
			XGPushShowedResult message) {
		xclient.dealNotifactionPushMessage(message,
				CPushClient.XIN_GE);

	}

	// 注册结果
	@Override
	public void onRegisterResult(Context context, int arg1,
			XGPushRegisterResult message) {
		// The token is passed on even if it is empty; getPushToken then does not notify the
		// listener for null or empty values.
		token = message.getToken();
		xclient.getPushToken(token,
				CPushClient.XIN_GE);
	}

	// 接收推送消息
	@Override
	public void onTextMessage(Context arg0, XGPushTextMessage message) {
		// Text messages go through dealPushMessage, not the notification path.
		xclient.dealPushMessage(message, CPushClient.XIN_GE);

	}

	@Override
	public void onSetTagResult(Context arg0, int arg1, String arg2) {
	}

	@Override
	public void onUnregisterResult(Context arg0, int arg1) {
	}

}
