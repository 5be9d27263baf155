/*
 * Response wrapper whose data field holds the list of PastCaseInfo records for the past-case page,
 * on top of BaseResponse.
 */
package com.valmezo.shouyiwang.http.response;

import com.valmezo.shouyiwang.http.BaseResponse;
import com.valmezo.shouyiwang.model.PastCaseInfo;

import java.util.List;

/**
 * 过往病例页面
 *
 */

public class PastCaseResponse extends BaseResponse {
    private List<PastCaseInfo> data;

    public List<PastCaseInfo> getData() {
        return data;
    }

    public void setData(List<PastCaseInfo> data) {
        this.data = data;
    }
}
