/*
 * Only POST is defined; HttpUtils passes its name straight to setRequestMethod.
 */
package com.valmezo.common.xutils.http.client;

/**
 * HTTP请求
 */
public class HttpRequest {
	public enum HttpMethod {
		POST
	}
}
