/*
 * Has only getters, so msgType reads 0 and extra reads null until the fields are filled from
 * outside.
 */
package com.valmezo.shouyiwang.model;

/**
 * 推送消息：msgType 为消息类型（见 PushMessageUtil），extra 为附加信息（JSON）
 */
public class PushMessageInfo {
    private int msgType;
    private String extra;

    public int getMsgType() {
        return msgType;
    }

    public String getExtra() {
        return extra;
    }
}
