/*
 * Adds the list of doctors as data to the inherited code and message; getData hands out the stored
 * list itself.
 */
package com.valmezo.shouyiwang.http.response;

import com.valmezo.shouyiwang.data.DoctorsData;
import com.valmezo.shouyiwang.http.BaseResponse;

import java.util.List;

/**
 * 医生列表响应（/business/queryDoctorList）
 */
public class DoctorListResponse extends BaseResponse {
    private List<DoctorsData> data;

    public List<DoctorsData> getData() {
        return data;
    }
}
