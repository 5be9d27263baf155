/*
 * Receives MiPush callbacks and forwards messages and registration results to one shared
 * CPushClient fixed to XIAO_MI.
 */
package com.tornelio.push;

import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class XiaoMiMessageReceiver extends PushMessageReceiver {

	private String mRegId;//注册后返回的
	/**
	 * This client is static, so every receiver instance shares it; its listener is the static one
	 * on CPushClient.
	 */
	public static CPushClient client = new CPushClient(CPushClient.XIAO_MI);

	/**
	 * 接收透传消息
	 */
	@Override
	public void onReceivePassThroughMessage(Context context,
			MiPushMessage message) {
		client.dealPushMessage(message, CPushClient.XIAO_MI);
	}

	/**
	 * 点击消息
	 */
	@Override
	public void onNotificationMessageClicked(Context context,
			MiPushMessage message) {
		// Clicked, arrived and pass-through messages all take the same path, so the listener
		// cannot tell them apart.
		client.dealPushMessage(message, CPushClient.XIAO_MI);
	}

	/**
	 * 接收通知消息
	 */
	@Override
	public void onNotificationMessageArrived(Context context,
			MiPushMessage message) {
		client.dealPushMessage(message, CPushClient.XIAO_MI);
	}

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
	}

	@Override
	public void onReceiveRegisterResult(Context context,
			MiPushCommandMessage message) {
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments
				.get(0) : null);
		if ("register".equals(command)) {// 当前命令是注册命令
			// A result code of 0 means success, and only then is the first command argument kept
			// as the registration ID.
			if (message.getResultCode() == 0L) {// 返回为成功
				mRegId = cmdArg1;
			}
		} else {
			message.getReason();
		}
		// Called for every result; after a failure, mRegId keeps its earlier value (null on a new
		// instance), and getPushToken does not report null.
		client.getPushToken(mRegId, CPushClient.XIAO_MI);
	}

}
