/*
 * Adds a nested Platform object whose single string names the push service as a code, read through
 * getData().getPlatform().
 */
package com.valmezo.shouyiwang.http.response;

import com.valmezo.shouyiwang.http.BaseResponse;

/**
 * 推送平台响应（/user/platform）
 */
public class PlatformResponse extends BaseResponse {
    private Platform data;

    public Platform getData() {
        return data;
    }

    public static class Platform {
        private String platform;    // 1：信鸽 2：小米

        public String getPlatform() {
            return platform;
        }
    }
}
