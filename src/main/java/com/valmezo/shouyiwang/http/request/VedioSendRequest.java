/*
 * Carries the doctor, the video account and the send time, all as strings set by the caller;
 * fields left null are omitted from the parameters.
 */
package com.valmezo.shouyiwang.http.request;

import com.valmezo.shouyiwang.http.BaseRequest;

/**
 * 视频请求：/business/sendVideo
 */
public class VedioSendRequest extends BaseRequest {
    private String doctorId;
    private String videoId;
    private String sendTime;

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }
}
