/*
 * Holds one conversation row: the other party's id, name and logo, and the last message with its
 * time, all strings offered only through getters.
 */
package com.valmezo.shouyiwang.model;

/**
 * IM 消息列表中的一个会话
 */
public class NoticeCenterInfo {
    private String senderId;
    private String senderName;
    private String logo;
    private String content;    // 最后一条消息
    private String time;    // 最后一条消息的时间

    public String getSenderId() {
        return senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getLogo() {
        return logo;
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }
}
