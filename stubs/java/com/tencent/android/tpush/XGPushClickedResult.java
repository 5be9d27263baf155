package com.tencent.android.tpush;

// Stand-in for the XG push SDK's XGPushClickedResult (Tencent XG push): a clicked notification.

public class XGPushClickedResult {
	private final String title;
	private final String content;

	public XGPushClickedResult(String title, String content) {
		this.title = title;
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}
}
