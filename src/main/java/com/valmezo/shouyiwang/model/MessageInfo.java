/*
 * Holds one chat message, either from the server history or built when sending or receiving. The
 * constructor fixes type, sender, time and direction, and everything else is set later. Equality
 * and hashing follow filePath when it is set, so a new object for the same file stands for the
 * same message, while a message without a path equals only itself.
 */
package com.valmezo.shouyiwang.model;

/**
 * 聊天记录中的一条消息（/IM/query 返回，或收发时生成）
 */
public class MessageInfo {
    private int type;    // 0：文字 1：图片 2：语音 3：视频 4：通话记录 5：处方
    private String username;
    private String datetime;
    private boolean isSend;    // true：自己发送
    private String content;
    private String filePath;    // 本地路径或网址
    private String thumbnail;    // 缩略图
    private int duration;
    private String doctorId;
    private String docLogo;
    private int loadState;    // 0：加载中 1：完成 -1：失败
    private int status;    // 3：发送失败
    private String uuid;

    public MessageInfo(int type, String username, String datetime, boolean isSend) {
        this.type = type;
        this.username = username;
        this.datetime = datetime;
        this.isSend = isSend;
    }

    /**
     * 同一文件的传输状态以新的对象送到列表（ChatAdapter.update），所以有文件路径的消息按文件路径比较
     */
    @Override
    public boolean equals(Object o) {
        // With no path on this object, only the same object matches. With a path, another message
        // matches when its path is equal, and one with a null path never does.
        if (filePath == null || !(o instanceof MessageInfo)) {
            return this == o;
        }
        return filePath.equals(((MessageInfo) o).filePath);
    }

    @Override
    public int hashCode() {
        // Hashing splits the same way as equals; a message whose path changes while it sits in a
        // HashSet, or as a HashMap key, can no longer be found there.
        return filePath == null ? System.identityHashCode(this) : filePath.hashCode();
    }

    public int getType() {
        return type;
    }

    public String getUsername() {
        return username;
    }

    public String getDatetime() {
        return datetime;
    }

    public boolean isSend() {
        return isSend;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public String getDocLogo() {
        return docLogo;
    }

    public void setDocLogo(String docLogo) {
        this.docLogo = docLogo;
    }

    public void setLoadState(int loadState) {
        this.loadState = loadState;
    }

    public int getStatus() {
        return status;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
