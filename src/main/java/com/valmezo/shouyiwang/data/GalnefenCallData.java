/*
 * Mutable holder for one call's details: doctor and video ids, display name, sid, call type,
 * status, media format, szExtendSignalInfo, account and logo. Each field is public and also has a
 * plain getter and setter, so both forms read and write the same value. No validation is done, and
 * unset fields keep Java defaults: null for strings and 0 for ints.
 */
package com.valmezo.shouyiwang.data;

public class GalnefenCallData {
    public String doctorId;
    public String videoId;
    public String name;
    public String sid;
    /**
     * callType, status and mediaFormat are plain int codes with no meanings defined in this class;
     * 0 until set.
     */
    public int callType;
    public String szExtendSignalInfo;
    public int status;
    public int mediaFormat;
    public String openFireAccount;
    public String logo;

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public int getCallType() {
        return callType;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    public String getSzExtendSignalInfo() {
        return szExtendSignalInfo;
    }

    public void setSzExtendSignalInfo(String szExtendSignalInfo) {
        this.szExtendSignalInfo = szExtendSignalInfo;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getMediaFormat() {
        return mediaFormat;
    }

    public void setMediaFormat(int mediaFormat) {
        this.mediaFormat = mediaFormat;
    }

    public String getOpenFireAccount() {
        return openFireAccount;
    }

    public void setOpenFireAccount(String openFireAccount) {
        this.openFireAccount = openFireAccount;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
}
