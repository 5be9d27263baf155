package com.tencent.mm.sdk.openapi;

// Stand-in for the WeChat SDK's WXMediaMessage: a shared message (title, description and its
// content object). The share hands WeChat no thumbnail (WXAPIFactory), so setThumbImage keeps none.

import android.graphics.Bitmap;

public class WXMediaMessage {
	public interface IMediaObject {
	}

	public String title;
	public String description;
	public IMediaObject mediaObject;

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	public void setThumbImage(Bitmap bitmap) {
	}
}
