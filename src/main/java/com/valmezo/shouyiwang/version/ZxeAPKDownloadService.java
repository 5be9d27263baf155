/*
 * Downloads the URL from the start intent on a background thread and writes it to a ".tmp" file in
 * CommonConstant.downLoadUrl. When the download completes, the file is renamed to its final name
 * and the package installer is opened. A single notification shows the percentage, updated only
 * when the whole-number percent changes. download returns the broadcast action, which the worker
 * thread sends before calling stopSelf with that start's id. On failure the notification is
 * removed; on success it stays at 100% and can be dismissed.
 */
package com.valmezo.shouyiwang.version;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.valmezo.netphone.constant.BizConstant;
import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.constant.CommonConstant;
import com.valmezo.shouyiwang.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 新版本安装包下载服务：把 intent 的 "url" 下载到下载目录（CommonConstant.downLoadUrl），
 * 通知栏（update_download_notification_layout）显示进度，下载完成后打开安装界面。
 * 结果以广播告知（BaseActivity 接收）：APK_DOWNLOAD_SUCC、APK_DOWNLOAD_FAIL_NET（网络中断）、
 * APK_DOWNLOAD_FAIL_IO（写文件失败）、APK_ULTRA_STORAGE_SPACE（剩余空间不足）。
 */
public class ZxeAPKDownloadService extends Service {

	/**
	 * Fixed id, so each progress update replaces the same notification and the failure path can
	 * cancel it.
	 */
	private static final int NOTIFY_ID = 0x5a58;
	private NotificationManager notificationManager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// A null intent or a missing or empty url stops only this start request and starts no
		// thread.
		final String url = intent == null ? null : intent.getStringExtra("url");
		if (url == null || url.length() == 0) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Network and file I/O run on this worker thread; each start command gets its own thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = download(url);
				if (!BizConstant.APK_DOWNLOAD_SUCC.equals(result)) {
					notificationManager.cancel(NOTIFY_ID);
				}
				sendBroadcast(new Intent(result));
				// stopSelf(startId) stops the service only if no newer start request has arrived,
				// so a later download keeps the service running.
				stopSelf(startId);
			}
		}, "ZxeAPKDownload").start();
		return START_NOT_STICKY;
	}

	/** 下载并打开安装界面；返回结果广播的 action */
	private String download(String url) {
		File dir = new File(CommonConstant.downLoadUrl);
		// The name is everything after the last '/', e.g. ".../files/app-2.apk" gives "app-2.apk";
		// anything after that slash, including a query string, becomes part of the name.
		String name = url.substring(url.lastIndexOf('/') + 1);
		// Writing to the .tmp file first means the final apk name only appears once all bytes are
		// written and the rename succeeds.
		File tmp = new File(dir, name + ".tmp");
		File apk = new File(dir, name);
		HttpURLConnection conn = null;
		FileOutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(20 * 1000);
			conn.setReadTimeout(20 * 1000);
			// Any status other than 200 is reported as a network failure, with the code logged.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				LogUtil.d("安装包下载失败，HTTP " + conn.getResponseCode());
				return BizConstant.APK_DOWNLOAD_FAIL_NET;
			}
			// getContentLength is -1 when the server sends no length; then the space check is
			// skipped and progress stays at 0% until the final 100%.
			long length = conn.getContentLength();
			dir.mkdirs();
			// Example: a length of 30 MB with 20 MB usable returns APK_ULTRA_STORAGE_SPACE before
			// any file is created.
			if (length > 0 && dir.getUsableSpace() < length) {
				return BizConstant.APK_ULTRA_STORAGE_SPACE;
			}
			// Caught separately so that failing to create the file reports an I/O failure rather
			// than the outer network failure.
			try {
				out = new FileOutputStream(tmp);
			} catch (IOException e) {
				LogUtil.e("安装包文件无法创建", e);
				return BizConstant.APK_DOWNLOAD_FAIL_IO;
			}
			InputStream in = conn.getInputStream();
			byte[] buf = new byte[8192];
			long done = 0;
			int shown = -1;
			int n;
			while ((n = in.read(buf)) != -1) {
				// Only write errors are caught here; a read error propagates to the outer catch
				// and is reported as a network failure.
				try {
					out.write(buf, 0, n);
				} catch (IOException e) {
					LogUtil.e("安装包文件写入失败", e);
					return BizConstant.APK_DOWNLOAD_FAIL_IO;
				}
				done += n;
				// Computed in long to avoid overflow: 5,000,000 of 20,000,000 bytes gives 25.
				// Because shown starts at -1, the first chunk always posts, and after that there
				// is at most one notification per percent.
				int percent = length > 0 ? (int) (done * 100 / length) : 0;
				if (percent != shown) {
					shown = percent;
					showProgress(name, percent);
				}
			}
			in.close();
			out.close();
			// Nulled so the finally block does not close the stream a second time.
			out = null;
			if (!tmp.renameTo(apk)) {
				return BizConstant.APK_DOWNLOAD_FAIL_IO;
			}
		} catch (IOException e) {
			LogUtil.e("安装包下载失败", e);
			return BizConstant.APK_DOWNLOAD_FAIL_NET;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// 已经按失败处理
				}
			}
			tmp.delete();
			if (conn != null) {
				conn.disconnect();
			}
		}
		// Reached only on success, because every failure path returned inside the try.
		showProgress(name, 100);
		LogUtil.d("安装包下载完成：" + apk.getAbsolutePath());
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// NEW_TASK is required because the activity is started from a Service, which has no
		// activity task.
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(install);
		return BizConstant.APK_DOWNLOAD_SUCC;
	}

	/** 通知栏显示下载进度 */
	private void showProgress(String name, int percent) {
		// A fresh RemoteViews and notification are built on every call, so each update fully
		// replaces the previous one.
		RemoteViews views = new RemoteViews(getPackageName(), R.layout.update_download_notification_layout);
		views.setTextViewText(R.id.name, name);
		views.setTextViewText(R.id.tv_progress, percent + "%");
		views.setProgressBar(R.id.progressbar, 100, percent, false);
		Notification.Builder builder = new Notification.Builder(this);
		builder.setContent(views).setSmallIcon(R.drawable.nube_phone_icon)
				.setOngoing(percent < 100).setAutoCancel(percent >= 100);
		notificationManager.notify(NOTIFY_ID, builder.build());
	}
}
