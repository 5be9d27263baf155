package com.tencent.mm.sdk.openapi;

// Stand-in for the WeChat SDK's WXTextObject: a text message's content.

public class WXTextObject implements WXMediaMessage.IMediaObject {
	public String text;

	public WXTextObject(String text) {
		this.text = text;
	}
}
