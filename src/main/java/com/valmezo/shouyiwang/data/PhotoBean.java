/*
 * Carries one picture between screens as a Parcelable. writeToParcel and CREATOR must keep the
 * same order, four strings then two ints, or values land in the wrong fields. littlePicUrl, type
 * and from have no getters and are read back only through the parcel.
 */
package com.valmezo.shouyiwang.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 查看图片（ViewPhotosActivity）列表中的一张图片
 */
public class PhotoBean implements Parcelable {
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(taskId);
        dest.writeString(littlePicUrl);
        dest.writeString(remoteUrl);
        dest.writeString(localPath);
        dest.writeInt(type);
        // The flag travels as an int, 1 for true and 0 for false, and createFromParcel treats only
        // 1 as true.
        dest.writeInt(from ? 1 : 0);
    }

    public static final Creator<PhotoBean> CREATOR = new Creator<PhotoBean>() {
        @Override
        public PhotoBean createFromParcel(Parcel in) {
            // The fields are set directly in the order they were written; a field added to one
            // method must be added to the other at the same position.
            PhotoBean bean = new PhotoBean();
            bean.taskId = in.readString();
            bean.littlePicUrl = in.readString();
            bean.remoteUrl = in.readString();
            bean.localPath = in.readString();
            bean.type = in.readInt();
            bean.from = in.readInt() == 1;
            return bean;
        }

        @Override
        public PhotoBean[] newArray(int size) {
            return new PhotoBean[size];
        }
    };
}
