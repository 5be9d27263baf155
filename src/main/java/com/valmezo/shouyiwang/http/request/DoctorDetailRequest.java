/*
 * Carries the id of the doctor whose details are asked for; left null, no doctorId parameter is
 * sent.
 */
package com.valmezo.shouyiwang.http.request;

import com.valmezo.shouyiwang.http.BaseRequest;

/**
 * 医生详情请求：/business/queryDoctorDetail
 */
public class DoctorDetailRequest extends BaseRequest {
    private String doctorId;

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }
}
