/*
 * Downloads an application package over HTTP on a background thread, then checks its SHA-1 and
 * starts the system installer. The download resumes from a partial ".tmp" file, which is renamed
 * to ".apk" when the stream ends. One shared instance holds the URL, file name, dialog and
 * connection, so callers set the URL and file name before calling downloadApk. The worker thread
 * posts each state as a message code to mHandler, which updates or closes the dialog and sends a
 * broadcast only when sendErr2UI is set. cancelDownloadApk disconnects the live connection and
 * sets cancelUpdate, which stops the read loop.
 */
package com.valmezo.netphone.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.shouyiwang.view.CommonDialog;
import com.valmezo.netphone.constant.BizConstant;
import com.valmezo.shouyiwang.constant.CommonConstant;
import com.valmezo.netphone.preference.DaoPreference;
import com.valmezo.shouyiwang.utils.AndroidUtil;
import com.valmezo.shouyiwang.utils.CommonUtil;
import com.valmezo.shouyiwang.utils.LogUtil;
import com.valmezo.shouyiwang.utils.NetWorkUtil;
import com.valmezo.netphone.utils.SHA1Validate;
import com.valmezo.shouyiwang.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;

public class ApkUpdateManager {
	/** APK下载成功 */
	private static final int DOWNLOAD_FINISH = 2;
	/** 下载中的状态 */
	private static final int DOWNLOAD = 1;
	/** 下载IO异常 */
	private static final int DOWNLOAD_FAIL_IO = -1;
	/** 下载NET异常 */
	private static final int DOWNLOAD_FAIL_NET = -2;
	/** 空间不足，中断下载 */
	private static final int ULTRA_STORAGE_SPACE = -3;
	
	/** 用户点击呼入取消下载 */
	private static final int CANCEL_DOWNLOADING_BY_CALL = -4;
	
	/**
	 * manager and mContext are static, and getInstance replaces mContext on each later call, so
	 * broadcasts and installation use the activity passed most recently.
	 */
	private static ApkUpdateManager manager = null;
	private static Activity mContext; 
	private String downLoadAddress;
	/** 保存APK文件名 */
	private String versionNo;
	
	private ProgressBar mProgress;
	private TextView progress_Update_Date;
	private static String TAG = "ApkUpdateManager";
	/**
	 * Static flag set true when the worker starts and cleared in its finally block;
	 * cancelDownloadApk acts only while it is true.
	 */
	private static boolean isDownLoading = false;
	
	private CommonDialog dialog;
	private String mSavePath = CommonConstant.downLoadUrl;
	/**
	 * Percentage from 0 to 100, written by the worker thread and read by mHandler on DOWNLOAD;
	 * reset to 0 whenever the dialog is dismissed.
	 */
	private static int progress; 
	/**
	 * Checked by the read loop after each chunk is written; reset to false at the start and at the
	 * end of every run.
	 */
	private boolean cancelUpdate = false;
	private boolean sendErr2UI = false;
	/**
	 * Shared by the worker and cancelDownloadApk. Each copies it to a local and clears the field
	 * before disconnecting.
	 */
	private HttpURLConnection conn = null;

	private ApkUpdateManager(Activity context) {
		mContext = context;
	}

	public static final ApkUpdateManager getInstance(Activity context) {
		if (manager == null) {
			manager = new ApkUpdateManager(context);
		} else {
			mContext = context;
		}
		return manager;
	}

	/**
	 * 下载过程中是否需要发送错误到UI界面
	 * @return
	 */
	public boolean isSendErr2UI() {
		return sendErr2UI;
	}

	public void setSendErr2UI(boolean sendErr2UI) {
		this.sendErr2UI = sendErr2UI;
	}
	
	/**
	 * 当前是否在下载过程中
	 * 
	 * @return
	 */
	public static boolean isDownLoading() {
		return isDownLoading;
	}

	public static void setDownLoadingFlag(boolean downloading) {
		isDownLoading = downloading;
	}
	
	public void setDownLoadUrl(String downloadUrl) {
		downLoadAddress = downloadUrl;
	}

	public void setFilename(String filename) {
		versionNo = filename;
	}

