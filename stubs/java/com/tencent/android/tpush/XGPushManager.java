package com.tencent.android.tpush;

// Stand-in for the XG push SDK's XGPushManager (Tencent XG push). It registers with the server
// stand-in and calls the app's XGPushBaseReceiver callbacks as the SDK does (see pushstandin).

import android.content.Context;

import pushstandin.PushChannel;

public class XGPushManager {
	static final PushChannel CHANNEL = new PushChannel("xg");

	public static void registerPush(Context context) {
		CHANNEL.register(context, new PushChannel.Delivery() {
			public void onToken(Context context, String token, String error) {
				for (XGPushBaseReceiver r : PushChannel.receivers(context, XGPushBaseReceiver.class)) {
					r.onRegisterResult(context, token != null ? 0 : -1, new XGPushRegisterResult(token));
				}
			}

			public void onMessage(Context context, String title, String content, String custom) {
				for (XGPushBaseReceiver r : PushChannel.receivers(context, XGPushBaseReceiver.class)) {
					r.onTextMessage(context, new XGPushTextMessage(title, content));
				}
			}
		});
	}

	public static void unregisterPush(final Context context) {
		CHANNEL.unregister(context);
		for (XGPushBaseReceiver r : PushChannel.receivers(context, XGPushBaseReceiver.class)) {
			r.onUnregisterResult(context, 0);
		}
	}
}
