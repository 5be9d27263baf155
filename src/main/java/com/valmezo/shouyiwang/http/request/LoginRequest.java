/*
 * Carries the phone, password and OS version for login; each is sent under its field name, and any
 * left null is omitted from the request.
 */
package com.valmezo.shouyiwang.http.request;

import com.valmezo.shouyiwang.http.BaseRequest;

/**
 * 登录请求：/SyUser/login
 */
public class LoginRequest extends BaseRequest {
    private String phone;
    private String password;
    private String osVersion;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }
}
