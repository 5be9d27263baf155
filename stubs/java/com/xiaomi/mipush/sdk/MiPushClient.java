/*
 * Registration and messages travel through the shared PushChannel, and each callback goes to a new
 * instance of every manifest-declared PushMessageReceiver on the main looper.
 */
package com.xiaomi.mipush.sdk;

// Stand-in for the Xiaomi push SDK's MiPushClient. It registers with the server stand-in and calls
// the app's PushMessageReceiver callbacks as the SDK does (see pushstandin).

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;

import pushstandin.PushChannel;

public class MiPushClient {
	static final PushChannel CHANNEL = new PushChannel("mi");

	public static void registerPush(Context context, String appId, String appKey) {
		CHANNEL.register(context, new PushChannel.Delivery() {
			public void onToken(Context context, String token, String error) {
				MiPushCommandMessage result = token != null
						? new MiPushCommandMessage("register", Arrays.asList(token), 0L, null)
						: new MiPushCommandMessage("register", Collections.<String>emptyList(), 1L, error);
				for (PushMessageReceiver r : PushChannel.receivers(context, PushMessageReceiver.class)) {
					r.onCommandResult(context, result);
					r.onReceiveRegisterResult(context, result);
				}
			}

			public void onMessage(Context context, String title, String content, String custom) {
				for (PushMessageReceiver r : PushChannel.receivers(context, PushMessageReceiver.class)) {
					r.onReceivePassThroughMessage(context, new MiPushMessage(title, content));
				}
			}
		});
	}

	public static void unregisterPush(Context context) {
		CHANNEL.unregister(context);
	}

	public static String getRegId(Context context) {
		return CHANNEL.getToken(context);
	}
}
