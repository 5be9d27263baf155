/*
 * Holds the signed-in user's account record, both as returned by the server and as kept locally,
 * with a plain getter and setter for most fields. Two separate accounts sit beside the app login:
 * videoNum with uid for calls, and openFireAccount for chat. App login state is the string
 * islogin, which starts at 0, so a fresh object counts as logged out until it is set to 1. Chat
 * login state is a boolean handed out as text.
 */
package com.valmezo.shouyiwang.model;

/**
 * 当前用户：服务器返回的账户信息，保存在本地数据库（dao/UserDAOImpl）
 */
public class UserInfo {
    /**
     * userId and userToken identify the account and its session; both stay null on a new object
     * until set.
     */
    private String userId;
    private String userToken;
    private String logo;
    private String userNameSpell;
    private String name;
    private String sex;
    private String phone;
    private String password;
    private String videoNum;    // 呼叫账号（视频号）
    private String uid;    // 呼叫账号的密码
    private String appkey;
    private String isVip;
    private String email;
    private String areaName;
    private String openFireAccount;    // 聊天账号
    private String address;
    private String scale;
    private String farmName;
    private String vipStartTime;
    private String vipLastTime;
    private String vipEndTime;
    /**
     * Being a string, it must be compared with equals against 1 or 0; setIslogin accepts any text.
     */
    private String islogin = "0";    // 1：已登录 0：未登录（新建未保存的用户：未登录）
    private boolean ischange;    // 密码已修改，需重新登录
    /**
     * isToken has no setter, so it keeps its default of false unless the field is filled directly.
     */
    private boolean isToken;
    /**
     * Kept as a boolean, changed only through setOpenFireIsLogin and read only as text through
     * getOpenFireIsLoginStr.
     */
    private boolean openFireIsLogin;    // 聊天账号是否已登录

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getUserNameSpell() {
        return userNameSpell;
    }

    public void setUserNameSpell(String userNameSpell) {
        this.userNameSpell = userNameSpell;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getVideoNum() {
        return videoNum;
    }

    public void setVideoNum(String videoNum) {
        this.videoNum = videoNum;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public String getIsVip() {
        return isVip;
    }

    public void setIsVip(String isVip) {
        this.isVip = isVip;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getOpenFireAccount() {
        return openFireAccount;
    }

    public void setOpenFireAccount(String openFireAccount) {
        this.openFireAccount = openFireAccount;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getScale() {
        return scale;
    }

    public void setScale(String scale) {
        this.scale = scale;
    }

    public String getFarmName() {
        return farmName;
    }

    public void setFarmName(String farmName) {
        this.farmName = farmName;
    }

    public String getVipStartTime() {
        return vipStartTime;
    }

    public void setVipStartTime(String vipStartTime) {
        this.vipStartTime = vipStartTime;
    }

    public String getVipLastTime() {
        return vipLastTime;
    }

    public void setVipLastTime(String vipLastTime) {
        this.vipLastTime = vipLastTime;
    }

    public String getVipEndTime() {
        return vipEndTime;
    }

    public void setVipEndTime(String vipEndTime) {
        this.vipEndTime = vipEndTime;
    }

    public String getIslogin() {
        return islogin;
    }

    public void setIslogin(String islogin) {
        this.islogin = islogin;
    }

    public boolean isIschange() {
        return ischange;
    }

    public void setIschange(boolean ischange) {
        this.ischange = ischange;
    }

    public boolean isToken() {
        return isToken;
    }

    public void setOpenFireIsLogin(boolean openFireIsLogin) {
        this.openFireIsLogin = openFireIsLogin;
    }

    /**
     * Turns the chat login flag into 1 or 0, the same text form islogin uses.
     */
    public String getOpenFireIsLoginStr() {
        return openFireIsLogin ? "1" : "0";
    }
}
