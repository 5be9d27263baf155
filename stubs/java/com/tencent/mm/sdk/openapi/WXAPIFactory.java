package com.tencent.mm.sdk.openapi;

// Stand-in for the WeChat SDK's WXAPIFactory: makes the IWXAPI stand-in.

import android.content.Context;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return true;
			}
		};
	}
}
