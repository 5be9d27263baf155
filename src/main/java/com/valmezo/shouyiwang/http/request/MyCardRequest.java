package com.valmezo.shouyiwang.http.request;

import com.valmezo.shouyiwang.http.BaseRequest;

/**
 * 个人信息请求：/SyUser/setLogo、/SyUser/updateUserInfo、/SyUser/logout、/SyUser/resetPassword
 */
public class MyCardRequest extends BaseRequest {
    private String logo;
    private String sex;
    private String scale;
    private String name;

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setScale(String scale) {
        this.scale = scale;
    }

    public void setName(String name) {
        this.name = name;
    }
}
