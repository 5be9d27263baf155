/*
 * Login response whose data is a nested userInfo wrapper that in turn holds the UserInfo model, so
 * callers reach it through getData().getUserInfo().
 */
package com.valmezo.shouyiwang.http.response;

import com.valmezo.shouyiwang.http.BaseResponse;
import com.valmezo.shouyiwang.model.UserInfo;

/**
 * 登录请求响应的实体类
 *
 */

public class LoginResponse extends BaseResponse {
    /**
     * Null until set, so check it before calling getUserInfo.
     */
    private userInfo data;

    public userInfo getData() {
        return data;
    }

    public void setData(userInfo data) {
        this.data = data;
    }

    /**
     * Non-static inner class, so each instance belongs to an enclosing LoginResponse.
     */
    public class userInfo {
        private UserInfo userInfo;

        public UserInfo getUserInfo() {
            return userInfo;
        }

        public void setUserInfo(UserInfo userInfo) {
            this.userInfo = userInfo;
        }
    }
}
