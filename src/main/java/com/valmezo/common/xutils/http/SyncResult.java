/*
 * Immutable pair set once in the constructor: whether the request got HTTP 200, and the reply text
 * or error message.
 */
package com.valmezo.common.xutils.http;

/**
 * 同步HTTP请求的结果：是否成功（HTTP 200）与返回的文本
 */
public class SyncResult {
	private final boolean ok;
	private final String result;

	public SyncResult(boolean ok, String result) {
		this.ok = ok;
		this.result = result;
	}

	public boolean isOK() {
		return ok;
	}

	public String getResult() {
		return result;
	}
}
