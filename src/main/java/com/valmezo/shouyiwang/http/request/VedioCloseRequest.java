/*
 * Names the doctor whose video session is closed; it is sent as the single doctorId parameter when
 * set.
 */
package com.valmezo.shouyiwang.http.request;

import com.valmezo.shouyiwang.http.BaseRequest;

/**
 * 视频关闭请求：/business/closeVideo
 */
public class VedioCloseRequest extends BaseRequest {
    private String doctorId;

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }
}
