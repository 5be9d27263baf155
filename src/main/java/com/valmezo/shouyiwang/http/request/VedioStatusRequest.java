/*
 * Request entity holding an export phone number and a type string, added on top of BaseRequest.
 */
package com.valmezo.shouyiwang.http.request;

import com.valmezo.shouyiwang.http.BaseRequest;

/**
 * 检查视频发送状态的请求实体
 *
 */
public class VedioStatusRequest extends BaseRequest {
    private String exportphone;//导出号码
    /**
     * Free-form string; nothing here checks or limits its value.
     */
    private String type;

    public String getExportphone() {
        return exportphone;
    }

    public void setExportphone(String exportphone) {
        this.exportphone = exportphone;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
