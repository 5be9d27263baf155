package com.tencent.mm.sdk.openapi;

// Stand-in for the WeChat SDK's WXWebpageObject: a web page message's content (its URL).

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;

	public WXWebpageObject(String webpageUrl) {
		this.webpageUrl = webpageUrl;
	}
}