	/**
	 * 显示进度条下载对话框
	 */
	public void showDownloadDialog(Activity context) {
		// The dialog hides its operation layout and cannot be cancelled, so it closes only through
		// mHandler or cancelDownloadApk.
		dialog = new CommonDialog(context, context.getClass().getName(), 301);
		LogUtil.d("显示下载进度对话框");
		dialog.setTitle(AndroidUtil.getString(R.string.version_update_for_download_title));
		dialog.showDialogTitle();
		dialog.setCancelable(false);
		dialog.getContentView().findViewById(com.galnefen.p2p.R.id.operation_layout).setVisibility(View.INVISIBLE);
		View v = LayoutInflater.from(context).inflate(R.layout.soft_update_progress, null);
		dialog.addView(v);
		mProgress = (ProgressBar) v.findViewById(R.id.apk_update_progress);
		progress_Update_Date = (TextView) v.findViewById(R.id.apk_update_date);
		dialog.showDialog();
		// Because this sets sendErr2UI, a successful download also calls installApk.
		sendErr2UI = true; //弹出下载对框，需要发送状态到UI界面
	}

	/**
	 * 下载APK
	 */
	public boolean downloadApk(boolean isForceUpdate) {
		boolean isNetConnected = true; //网络是否连接
		// With no network, the method returns false without starting the thread. Messages to
		// mHandler are handled later on its looper, so the flag set just below is already true
		// when DOWNLOAD_FAIL_NET is processed, provided the call comes from that looper's thread.
		if(!NetWorkUtil.isNetworkConnected(NetPhoneApplication.getContext())){
			CommonUtil.showToast(R.string.no_network_connect, NetPhoneApplication.getContext());
			LogUtil.d("Toast:" + NetPhoneApplication.getContext().getString(R.string.no_network_connect));
			mHandler.sendEmptyMessage(ApkUpdateManager.DOWNLOAD_FAIL_NET);
			sendErr2UI = true; //网络未连接，需要广播给UI界面
			isNetConnected = false;
		}else{
			LogUtil.begin("");
			if(isForceUpdate) {
				//强制升级显示进度条下载对话框
				showDownloadDialog(mContext);
			}
			downloadApkThread dt = new downloadApkThread();
			dt.start();
			LogUtil.end("");
		}
		return isNetConnected;

	}
	/**获得本地APK文件大小*/
	private long getApkFileLength(){
		// Returns 0 when the ".apk" file is absent or is not a regular file.
		File apkFile = new File(mSavePath, CommonConstant.SOFT_NAME + versionNo
				+ ".apk");
		long length = 0;
		if (apkFile != null && apkFile.exists()
				&& apkFile.isFile()) {
			length = apkFile.length();
		}
		LogUtil.d("getApkFileLength length = " + length);
		return length;
	}
	/**删除本地APK文件*/
	private boolean deleteApkFile(){
		boolean succ=false;
		// Targets the ".apk" name, which the downloaded file carries after a successful rename;
		// returns false when there is nothing to delete.
		File apkFile = new File(mSavePath, CommonConstant.SOFT_NAME + versionNo
				+ ".apk");
		if (apkFile != null && apkFile.exists()
				&& apkFile.isFile()) {
			succ = apkFile.delete();
		}
		LogUtil.d("deleteApkFile succ = " + succ);
		return succ;
	}
	/**
	 * 取消下载
	 */
	public void cancelDownloadApk(){
		// Disconnecting interrupts the worker's blocking read. Its finally block then posts
		// DOWNLOAD_FAIL_IO, but no broadcast follows because sendErr2UI is cleared here.
		if(isDownLoading == true && conn != null){
			if(sendErr2UI) {
				CommonUtil.showToast("已中断下载，请稍候重试");
			}
			//取消显示进度条对话框
			if(dialog != null && dialog.isShowing() == true) {
				dialog.dismiss();
				progress = 0;
			}
			HttpURLConnection c = conn;
			conn = null;
			if(c != null){
				c.disconnect();
			}
			cancelUpdate = true;
			isDownLoading = false;
			sendErr2UI = false;
		}
	}
	
