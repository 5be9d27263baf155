package com.xiaomi.mipush.sdk;

// Stand-in for the Xiaomi push SDK's MiPushMessage: a pushed message. The server stand-in's
// messages carry no description, and no alias is set, so those stay null.

public class MiPushMessage {
	private final String title;
	private final String content;
	private String description;
	private String alias;

	public MiPushMessage(String title, String content) {
		this.title = title;
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getDescription() {
		return description;
	}

	public String getAlias() {
		return alias;
	}
}
