/*
 * Response wrapper carrying one PastCaseDetailInfo in data, that is, a diagnosis result plus its
 * case-form entries, on top of BaseResponse.
 */
package com.valmezo.shouyiwang.http.response;

import com.valmezo.shouyiwang.http.BaseResponse;
import com.valmezo.shouyiwang.model.PastCaseDetailInfo;

/**
 * 过往病例详情响应
 *
 */

public class PastCaseDetailResponse extends BaseResponse {
    private PastCaseDetailInfo data;

    public PastCaseDetailInfo getData() {
        return data;
    }

    public void setData(PastCaseDetailInfo data) {
        this.data = data;
    }
}
