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
    private String nickName;    // 医生列表显示的名字
    private String iconURL;    // 医生列表显示的头像
    private int state;    // 医生列表显示的在线状态 1：在线
    private String forte;    // 医生列表显示的擅长领域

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

    public String getNickName() {
        return nickName;
    }

    public String getIconURL() {
        return iconURL;
    }

    public int getState() {
        return state;
    }

    public String getForte() {
        return forte;
    }
}
