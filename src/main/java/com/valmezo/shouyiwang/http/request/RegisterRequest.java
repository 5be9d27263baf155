/*
 * Each of the three calls sets only the fields it uses, and null fields are left out of the
 * parameters. An instance reused for a second call still sends any field set for the first.
 */
package com.valmezo.shouyiwang.http.request;

import com.valmezo.shouyiwang.http.BaseRequest;

/**
 * 验证码、注册、忘记密码请求：/SyUser/sendCode、/SyUser/register、/SyUser/forgetPassword（type 为 register 或 forget）
 */
public class RegisterRequest extends BaseRequest {
    private String phone;
    private String password;
    private String type;
    private String verifycode;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVerifycode(String verifycode) {
        this.verifycode = verifycode;
    }
}
