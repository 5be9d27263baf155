/*
 * Carries the page to fetch as a string; leaving it null omits the page parameter.
 */
package com.valmezo.shouyiwang.http.request;

import com.valmezo.shouyiwang.http.BaseRequest;

/**
 * 医生列表请求：/business/queryDoctorList
 */
public class DoctorListRequest extends BaseRequest {
    private String page;

    public void setPage(String page) {
        this.page = page;
    }
}
