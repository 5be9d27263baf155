package com.umeng.fb.model;

// Stand-in for the Umeng feedback SDK's DevReply: a developer's reply (the stand-in brings none).

public class DevReply extends Reply {
	public DevReply(String content) {
		super(content);
	}
}
