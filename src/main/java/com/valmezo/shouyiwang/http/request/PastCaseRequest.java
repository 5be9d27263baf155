package com.valmezo.shouyiwang.http.request;

import com.valmezo.shouyiwang.http.BaseRequest;

/**
 * 过往病例请求：/SyUser/pastcase（用户由请求头标明）
 */
public class PastCaseRequest extends BaseRequest {
}
