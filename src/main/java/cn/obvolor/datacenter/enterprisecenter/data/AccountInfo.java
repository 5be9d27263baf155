/*
 * Public mutable record of one account's token, identity, display, service type and validity
 * period; the no-arg constructor blanks every String to empty and serviceType to 0.
 */
package cn.obvolor.datacenter.enterprisecenter.data;

public class AccountInfo {
    public String accesstoken;
    public String nubeNumber;
    public String nickName;
    public String headUrl;
    public int serviceType;
    
    public String useStartTime;
    public String useEndTime;
    public String mobile;


    public AccountInfo() {
        accesstoken = "";
        nubeNumber = "";
        nickName = "";
        headUrl = "";
        serviceType = 0;
        useStartTime = "";
        useEndTime = "";
        mobile = "";
    }
    
    /**
     * Copies all eight fields; a null argument throws NullPointerException.
     */
    public AccountInfo(AccountInfo info) {
        this.accesstoken = info.accesstoken;
        this.nubeNumber = info.nubeNumber;
        this.nickName = info.nickName;
        this.headUrl=info.headUrl;
        this.serviceType = info.serviceType;
        useStartTime = info.useStartTime;
        useEndTime = info.useEndTime;
        mobile = info.mobile;
    }
}
