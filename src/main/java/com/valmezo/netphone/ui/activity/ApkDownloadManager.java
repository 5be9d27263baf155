/*
 * Decides whether to install a new app version from a package already in the download folder or to
 * download it first, and compares version strings. isInstallOrLoadApk needs setDownLoadUrl and
 * setFilename called first: the file name picks the local package, and both values are passed to
 * the ApkUpdateManager singleton when a download is needed. isDownLoadPackage and its helper
 * number compare versions part by part.
 */
package com.valmezo.netphone.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.preference.DaoPreference.PrefType;
import com.valmezo.netphone.utils.SHA1Validate;
import com.valmezo.shouyiwang.constant.CommonConstant;
import com.valmezo.shouyiwang.utils.LogUtil;

import java.io.File;

/**
 * 新版本安装包：下载目录里已有该版本的安装包且SHA-1校验通过时直接安装，
 * 否则经 ApkUpdateManager 下载（显示进度对话框），下载完成后安装。
 */
public class ApkDownloadManager {

	private final Activity activity;
	private String downLoadUrl;
	private String filename;

	public ApkDownloadManager(Activity activity) {
		this.activity = activity;
	}

	public void setDownLoadUrl(String downLoadUrl) {
		this.downLoadUrl = downLoadUrl;
	}

	/** 安装包的版本号：文件名为 SOFT_NAME + 版本号 + ".apk" */
	public void setFilename(String filename) {
		this.filename = filename;
	}

	/**
	 * 已下载则安装，否则下载；isForceUpdate 为强制升级
	 */
	public void isInstallOrLoadApk(boolean isForceUpdate) {
		File apkFile = new File(CommonConstant.downLoadUrl, CommonConstant.SOFT_NAME + filename + ".apk");
		String serverSHA1 = NetPhoneApplication.getPreference().getKeyValue(PrefType.KEY_SERVER_APK_SHA1, "");
		// A file is reused only when it exists and its SHA-1 matches the value stored from the
		// server; otherwise a fresh download is started.
		if (apkFile.exists() && SHA1Validate.validationSHA1(apkFile.getAbsolutePath(), serverSHA1)) {
			LogUtil.d("安装包已下载，直接安装:" + apkFile.getAbsolutePath());
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// NEW_TASK lets the installer start as its own task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
			activity.startActivity(intent);
			return;
		}
		ApkUpdateManager manager = ApkUpdateManager.getInstance(activity);
		manager.setDownLoadUrl(downLoadUrl);
		manager.setFilename(filename);
		// 强制升级时 downloadApk 自己显示进度对话框
		if (!isForceUpdate) {
			// For an optional update the dialog is shown before the download starts.
			manager.showDownloadDialog(activity);
		}
		manager.downloadApk(isForceUpdate);
	}

	/**
	 * 服务端版本比本地版本新时为 true。版本号按 "." 分段逐段比较数字（如 2.10.0 比 2.9.3 新），
	 * 服务端版本为空时为 false
	 */
	public static boolean isDownLoadPackage(String localVersion, String serverVersion) {
		if (TextUtils.isEmpty(serverVersion)) {
			return false;
		}
		// An empty local version counts as all zeros, so any server version with a nonzero part is
		// newer.
		String[] local = TextUtils.isEmpty(localVersion) ? new String[0] : localVersion.trim().split("\\.");
		String[] server = serverVersion.trim().split("\\.");
		// The shorter version is padded with 0: 1.0 and 1.0.0 are equal and give false, while 1.2
		// against 1.2.1 gives true at the third part.
		for (int i = 0; i < Math.max(local.length, server.length); i++) {
			int l = i < local.length ? number(local[i]) : 0;
			int s = i < server.length ? number(server[i]) : 0;
			if (s != l) {
				return s > l;
			}
		}
		return false;
	}

	private static int number(String part) {
		// Only the leading digits of a part count: "3b" gives 3 and "rc1" gives 0. A digit run
		// beyond int range makes parseInt throw NumberFormatException.
		StringBuilder digits = new StringBuilder();
		for (char c : part.toCharArray()) {
			if (!Character.isDigit(c)) {
				break;
			}
			digits.append(c);
		}
		return digits.length() == 0 ? 0 : Integer.parseInt(digits.toString());
	}
}
