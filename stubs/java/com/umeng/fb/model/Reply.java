package com.umeng.fb.model;

// Stand-in for the Umeng feedback SDK's Reply: one reply of the conversation.

public class Reply {
	public final String content;

	public Reply(String content) {
		this.content = content;
	}
}
