/*
 * Mutable result holder filled by SyncAction. code defaults to an empty string and becomes "1" on
 * success, dataSize counts downloaded contacts, recyle flags recycle-bin data on upload, and
 * jsonObj holds the parsed response or null.
 */
package com.valmezo.biz.work;

import org.json.JSONObject;

/**
 * 一次同步接口调用的结果：返回码（"1"为成功）、本次数据条数、是否带回收站数据及应答内容
 */
public class SyncData {
	private String code = "";
	private int dataSize = 0;
	private boolean recyle = false;
	private JSONObject jsonObj = null;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getDataSize() {
		return dataSize;
	}

	public void setDataSize(int dataSize) {
		this.dataSize = dataSize;
	}

	public boolean isRecyle() {
		return recyle;
	}

	public void setRecyle(boolean recyle) {
		this.recyle = recyle;
	}

	public JSONObject getJsonObj() {
		return jsonObj;
	}

	public void setJsonObj(JSONObject jsonObj) {
		this.jsonObj = jsonObj;
	}
}
