/*
 * Adds a VersionInfo data payload to the inherited code and message; check isSuccess before
 * reading data.
 */
package com.valmezo.shouyiwang.http.response;

import com.valmezo.shouyiwang.version.VersionInfo;
import com.valmezo.shouyiwang.http.BaseResponse;

/**
 * 版本更新响应（/SyUser/checkAppVersion）
 */
public class AppUpdateResponse extends BaseResponse {
    private VersionInfo data;

    public VersionInfo getData() {
        return data;
    }
}
