/*
 * Holds one doctor parsed from the list or detail reply and offers it under two sets of getter
 * names. The second set maps name, logo and goodAt to the names the list adapter reads, and
 * reduces status to 0 or 1.
 */
package com.valmezo.shouyiwang.data;

/**
 * 医生（医生列表 /business/queryDoctorList 与医生详情 /business/queryDoctorDetail）
 */
public class DoctorsData {
    private String doctorId;
    private String videoId;    // 医生的呼叫账号
    private String openFireAccount;    // 医生的聊天账号
    private String name;
    private String logo;
    private String jobTitle;    // 职称
    private String worktime;    // 工作时间
    private String remark;    // 简介
    private String goodAt;    // 擅长领域
    private String status;    // 在线状态 0：离线

    public String getDoctorId() {
        return doctorId;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getOpenFireAccount() {
        return openFireAccount;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public String getWorktime() {
        return worktime;
    }

    public String getRemark() {
        return remark;
    }

    public String getGoodAt() {
        return goodAt;
    }

    public String getStatus() {
        return status;
    }

    /*
     * 医生列表（DoctorsAdapter）按下面的名字读同一个医生：名字、头像、擅长领域、在线状态（1：在线 0：离线）
     */
    public String getNickName() {
        return name;
    }

    public String getIconURL() {
        return logo;
    }

    public String getForte() {
        return goodAt;
    }

    public int getState() {
        // A null status or one that trims to 0 means offline; anything else, even an empty string
        // or 2, gives 1.
        return (status == null || "0".equals(status.trim())) ? 0 : 1;
    }
}
