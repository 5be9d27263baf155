package cn.obvolor.datacenter.config;

/**
 * Where the data centres are. No address is built in: the caller sets them before the first request.
 * <ul>
 * <li>the address service (NPS): its URL prefix, ending in '/', master and slave (AcquireParameter
 * swaps the two when the master fails);</li>
 * <li>the meeting management centre (BMS): a domain (host[:port]), master and slave (the meeting
 * requests swap the two when the master fails); the ROM version check is served there too;</li>
 * <li>the enterprise centre: a domain;</li>
 * <li>the user centre: its URL (as the app stores it, "&lt;passport&gt;/auth").</li>
 * </ul>
 */
public class ConstConfig {
	private static String npsWebDomain = "";
	private static String slaveNpsWebDomain = "";
	private static String masterBmsWebDomain = "";
	private static String slaveBmsWebDomain = "";
	private static String enterpriseCenterDomain = "";
	private static String userCenterUrl = "";

	public static void setNpsWebDomain(String url) {
		npsWebDomain = url;
	}

	public static void setSlaveNpsWebDomain(String url) {
		slaveNpsWebDomain = url;
	}

	public static String getNpsUrl() {
		return npsWebDomain;
	}

	public static String getSlaveNpsUrl() {
		return slaveNpsWebDomain;
	}

	public static void setMasterBmsWebDomain(String domain) {
		masterBmsWebDomain = domain;
	}

	public static void setSlaveBmsWebDomain(String domain) {
		slaveBmsWebDomain = domain;
	}

	public static String getMasterBmsWebDomain() {
		return masterBmsWebDomain;
	}

	public static String getSlaveBmsWebDomain() {
		return slaveBmsWebDomain;
	}

	public static void setEnterpriseCenterDomain(String domain) {
		enterpriseCenterDomain = domain;
	}

	public static void setUserCenterUrl(String url) {
		userCenterUrl = url;
	}

	/** "" when no slave meeting management centre is set. */
	public static String getSlaveMeetingManagementHttpUrlPrefix() {
		return slaveBmsWebDomain == null || slaveBmsWebDomain.isEmpty() ? "" : "http://" + slaveBmsWebDomain + "/datacenter/";
	}

	private static String meeting() {
		return "http://" + masterBmsWebDomain + "/datacenter/meeting";
	}

	private static String enterprise() {
		return "http://" + enterpriseCenterDomain + "/datacenter/enterprise";
	}

	public static String getCreateMeetingUrl() {
		return meeting();
	}

	public static String getEditMeetingUrl() {
		return meeting();
	}

	public static String getGetMeetingsUrl() {
		return meeting();
	}

	public static String getMeetingInfomationUrl() {
		return meeting();
	}

	public static String getmodifyMeetingInvitersUrl() {
		return meeting();
	}

	public static String getVerifyMeetingNoUrl() {
		return meeting();
	}

	public static String getGetTerminalInfoUrl() {
		return meeting();
	}

	public static String getGetTimeNowUrl() {
		return meeting();
	}

	public static String getBindOnAccountUrl() {
		return meeting();
	}

	public static String getBindTokenUrl() {
		return meeting();
	}

	public static String getRefillTokenUrl() {
		return meeting();
	}

	public static String getSuggestionUrl() {
		return meeting();
	}

	public static String getROMVersionCheckUrl() {
		return "http://" + masterBmsWebDomain + "/datacenter/rom/checkVersion";
	}

	public static String getAcquireAccountInfo() {
		return enterprise();
	}

	public static String getLogin4Mobile() {
		return enterprise();
	}

	public static String getSearchAccount() {
		return enterprise();
	}

	public static String getSearchAccountByMobile() {
		return enterprise();
	}

	public static String getAuthorizeUrl() {
		return userCenterUrl;
	}

	public static String getRegisterAccount() {
		return userCenterUrl;
	}
}
