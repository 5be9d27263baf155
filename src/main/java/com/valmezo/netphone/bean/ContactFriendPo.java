package com.valmezo.netphone.bean;

/**
 * 联系人（好友）信息
 */
public class ContactFriendPo {
	private String contactId = "";
	private String name = "";
	private String nickname = "";
	private String number = "";
	private String nubeNumber = "";
	private String headUrl = "";
	private String uid = "";
	private String sex = "";
	/** 陌生人是否显示手机号码："visible" 显示 */
	private String showMoblie = "";

	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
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

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getShowMoblie() {
		return showMoblie;
	}

	public void setShowMoblie(String showMoblie) {
		this.showMoblie = showMoblie;
	}
}
