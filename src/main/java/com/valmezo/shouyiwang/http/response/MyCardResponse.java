/*
 * Adds the user's account record as data to the inherited code and message of BaseResponse.
 */
package com.valmezo.shouyiwang.http.response;

import com.valmezo.shouyiwang.model.UserInfo;
import com.valmezo.shouyiwang.http.BaseResponse;

/**
 * 个人信息响应（/SyUser/setLogo）
 */
public class MyCardResponse extends BaseResponse {
    private UserInfo data;

    public UserInfo getData() {
        return data;
    }
}
