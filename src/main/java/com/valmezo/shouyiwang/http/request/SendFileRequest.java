/*
 * Describes an attachment upload: file is a java.io.File, so it goes as an uploaded file while the
 * other fields go as text. duration is a primitive int and is always sent, as 0 when never set.
 */
package com.valmezo.shouyiwang.http.request;

import java.io.File;

import com.valmezo.shouyiwang.http.BaseRequest;

/**
 * 发送附件请求：/IM/upload（file 以文件上传）
 */
public class SendFileRequest extends BaseRequest {
    private String sendId;
    private String receiveId;
    private String fileType;
    private File file;
    private int duration;

    public void setSendId(String sendId) {
        this.sendId = sendId;
    }

    public void setReceiveId(String receiveId) {
        this.receiveId = receiveId;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
