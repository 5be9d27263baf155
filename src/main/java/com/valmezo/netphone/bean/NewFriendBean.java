/*
 * Holds one new-friend row as filled by NewFriendTable.pureCursor. Its string fields start as ""
 * and status starts as 0. The bean's name carries the table's nickname column and realName carries
 * the table's name column, so the bean's name is not the table's name. Code that copies into other
 * beans must map these two fields by meaning, not by matching names.
 */
package com.valmezo.netphone.bean;

/**
 * 新朋友（t_newfriend）的一条记录
 */
public class NewFriendBean {
	private String id = "";
	private String number = "";
	private String nubeNumber = "";
	/** 对方的昵称（nickname列） */
	private String name = "";
	/** 对方的真实姓名（name列） */
	private String realName = "";
	private String headUrl = "";
	/**
	 * contactUserId is copied unchanged from the column of the same name.
	 */
	private String contactUserId = "";
	private String sex = "";
	/** 新朋友记录的状态（status列） */
	private int status;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getContactUserId() {
		return contactUserId;
	}

	public void setContactUserId(String contactUserId) {
		this.contactUserId = contactUserId;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