	/**
	 * 下载APK文件的线程
	 */
	private class downloadApkThread extends Thread {
		@Override
		public void run() {
			InputStream input = null;
			RandomAccessFile output = null;
			cancelUpdate = false;
			boolean hasSend = false;
			// File.length returns 0 when the ".tmp" file does not exist, so a first download
			// requests the range from byte 0.
			long existFileLength = new File(mSavePath, CommonConstant.SOFT_NAME + versionNo + ".tmp").length();
			LogUtil.d("downloadApkThread existFileLength="+existFileLength);
			try {
				isDownLoading = true;
				URL url = new URL(downLoadAddress);
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(30 * 1000);// 30秒的超时时间
				conn.setReadTimeout(30 * 1000);
				//告知服务器 请求这个资源的范围
				conn.setRequestProperty("range", "bytes=" + existFileLength + "-");
				conn.connect();
				int code = conn.getResponseCode();
				LogUtil.d("HttpURLConnection  return code:"+code);
				// Any answer other than 206 Partial Content is treated as the whole file, so the
				// saved bytes are discarded and writing restarts at offset 0.
				if (code != HttpURLConnection.HTTP_PARTIAL) {
					existFileLength = 0;
				}
				int length = conn.getContentLength();
				LogUtil.d("apk conn.getContentLength:"+length);
				// Example: 4000 bytes already saved and 6000 reported as remaining gives a total
				// of 10000. An unknown length stays -1, and progress is then not updated.
				length = length < 0 ? -1 : (int) (length + existFileLength);//由于断点续传如果 contentLength和已经存在的长度
				LogUtil.d("apk length:"+length);
				input = conn.getInputStream();
				File file = new File(mSavePath);
				if (!file.exists()) {
					boolean succ = file.mkdir();
					LogUtil.d("创建存储目录 succ="+succ);
				}
	
				File apkFile = new File(mSavePath, CommonConstant.SOFT_NAME
						+ versionNo + ".tmp");
				output = new RandomAccessFile(apkFile, "rw");
				// Truncates the file to the resume point, or to empty when restarting, so no stale
				// bytes remain past the write position.
				output.setLength(existFileLength);
				output.seek(existFileLength);// 跳过已经下载的字节
				byte buf[] = new byte[1024];
				int numread;
				int count = (int) existFileLength;
				do {
					numread = input.read(buf);
					count += numread;
					// 更新进度
					if (length > 0) {
						// Example: count 2500 of length 10000 gives (2500/10000)*100 = 25.
						progress = (int) (((float) count / length) * 100);
					}
					mHandler.sendEmptyMessage(DOWNLOAD);
					// At end of stream read returns -1. The file is closed before the rename so
					// the data is flushed and the rename can proceed.
					if (numread <= 0) {
						LogUtil.d("下载流已经读完，关闭APK文件");
						// 下载完成-将临时下载文件转成APK文件
						if(output != null){
							output.close();
							output = null;
						}
						File tmp = new File(mSavePath, CommonConstant.SOFT_NAME
								+ versionNo + ".apk");
						// If the rename fails, apkFile still points at the ".tmp" file, and the
						// SHA-1 check runs on that file.
						boolean reSucc = apkFile.renameTo(tmp);
						if(reSucc){
							//重命名成功，则关联到一起
							apkFile = tmp;
						}
						LogUtil.d("校正文件名 reSucc="+reSucc);
						//文件SHA1校验
						LogUtil.d("校验APK文件SHA1");
						// The expected SHA-1 comes from preferences, with an empty default when
						// none is stored.
						String serverSHA1 = NetPhoneApplication.getPreference().getKeyValue(DaoPreference.PrefType.KEY_SERVER_APK_SHA1, "");
						if(SHA1Validate.validationSHA1(apkFile.getAbsolutePath(), serverSHA1)){
							//文件SHA1校验一致，则将下载的地址保存到Preferenced
							LogUtil.d("校验APK文件SHA1一致");
							LogUtil.d("保存已成功下载的文件路径");
							NetPhoneApplication.getPreference().setKeyValue(DaoPreference.PrefType.KEY_DOWN_LOAD_APK_FILE_PATH, apkFile.getAbsolutePath());
							//标记下载状态，下载结束
							isDownLoading = false;
							mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
							hasSend = true;
						}else{
							//文件SHA1校验不一致，删除文件
							LogUtil.d("校验APK文件SHA1不一致");
							boolean succ = deleteApkFile();
							LogUtil.d("校验APK文件SHA1不一致,删除文件succ = " + succ);
							//标记下载状态，下载结束
							isDownLoading = false;
							mHandler.sendEmptyMessage(DOWNLOAD_FAIL_IO);
							hasSend = true;
						}
						// Leaving the loop here keeps the write below from being reached with a
						// read count of -1.
						break;
					}
					// 写入文件
					output.write(buf, 0, numread);
				} while (!cancelUpdate);// 点击取消就停止下载.
			} catch (SocketTimeoutException e) {
				LogUtil.e("软件下载 网络连接超时 异常：", e);
				if(!hasSend){
					mHandler.sendEmptyMessage(DOWNLOAD_FAIL_NET);
					hasSend = true;
				}
			} catch (SocketException e) {
				LogUtil.e("软件下载 网络连接 异常：", e);
				if(!hasSend){
					mHandler.sendEmptyMessage(DOWNLOAD_FAIL_NET);
					hasSend = true;
				}
			} catch (IOException e) {
				// Other failures post nothing here; the finally block sends DOWNLOAD_FAIL_IO
				// because hasSend is still false.
				LogUtil.e("软件下载 IO异常：", e);
			} catch (Exception e) {
				LogUtil.e("软件下载 未知异常：", e);
			} finally {
				// Runs for every outcome. It also covers a cancel that ends the loop normally,
				// which reaches here with hasSend false and therefore posts DOWNLOAD_FAIL_IO.
				isDownLoading = false;
				cancelUpdate = false;
				HttpURLConnection c = conn;
				conn = null;
				if(c != null){
					c.disconnect();
				}
				try {
					
					if (output != null)
						output.close();
					if (input != null)
						input.close();
				} catch (IOException e) {
					e.printStackTrace();
					LogUtil.e("软件下载异常：finally 中关闭IO流异常",e);
				}
				if(!hasSend){
					mHandler.sendEmptyMessage(DOWNLOAD_FAIL_IO);
				}
			}
		}

	};

