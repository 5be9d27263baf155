package com.valmezo.shouyiwang.http.request;

import com.valmezo.shouyiwang.http.BaseRequest;

/**
 * IM 消息列表请求：/IM/queryNewList（用户由请求头标明）
 */
public class IMListRequest extends BaseRequest {
}
