package com.tencent.mm.sdk.openapi;

// Stand-in for the WeChat SDK's IWXAPI: registering the app changes nothing here.

public interface IWXAPI {
	boolean registerApp(String appId);
}
