/*
 * Plain getter-setter holder for one alarm row's id, JSON body and received time; nothing is
 * validated or derived.
 */
package com.valmezo.netphone.bean;

/**
 * 告警消息（t_alarm）的一条记录
 */
public class AlarmBean {
	private String id;
	/** 抓拍图片的JSON数组：thumbUrl、originalUrl、takeTime */
	private String body;
	private long receivedTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public long getReceivedTime() {
		return receivedTime;
	}

	public void setReceivedTime(long receivedTime) {
		this.receivedTime = receivedTime;
	}
}
