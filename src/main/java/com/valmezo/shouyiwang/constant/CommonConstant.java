package com.valmezo.shouyiwang.constant;

import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.valmezo.shouyiwang.NetPhoneApplication;

import java.io.File;

/**
 * @Description:公共常量
 */
public class CommonConstant {
	public static final String APP_PACKAGE = "com.valmezo.shouyiwang";
	/*手机存储 根目录*/
	public static final String APP_ROOT_FOLDER = "shouyiwang";
	/*图片基础路径*/
	public static final Uri IMAGE_BASEURI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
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
	public static final long MAX_VIDEO_FILE_SIZE = 1024 * 1024 * 30; // 视频文件大小最大30M
	/** 昵称最大长度20位 */
	public static final int NICK_NAME_MAX_LENGTH = 20;
	/** Group名称最大长度30位 */
	public static final int GROUP_NAME_MAX_LENGTH = 30;
	/** 地址最大长度200位 */
	public static final int ADDRESS_MAX_LENGTH = 200;
	/** 备注名字最大长度20位 */
	public static final int NOTE_NAME_MAX_LENGTH = 20;
	public static final String downLoadUrl = Environment.getExternalStorageDirectory().getPath() +File.separator
			+ APP_ROOT_FOLDER + File.separator + "downloadApk";
	public static final String NET_PHONE_ACCOUNT_TYPE = NetPhoneApplication.getContext().getPackageName();
}
