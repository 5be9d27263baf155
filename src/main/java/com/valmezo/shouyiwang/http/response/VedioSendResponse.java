/*
 * Response wrapper that carries one VedioSendData payload in its data field alongside
 * BaseResponse.
 */
package com.valmezo.shouyiwang.http.response;

import com.valmezo.shouyiwang.data.VedioSendData;
import com.valmezo.shouyiwang.http.BaseResponse;

public class VedioSendResponse extends BaseResponse {
    private VedioSendData data;

    public VedioSendData getData() {
        return data;
    }

    public void setData(VedioSendData data) {
        this.data = data;
    }
}
