/*
 * Carries the feedback text together with the app and OS version strings; each non-null field is
 * sent as a form parameter under its own field name.
 */
package com.valmezo.shouyiwang.http.request;

import com.valmezo.shouyiwang.http.BaseRequest;

/**
 * 意见反馈请求：/SyUser/feedback
 */
public class FeedBackRequest extends BaseRequest {
    private String content;
    private String appVersion;
    private String osVersion;

    public void setContent(String content) {
        this.content = content;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }
}
