/*
 * One public account: numeric id, number, logo URL, display name, custom number and description.
 * All string fields start as null and publicId starts as 0, unlike the friend beans, whose strings
 * default to "". Callers therefore check for null before displaying these values.
 */
package com.valmezo.netphone.bean;

/**
 * 一个公众号（V频道）
 */
public class PublicNoEntity {
	private int publicId;
	private String publicNube;
	private String logoUrl;
	private String publicName;
	private String customNo;
	private String publicDescription;

	public int getPublicId() {
		return publicId;
	}

	public void setPublicId(int publicId) {
		this.publicId = publicId;
	}

	public void setPublicNube(String publicNube) {
		this.publicNube = publicNube;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getPublicName() {
		return publicName;
	}

	public void setPublicName(String publicName) {
		this.publicName = publicName;
	}

	public String getCustomNo() {
		return customNo;
	}

	public void setCustomNo(String customNo) {
		this.customNo = customNo;
	}

	public String getPublicDescription() {
		return publicDescription;
	}

	public void setPublicDescription(String publicDescription) {
		this.publicDescription = publicDescription;
	}
}
