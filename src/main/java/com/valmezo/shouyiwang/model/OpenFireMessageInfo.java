/*
 * Holds the body of a chat message sent over XMPP. The short constructor sets text, type, address
 * and thumbnail. The long one chains to it and adds file name, size and duration; duration stays 0
 * with the short form. No constructor or setter sets doctorId or docLogo, so they stay null unless
 * the fields are filled by other means, such as decoding JSON.
 */
package com.valmezo.shouyiwang.model;

/**
 * 经 Openfire（XMPP）收发的消息内容，以 JSON 传送
 */
public class OpenFireMessageInfo {
    private String message;    // 文字内容
    private String type;    // 0：文字 1：图片 2：语音
    private String url;
    private String thumbnail;
    private String fileName;
    private String fileSize;
    private int duration;
    private String doctorId;
    private String docLogo;

    public OpenFireMessageInfo(String message, String type, String url, String thumbnail) {
        this.message = message;
        this.type = type;
        this.url = url;
        this.thumbnail = thumbnail;
    }

    public OpenFireMessageInfo(String message, String type, String url, String thumbnail,
            String fileName, String fileSize, int duration) {
        this(message, type, url, thumbnail);
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.duration = duration;
    }

    public String getMessage() {
        return message;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public int getDuration() {
        return duration;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public String getDocLogo() {
        return docLogo;
    }
}
