package com.valmezo.shouyiwang.data;

/**
 * 查看图片（ViewPhotosActivity）列表中的一张图片
 */
public class PhotoBean {
    private String taskId;
    private String littlePicUrl;    // 缩略图网址
    private String remoteUrl;    // 原图网址
    private String localPath;    // 本地路径
    private int type;    // 1：图片
    private boolean from;    // true：自己发送

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setLittlePicUrl(String littlePicUrl) {
        this.littlePicUrl = littlePicUrl;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setFrom(boolean from) {
        this.from = from;
    }
}
