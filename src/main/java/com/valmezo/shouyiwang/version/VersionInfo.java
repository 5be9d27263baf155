/*
 * Holds the version-check data entirely as strings. Read-only getters cover the server fields, and
 * only appName has a setter. Callers must compare or parse serverVersionCode and isForce as text.
 */
package com.valmezo.shouyiwang.version;

/**
 * 版本更新数据（/SyUser/checkAppVersion 应答的 data）
 */
public class VersionInfo {
	/** 服务器上的版本号（versionCode），与本地版本号比较 */
	private String serverVersionCode;
	/** 版本名，显示在更新对话框里 */
	private String version;
	/** "1" 为强制更新 */
	private String isForce;
	/** 更新说明 */
	private String remark;
	/** 安装包下载地址 */
	private String downloadUrl;
	/** 安装包文件名 */
	private String appName;

	public String getServerVersionCode() {
		return serverVersionCode;
	}

	public String getVersion() {
		return version;
	}

	public String getIsForce() {
		return isForce;
	}

	public String getRemark() {
		return remark;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}
}
