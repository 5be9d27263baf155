/*
 * Carries the sender and receiver ids, the message type and its content as string form parameters.
 * Any field left null is not sent, so the server then gets no parameter of that name.
 */
package com.valmezo.shouyiwang.http.request;

import com.valmezo.shouyiwang.http.BaseRequest;

/**
 * 发送消息请求：/IM/addMessage
 */
public class SendMsgRequest extends BaseRequest {
    private String sendId;
    private String receiveId;
    private String type;
    private String content;

    public void setSendId(String sendId) {
        this.sendId = sendId;
    }

    public void setReceiveId(String receiveId) {
        this.receiveId = receiveId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
