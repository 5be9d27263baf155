/*
 * Downloads attachments of received notices in the background and keeps each transfer's state in
 * the notice row's status column: 1 while running, 2 on success, 3 on failure. addTask hands the
 * work to a shared thread pool; download reads remoteUrl from the notice body, copies the file
 * into a download folder, writes the local path back into the body, and setStatus stores the
 * outcome. updateRunningTask2Fail turns every status still at 1 into 3, and clearCompressedFiles
 * empties the compressed-image folder.
 */
package com.valmezo.netphone.filetask;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.valmezo.netphone.column.NoticesTable;
import com.valmezo.netphone.commom.ThreadPoolManger;
import com.valmezo.netphone.constant.ProviderConstant;
import com.valmezo.shouyiwang.utils.CommonUtil;
import com.valmezo.shouyiwang.utils.FileService;
import com.valmezo.shouyiwang.utils.LogUtil;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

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
		// This folder sits under FileService's path, not under the download folder used below.
		File folder = new File(FileService.getFilePath(), COMPRESSED_FOLDER);
		File[] files = folder.listFiles();
		// listFiles gives null when the folder is missing or unreadable, which is treated as
		// nothing to delete.
		if (files == null) {
			return;
		}
		for (File file : files) {
			// Only plain files are deleted; subfolders stay, and a failed delete is logged and
			// skipped.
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
		// Matches every notice still marked running; the number of changed rows is only logged.
		int count = context.getContentResolver().update(ProviderConstant.NETPHONE_NOTICE_URI, values,
				"status = ?", new String[] { String.valueOf(TASK_STATUS_RUNNING) });
		LogUtil.d("传输中的任务置为失败:" + count);
	}

	/** 任务状态：完成 */
	private static final int TASK_STATUS_SUCCESS = 2;

	/** 附件任务结束的侦听 */
	public interface TaskListener {
		void onFinished(String id, boolean success);
	}

	/**
	 * 下载消息id的附件（body 的 remoteUrl）到 根目录/download，成功后 body 加 filePath
	 */
	public void addTask(final String id, final TaskListener listener) {
		// Runs off the calling thread, and the listener is called on the pool thread, so UI work
		// in it must be posted back.
		ThreadPoolManger.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				// The result is reported on failure too; a null listener just skips the callback.
				boolean success = download(id);
				if (listener != null) {
					listener.onFinished(id, success);
				}
			}
		});
	}

	private boolean download(String id) {
		String body = null;
		Cursor cursor = context.getContentResolver().query(ProviderConstant.NETPHONE_NOTICE_URI,
				new String[] { "body" }, NoticesTable.NOTICE_COLUMN_ID + "=?", new String[] { id }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				body = cursor.getString(0);
			}
			cursor.close();
		}
		// Starts as failure, so any exception below, including a missing row or a body without
		// remoteUrl, ends with status 3.
		int status = TASK_STATUS_FAIL;
		ContentValues values = new ContentValues();
		try {
			JSONObject json = new JSONObject(body);
			String url = json.getString("remoteUrl");
			// The row is marked running only after the body parsed and had a remoteUrl; a fresh
			// ContentValues keeps this write to the status column alone.
			setStatus(id, TASK_STATUS_RUNNING, new ContentValues());
			File dir = new File(CommonUtil.getRootFilePath(), "download");
			dir.mkdirs();
			// Prefixing the notice id keeps two notices with the same file name apart, e.g. id abc
			// and url .../a.jpg give abc_a.jpg.
			File file = new File(dir, id + "_" + Uri.parse(url).getLastPathSegment());
			InputStream in = new URL(url).openStream();
			try {
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buf = new byte[4096];
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			// Reached only after the full copy, so filePath is written back only for a complete
			// file, in the same update as status 2.
			values.put("body", json.put("filePath", file.getAbsolutePath()).toString());
			status = TASK_STATUS_SUCCESS;
		} catch (Exception e) {
			LogUtil.e("附件下载失败:" + id, e);
		}
		// On failure values is empty, so only the status changes and the body gets no filePath.
		setStatus(id, status, values);
		return status == TASK_STATUS_SUCCESS;
	}

	private void setStatus(String id, int status, ContentValues values) {
		// Adds status to the caller's values, so one update writes both the body and the status.
		values.put("status", status);
		context.getContentResolver().update(ProviderConstant.NETPHONE_NOTICE_URI, values,
				NoticesTable.NOTICE_COLUMN_ID + "=?", new String[] { id });
	}
}
