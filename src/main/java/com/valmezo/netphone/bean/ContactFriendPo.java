/*
 * Holds one friend's profile and list-grouping data as strings, each starting as the empty string
 * so a fresh object's getters return "" rather than null until a setter stores null. Identity and
 * display fields (ids, names, numbers, avatar, sex) sit beside the values used to sort and group
 * the friend list (pym, userType, groupType) and to record where the friend came from (sourcesId,
 * inviteType). Being Serializable, the whole object can be written out with standard Java
 * serialization.
 */
package com.valmezo.netphone.bean;

/**
 * 联系人（好友）信息
 */
public class ContactFriendPo implements java.io.Serializable {
	/**
	 * Every field below starts as "", so code that tests for emptiness can rely on non-null values
	 * only while no setter has been given null.
	 */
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

	/** 拼音（排序、分组用） */
	private String pym = "";
	/** "1"：星标朋友 */
	private String userType = "";
	/** "1"：家人及星标朋友分组，"2"：其他好友 */
	private String groupType = "";
	/** 来源（新朋友记录id或通讯录联系人id） */
	private String sourcesId = "";
	/** "1"：邀请注册（尚未开通） */
	private String inviteType = "";

	/**
	 * pym is the sort and group key, so changing it moves the friend within the list's letter
	 * sections.
	 */
	public String getPym() {
		return pym;
	}

	public void setPym(String pym) {
		this.pym = pym;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getGroupType() {
		return groupType;
	}

	/**
	 * groupType separates the family and starred section ("1") from the other friends ("2"), so it
	 * must agree with userType when a friend is starred.
	 */
	public void setGroupType(String groupType) {
		this.groupType = groupType;
	}

	public String getSourcesId() {
		return sourcesId;
	}

	public void setSourcesId(String sourcesId) {
		this.sourcesId = sourcesId;
	}

	public String getInviteType() {
		return inviteType;
	}

	public void setInviteType(String inviteType) {
		this.inviteType = inviteType;
	}
}
