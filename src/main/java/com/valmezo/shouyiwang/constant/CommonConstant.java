/*
 * Shared app-wide constants: folder names, size and length limits, and device identifiers. Several
 * of them (NET_PHONE_ACCOUNT_TYPE, COMMOM_SERIAL_NUM, COMMOM_MAC, downLoadUrl) are computed once
 * when the class first loads. That first load must come after NetPhoneApplication.getContext()
 * returns a context, because class initialization calls it.
 */
package com.valmezo.shouyiwang.constant;

import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;

import com.valmezo.shouyiwang.NetPhoneApplication;

import java.io.File;
import java.net.NetworkInterface;

/**
 * @Description:公共常量
 */
public class CommonConstant {
	public static final String APP_PACKAGE = "com.valmezo.shouyiwang";
	/*手机存储 根目录*/
	public static final String APP_ROOT_FOLDER = "shouyiwang";
	/*图片基础路径*/
	public static final Uri IMAGE_BASEURI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	/**
	 * 1024 * 1024 * 10 = 10485760 bytes.
	 */
	public static final long MAX_IMAGE_FILE_SIZE = 1024 * 1024 * 10; // 图片最大尺寸10M
	/*头像文件存储相对路径*/
	public static String HEAD_ICON_FOLDER = "headIcon";
	/*压缩文件目录*/
	public static String FILE_COMPRESS_DIR="compress";
	/*照相临时保存的文件目录*/
	public static String FILE_TAKE_PHOTO_DIR="takePhoto";
	/*下载*/
	public static String FILE_DOWNLOAD_DIR="download";
	/*默认视频存储目录*/
	public static final String VIDEO_FOLDER = "videos";
	/**
	 * 1024 * 1024 * 30 = 31457280 bytes.
	 */
	public static final long MAX_VIDEO_FILE_SIZE = 1024 * 1024 * 30; // 视频文件大小最大30M
	/** 昵称最大长度20位 */
	public static final int NICK_NAME_MAX_LENGTH = 20;
	/** Group名称最大长度30位 */
	public static final int GROUP_NAME_MAX_LENGTH = 30;
	/** 地址最大长度200位 */
	public static final int ADDRESS_MAX_LENGTH = 200;
	/** 备注名字最大长度20位 */
	public static final int NOTE_NAME_MAX_LENGTH = 20;
	/**
	 * Resolves to <external storage root>/shouyiwang/downloadApk, read once when the class loads.
	 */
	public static final String downLoadUrl = Environment.getExternalStorageDirectory().getPath() +File.separator
			+ APP_ROOT_FOLDER + File.separator + "downloadApk";
	/**
	 * Equals the running app's package name rather than the fixed APP_PACKAGE string.
	 */
	public static final String NET_PHONE_ACCOUNT_TYPE = NetPhoneApplication.getContext().getPackageName();

	/* 安装包文件名前缀：SOFT_NAME + 版本号 + ".apk" */
	public static final String SOFT_NAME = APP_ROOT_FOLDER;
	/* 终端类型（appType）：本终端、PC、BBS */
	public static final String DEV_TERMINAL_TYPE = "mobile";
	public static final String DEV_TERMINAL_TYPE_PC = "pc";
	public static final String DEV_TERMINAL_TYPE_BBS = "bbs";
	/* 友盟错误上报的前缀：用户中心、通行证 */
	public static final String UMENG_KEY_ERROR_UC = "error_uc";
	public static final String UMENG_KEY_ERROR_PASSPORT = "error_passport";
	/* 进入声音检测页面时，说明从哪个页面进入的 extra 名 */
	public static final String ToAudioDetectKEY = "ToAudioDetectKEY";
	/* 设备信息：型号、序列号、设备标识（作 imei 上报）、MAC 地址 */
	public static final String COMMOM_DEV_MODEL = Build.MODEL;
	public static final String COMMOM_serialNumber = Build.SERIAL;
	public static final String COMMOM_SERIAL_NUM = Settings.Secure.getString(
			NetPhoneApplication.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
	/**
	 * Read once at class load; it stays "" if the lookup failed at that moment.
	 */
	public static final String COMMOM_MAC = getMac();

	/**
	 * Formats each byte of the wlan0 hardware address as two lowercase hex digits, joined by
	 * colons; for example, bytes 0x0A, 0x1B become "0a:1b". Any exception, including a missing
	 * interface or a null address, returns "".
	 */
	private static String getMac() {
		try {
			byte[] mac = NetworkInterface.getByName("wlan0").getHardwareAddress();
			StringBuilder sb = new StringBuilder();
			for (byte b : mac) {
				sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
