/*
 * One request type serves several profile calls, so each caller sets only the fields its call
 * needs and leaves the rest null, which keeps them out of the parameters. An instance reused for a
 * second call still sends any field set for the first.
 */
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
    private String address;
    private String farmName;
    private String password;
    private String oldPassword;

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

    public void setAddress(String address) {
        this.address = address;
    }

    public void setFarmName(String farmName) {
        this.farmName = farmName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }
}
