/*
 * Holds the doctor name and phone, sent as parameters named doctorName and phone; an unset one is
 * omitted.
 */
package com.valmezo.shouyiwang.http.request;

import com.valmezo.shouyiwang.http.BaseRequest;

/**
 * 聊天记录请求：/IM/query
 */
public class ChatMessageRequest extends BaseRequest {
    private String doctorName;
    private String phone;

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
