/*
 * Response wrapper whose data field holds the list of NoticeCenterInfo entries for the IM list, on
 * top of BaseResponse.
 */
package com.valmezo.shouyiwang.http.response;

import com.valmezo.shouyiwang.http.BaseResponse;
import com.valmezo.shouyiwang.model.NoticeCenterInfo;

import java.util.List;

/**
 * IM列表的响应数据
 *
 */

public class IMListResponse extends BaseResponse {
    /**
     * Null until set; getData returns the stored list itself, not a copy.
     */
    private List<NoticeCenterInfo> data;

    public List<NoticeCenterInfo> getData() {
        return data;
    }

    public void setData(List<NoticeCenterInfo> data) {
        this.data = data;
    }
}
