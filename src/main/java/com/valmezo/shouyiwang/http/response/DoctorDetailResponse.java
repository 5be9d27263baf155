/*
 * Response wrapper that adds one DoctorsData payload, kept in data, on top of BaseResponse.
 */
package com.valmezo.shouyiwang.http.response;

import com.valmezo.shouyiwang.data.DoctorsData;
import com.valmezo.shouyiwang.http.BaseResponse;

/**
 * 医生详情页面响应数据
 */

public class DoctorDetailResponse extends BaseResponse {
    /**
     * Null until setData runs.
     */
    private DoctorsData data;

    public DoctorsData getData() {
        return data;
    }

    public void setData(DoctorsData data) {
        this.data = data;
    }
}