	/**
	 * Created without an explicit looper, so it handles messages on the thread that constructed
	 * the manager. Every stop state closes the dialog and resets progress before any broadcast.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case CANCEL_DOWNLOADING_BY_CALL: //用户点击呼入取消下载
				LogUtil.d("取消下载");
				if(dialog != null && dialog.isShowing() == true) {
					dialog.dismiss();
					progress = 0;
				}
				
				break;
			case ULTRA_STORAGE_SPACE: //存储空间不足，中断下载
				if(dialog != null && dialog.isShowing() == true) {
					dialog.dismiss();
					progress = 0;
				}
				LogUtil.d("空间不足，中断下载");
				if(sendErr2UI) { //发送广播到UI界面
					mContext.sendBroadcast(new Intent(BizConstant.APK_ULTRA_STORAGE_SPACE));
				}
				break;
			case DOWNLOAD_FAIL_NET: //下载异常：NET原因
				if(dialog != null && dialog.isShowing() == true) {
					dialog.dismiss();
					progress = 0;
				}
				LogUtil.d("下载失败:NET原因");
				if(sendErr2UI) { //发送广播到UI界面
					mContext.sendBroadcast(new Intent(BizConstant.APK_DOWNLOAD_FAIL_NET));
				}
				break;
			case DOWNLOAD_FAIL_IO: //下载异常：IO原因
				if(dialog != null && dialog.isShowing() == true) {
					dialog.dismiss();
					progress = 0;
				}
				LogUtil.d("下载失败:IO原因");
				if(sendErr2UI) { //发送广播到UI界面
					mContext.sendBroadcast(new Intent(BizConstant.APK_DOWNLOAD_FAIL_IO));
				}
				break;
			case DOWNLOAD:
				// Progress is drawn only while the dialog is showing; mProgress is assigned in
				// showDownloadDialog.
				if(dialog != null && dialog.isShowing() == true && mProgress != null) {
					mProgress.setProgress(progress);
					progress_Update_Date.setText(progress + "%");
				}
				break;
			case DOWNLOAD_FINISH:
				if(dialog != null && dialog.isShowing() == true) {
					dialog.dismiss();
					progress = 0;
				}
				// Installation is started only when sendErr2UI is set, i.e. after
				// showDownloadDialog or a failed network check.
				if(sendErr2UI){ //发送广播到UI界面
					mContext.sendBroadcast(new Intent(BizConstant.APK_DOWNLOAD_SUCC));
					installApk();
				}
				break;
			default:
				break;
			}
		};
	};

	
	private void installApk() {
		// Rebuilds the ".apk" path from versionNo rather than reading the path stored in
		// preferences. If the rename failed, this file does not exist and installation stops.
		File apkfile = new File(mSavePath, CommonConstant.SOFT_NAME + versionNo
				+ ".apk");

		if (null != apkfile && !apkfile.exists()) {
			LogUtil.d("安装文件不存在，安装中止 apkfile："+apkfile.getAbsolutePath());
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		// FLAG_ACTIVITY_NEW_TASK starts the installer in its own task; the file Uri is passed with
		// the package-archive MIME type.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setDataAndType(Uri.fromFile(apkfile),
				"application/vnd.android.package-archive");
		mContext.startActivity(i);
		LogUtil.d("startActivity Intent.ACTION_VIEW 安装文件");
	}

}
