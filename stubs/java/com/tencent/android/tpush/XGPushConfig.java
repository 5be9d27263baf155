package com.tencent.android.tpush;

// Stand-in for the XG push SDK's XGPushConfig (Tencent XG push): the token of the last registration.

import android.content.Context;

public class XGPushConfig {
	public static String getToken(Context context) {
		return XGPushManager.CHANNEL.getToken(context);
	}
}
