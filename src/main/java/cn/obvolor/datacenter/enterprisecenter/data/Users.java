/*
 * Public mutable record of a user as a server reports it, with identity, device, service, status
 * and token fields. The no-arg constructor sets the Strings to empty and serviceType to 0, while
 * the copy constructor takes only part of another instance.
 */
package cn.obvolor.datacenter.enterprisecenter.data;

public class Users {
    public String nubeNumber;
    public String nickName;
    public String headUrl;
    public String appType;
    public String uid;
    public String mobile;
    public int serviceType;
    public int status;
    public String message;
    public String name;
    public String imei;
    public String useStartTime;
    public String useEndTime;
    
    public String allowedRecommend;
	
    public String accessToken;
	
    public String productId;
	
    public String blockStrangeCall;

    public String prod002;
    
    /**
     * status is not assigned here, so it stays at the int default 0.
     */
    public Users() {
        nubeNumber = "";
        nickName = "";
        headUrl = "";
        appType = "";
        uid="";
        mobile="";
        serviceType = 0;
        name = "";
        imei = "";
        useStartTime = "";
        useEndTime = "";
        allowedRecommend = "";
        accessToken = "";
        productId = "";
        blockStrangeCall = "";
    	prod002="";
    	message="";
    }

    /**
     * Copies the identity, contact, device, service type and validity fields; message,
     * accessToken, allowedRecommend, productId, blockStrangeCall and prod002 are not assigned, so
     * they are null in the copy, and status is 0.
     */
    public Users(Users info) {
        this.nubeNumber = info.nubeNumber;
        this.nickName = info.nickName;
        this.headUrl=info.headUrl;
        this.appType = info.appType;
        this.uid = info.uid;
        this.mobile =info.mobile;
        this.serviceType = info.serviceType;
        this.name = info.name;
        this.imei = info.imei;
        useStartTime = info.useStartTime;
        useEndTime = info.useEndTime;
    }

}
