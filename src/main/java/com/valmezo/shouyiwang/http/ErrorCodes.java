/*
 * Server response codes checked on the client; -110 triggers the forced logout in
 * BaseAsyncHttpResponseHandler.
 */
package com.valmezo.shouyiwang.http;

public class ErrorCodes {
	
	
	/**
	 * 用户在另一台设备已登录
	 */
	public static final int ERROR_LOGIN_OTHER_DEVICE = -110;
	
}
