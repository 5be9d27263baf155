package com.valmezo.netphone.filetask;

import android.content.ContentValues;
import android.content.Context;

import com.valmezo.netphone.constant.ProviderConstant;
import com.valmezo.shouyiwang.utils.FileService;
import com.valmezo.shouyiwang.utils.LogUtil;

import java.io.File;

/**
 * 消息附件（文件）的上传下载任务管理；任务的状态记在通知表的status列
 */
public class FileTaskManager {

	/** 任务状态：传输中 */
	private static final int TASK_STATUS_RUNNING = 1;
	/** 任务状态：失败 */
	private static final int TASK_STATUS_FAIL = 3;
	/** 发送前压缩的图片所在目录 */
	private static final String COMPRESSED_FOLDER = "compressed";
	/** 图片压缩的上限（字节），地址服务下发（SaveResult） */
	public static long PICTURE_COMPRESSION;

	private Context context;

	public FileTaskManager(Context context) {
		this.context = context;
	}

	/**
	 * 删除发送前压缩的图片
	 */
	public static void clearCompressedFiles() {
		File folder = new File(FileService.getFilePath(), COMPRESSED_FOLDER);
		File[] files = folder.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isFile() && !file.delete()) {
				LogUtil.d("删除压缩文件失败:" + file.getName());
			}
		}
	}

	/**
	 * 程序启动时，上次未完成（传输中）的任务都置为失败
	 */
	public void updateRunningTask2Fail() {
		ContentValues values = new ContentValues();
		values.put("status", TASK_STATUS_FAIL);
		int count = context.getContentResolver().update(ProviderConstant.NETPHONE_NOTICE_URI, values,
				"status = ?", new String[] { String.valueOf(TASK_STATUS_RUNNING) });
		LogUtil.d("传输中的任务置为失败:" + count);
	}
}
