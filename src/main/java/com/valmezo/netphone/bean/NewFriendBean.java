package com.valmezo.netphone.bean;

/**
 * 新朋友（t_newfriend）的一条记录
 */
public class NewFriendBean {
	/** 新朋友记录的状态（status列） */
	private int status;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
