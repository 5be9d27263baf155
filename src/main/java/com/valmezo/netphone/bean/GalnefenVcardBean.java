/*
 * Holds the person details carried in a business-card message: user id, network number, avatar
 * URL, nickname, phone number and sex. Each field starts as "", so a card whose sender left some
 * parts out still yields non-null strings from every getter until a setter stores null.
 */
package com.valmezo.netphone.bean;

/**
 * 名片消息中的名片信息
 */
public class GalnefenVcardBean {
	private String userId = "";
	private String nubeNumber = "";
	private String headUrl = "";
	private String nickname = "";
	private String phoneNumber = "";
	private String sex = "";

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNubeNumber() {
		return nubeNumber;
	}

	public void setNubeNumber(String nubeNumber) {
		this.nubeNumber = nubeNumber;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}
}
