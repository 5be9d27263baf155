/*
 * One content item (a video) of a public account: id, title, cover image URL and whether it has
 * live media. hasLiveMedia is a boolean here, while the history bean stores it as an int and the
 * history table as text, so the value is converted wherever it moves between them.
 */
package com.valmezo.netphone.bean;

/**
 * 公众号的一条内容（视频）
 */
public class PublicNoContent {
	private int id;
	private String name;
	private String imageUrl;
	private boolean hasLiveMedia;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public boolean isHasLiveMedia() {
		return hasLiveMedia;
	}

	public void setHasLiveMedia(boolean hasLiveMedia) {
		this.hasLiveMedia = hasLiveMedia;
	}
}
