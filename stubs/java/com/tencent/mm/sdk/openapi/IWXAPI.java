package com.tencent.mm.sdk.openapi;

// Stand-in for the WeChat SDK's IWXAPI: registering the app changes nothing here; WeChat counts as
// installed when the phone has its package, and a request goes to it as an intent.

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean isWXAppSupportAPI();

	boolean sendReq(BaseReq req);
}
