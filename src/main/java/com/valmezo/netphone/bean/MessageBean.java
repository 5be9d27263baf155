/*
 * Pairs a JSON message body with the array of receiver numbers it is sent to. Both start as null
 * and are stored and returned by reference, without copying.
 */
package com.valmezo.netphone.bean;

import org.json.JSONObject;

/**
 * 经消息分享服务发送的一条消息：消息体和接收者的视讯号
 */
public class MessageBean {
	private JSONObject body;
	private String[] receivers;

	public JSONObject getBody() {
		return body;
	}

	public void setBody(JSONObject body) {
		this.body = body;
	}

	public String[] getReceivers() {
		return receivers;
	}

	public void setReceivers(String[] receivers) {
		this.receivers = receivers;
	}
}
