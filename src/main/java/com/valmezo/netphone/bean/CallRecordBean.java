/*
 * Plain getter-setter holder for one dial-page row, with every field kept as a string.
 * getDisplayNumber is the only derived value, and nothing checks that the fields match the row's
 * dataType.
 */
package com.valmezo.netphone.bean;

import android.text.TextUtils;

/**
 * 拨号页列表的一行：通话记录(dataType "0")、联系人("1")或客服热线("2")
 */
public class CallRecordBean {

	private String contactId;
	private String nubeNumber;
	private String number;
	private String name;
	private String savedName;
	private String callDir;
	private String callType;
	/**
	 * Kept as the raw 14-digit text; nothing here parses it.
	 */
	private String callTime;
	private String headUrl;
	/**
	 * Stored as text, so the kind codes are strings such as "0", not ints.
	 */
	private String dataType;
	private String sex;

	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	/** 视讯号 */
	public String getNubeNumber() {
		return nubeNumber;
	}

	public void setNubeNumber(String nubeNumber) {
		this.nubeNumber = nubeNumber;
	}

	/** 手机号 */
	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	/** 显示的号码：有手机号时为手机号，否则为视讯号 */
	public String getDisplayNumber() {
		// TextUtils.isEmpty treats null and "" alike: number "" with nubeNumber "8001" returns
		// "8001", and when both are empty the nubeNumber value, null or "", comes back.
		return TextUtils.isEmpty(number) ? nubeNumber : number;
	}

	/** 联系人的显示名 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** 通话记录里保存的名字 */
	public String getSavedName() {
		return savedName;
	}

	public void setSavedName(String savedName) {
		this.savedName = savedName;
	}

	/** 呼叫方向 */
	public String getCallDir() {
		return callDir;
	}

	public void setCallDir(String callDir) {
		this.callDir = callDir;
	}

	/** 呼叫类型：101 语音，102 视频 */
	public String getCallType() {
		return callType;
	}

	public void setCallType(String callType) {
		this.callType = callType;
	}

	/** 呼叫时间 yyyyMMddHHmmss */
	public String getCallTime() {
		return callTime;
	}

	public void setCallTime(String callTime) {
		this.callTime = callTime;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}
}
