/*
 * One browsing-history row for a public-account content item, with its creation time as a long.
 * contentId, publicNo and hasLiveMedia are ints here. PublicNOHistoryTable declares those columns
 * as TEXT, and PublicNoContent keeps hasLiveMedia as a boolean. Copying between these types
 * therefore needs an explicit conversion, for example turning true into 1 before storing it here.
 */
package com.valmezo.netphone.bean;

/**
 * 公众号内容浏览历史（t_publicno_history）的一条记录
 */
public class PublicNOHistoryBean {
	private int contentId;
	private int publicNo;
	private String name;
	private String imageUrl;
	private int hasLiveMedia;
	private long createTime;

	public int getContentId() {
		return contentId;
	}

	public void setContentId(int contentId) {
		this.contentId = contentId;
	}

	public int getPublicNo() {
		return publicNo;
	}

	public void setPublicNo(int publicNo) {
		this.publicNo = publicNo;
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

	public int getHasLiveMedia() {
		return hasLiveMedia;
	}

	public void setHasLiveMedia(int hasLiveMedia) {
		this.hasLiveMedia = hasLiveMedia;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
}
