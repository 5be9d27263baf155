/*
 * Carries the values of a push token report: each of the four private string fields is filled by
 * its matching setter, and no getter is declared here.
 */
package com.valmezo.shouyiwang.push;

import com.valmezo.shouyiwang.http.BaseRequest;

/**
 * 推送 token 上报请求：/user/report
 */
public class PushReportRequest extends BaseRequest {
    private String userId;
    private String token;
    private String deviceType;
    private String pushPlatform;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setPushPlatform(String pushPlatform) {
        this.pushPlatform = pushPlatform;
    }
}
