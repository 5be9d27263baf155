/*
 * Immutable value for one episode: the three fields are set once in the constructor and only read
 * back through the getters. Being Serializable, it can be put into an Intent or Bundle.
 */
package com.valmezo.netphone.ui.activity.publicno;

import java.io.Serializable;

/**
 * 内容的一集视频：媒体类型（1 直播，3 点播）、地址和名字
 */
public class GalnefenVideoBean implements Serializable {
	private final int videoType;
	private final String videoPath;
	private final String videoName;

	public GalnefenVideoBean(int videoType, String videoPath, String videoName) {
		this.videoType = videoType;
		this.videoPath = videoPath;
		this.videoName = videoName;
	}

	public int getVideoType() {
		return videoType;
	}

	public String getVideoPath() {
		return videoPath;
	}

	public String getVideoName() {
		return videoName;
	}
}
