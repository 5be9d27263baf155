package com.xiaomi.mipush.sdk;

// Stand-in for the Xiaomi push SDK's PushMessageReceiver: the callbacks the app's receiver
// overrides. The stand-in MiPushClient calls them on the main looper.

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
	/** The stand-in calls the callbacks directly, so no broadcast carries anything here. */
	@Override
	public void onReceive(Context context, Intent intent) {
	}

	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
	}

	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
	}

	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
	}

	public void onCommandResult(Context context, MiPushCommandMessage message) {
	}

	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
	}
}
