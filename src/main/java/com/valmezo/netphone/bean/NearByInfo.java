/*
 * One nearby user found by a location search: network number, nickname, avatar URL, sex and
 * distance in metres. The string fields start as "" and distance starts as 0, so an unfilled entry
 * reads as zero metres away.
 */
package com.valmezo.netphone.bean;

/**
 * 周边的人：LBS检索到的一位用户
 */
public class NearByInfo {
	private String nubeNumber = "";
	private String nickName = "";
	private String headUrl = "";
	private String sex = "";
	/** 距离（米） */
	private int distance;

	public String getNubeNumber() {
		return nubeNumber;
	}

	public void setNubeNamber(String nubeNumber) {
		this.nubeNumber = nubeNumber;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}
}
