/*
 * Checks a server for a newer build of this app, keeps the answer in shared preferences, and
 * drives the upgrade dialogs and the APK download. checkVersionUpdate sends an async request. Its
 * success callback finds the softVerList entry whose softName matches the fixed package name. It
 * then either stores that entry's version, download URL, SHA-1, force flag and notes, or clears
 * them, and reports through NewVersionInterface. The other methods read those stored values later:
 * hasNewVersion, enableShowNewVersionDialog, autoDownloadWhenWifi, startDownloadApk and
 * isAPKFileExists. They only give meaningful results after a check has written them. The failure
 * and low-space dialogs can stop the background service and kill the process.
 */
package com.valmezo.netphone.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.valmezo.biz.BizServices;
import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.asyncTask.AsyncTasks;
import com.valmezo.shouyiwang.view.CommonDialog;
import com.valmezo.shouyiwang.constant.CommonConstant;
import com.valmezo.netphone.constant.UrlConstant;
import com.valmezo.netphone.preference.DaoPreference;
import com.valmezo.netphone.preference.DaoPreference.PrefType;
import com.valmezo.netphone.ui.activity.ipcall.OutCallUtil;
import com.valmezo.shouyiwang.utils.AndroidUtil;
import com.valmezo.shouyiwang.utils.CommonUtil;
import com.valmezo.shouyiwang.utils.LogUtil;
import com.valmezo.shouyiwang.utils.NetWorkUtil;
import com.valmezo.netphone.utils.SHA1Validate;
import com.valmezo.shouyiwang.R;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckNewVersionManager {
	private final static String TAG = "CheckNewVersionManager";
	/**
	 * "0" in the server's softCompatibility field and in the FORCE_UPGRADE preference marks a
	 * mandatory upgrade; "1" marks an optional one.
	 */
	public static final String FORCE_PROGRADE = "0";
	public static final String UN_FORCE_PROGRADE = "1";
	/**
	 * Set to true after the request task is started, and back to false in either result callback.
	 */
	private boolean isChecking;
	private Activity activity;
	private NewVersionInterface newversionInterface;
	private String localVersion;//本地版本号
	/**
	 * Passed back unchanged as the last argument of every completeInterface call; it stays empty
	 * when the one-argument constructor is used.
	 */
	private String flag = "";
	/**
	 * Compared against both the top-level "status" field and each entry's "softStatus" field.
	 */
	private static final String PROGRADE_STATUS_SUCCESS = "0";
	private static final String LOCAL_SMALL_SERVER_VERSION = "-103";
	/**
	 * Only the softVerList entry whose softName equals this value is examined.
	 */
	private static final String PACKAGE_NAME = "ChannelFone_Android";

	public CheckNewVersionManager(Activity context) {
		this.isChecking = false;
		this.activity = null;
		this.newversionInterface = null;
		this.localVersion = "";
		activity = context;
		// The installed versionName is read once here; every later comparison uses this snapshot.
		localVersion = CommonUtil.getPackageInfo().versionName;
	}
	
	public CheckNewVersionManager(Activity context,String flag) {
		this.isChecking = false;
		this.activity = null;
		this.newversionInterface = null;
		this.localVersion = "";
		activity = context;
		localVersion = CommonUtil.getPackageInfo().versionName;
		this.flag = flag;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public void setNewVersionInterface(NewVersionInterface listener) {
		this.newversionInterface = listener;
	}

	public boolean isChecking() {
		return this.isChecking;
	}

    /**
     * 检测是否有版本更新
     * @return
     */
	public boolean hasNewVersion() {
		boolean result;
	    // The stored server version is the one written by the last successful checkVersionUpdate,
	    // and is empty after a check that cleared it.
	    String serverVersion = NetPhoneApplication.getPreference().getKeyValue(PrefType.KEY_SERVER_SOFT_VERSION,  "");
	    if (ApkDownloadManager.isDownLoadPackage(localVersion, serverVersion)){
	        LogUtil.d("检查到新版本");
	        result = true;
	    }else{
	        LogUtil.d("未检查到新版本");
	        result = false;
	    }
	    return result;
	}

	/**
	 * 检测版本更新
	 */
	public void checkVersionUpdate(boolean isShowAlertMsg) {
		LogUtil.d("软件升级接口");
		// Both listeners below are attached before exeuteTask runs, so either result reaches this
		// object's callbacks.
		AsyncTasks task = new AsyncTasks(UrlConstant.getCommUrl(DaoPreference.PrefType.DOWNLOAD_CHANNELPHONE_URL),
				GetInterfaceParams.getVersionUpdateUrl(), AndroidUtil.getString(R.string.check_version_update), activity, true, false);
		task.setShowAlertMsg(isShowAlertMsg);// 是否弹框提示
		task.setListenerResult(new AsyncTasks.ListenerResult() {
			@Override
			public void getResluts(final String reslut) {
				// Reset before parsing, so the flag is cleared even when the body fails to parse
				// and the catch branch runs.
				isChecking = false;
				LogUtil.d("onSuccess：" + reslut);
				try {
					JSONObject json = new JSONObject(reslut);
					if (json != null) {
						String state = json.optString("status");
						if (PROGRADE_STATUS_SUCCESS.equals(state)) {
							//版本更新
							JSONArray jsonArray = json.optJSONArray("softVerList");
							if (jsonArray != null && jsonArray.length() > 0) {
								// Every branch taken for a matching entry returns, so only the
								// first entry named PACKAGE_NAME is ever read.
								for (int i = 0; i < jsonArray.length(); i++) {
									final JSONObject commobj = jsonArray.optJSONObject(i);
									String packageName = commobj.optString("softName");
									if (getSoftwarePackageName().equals(packageName)) {
										final String softPath = commobj.optString("softPath");
										final String softVersion = commobj.optString("softVerNum");
										String sha1 = commobj.optString("hashCode");
										String upgradeInfo = commobj.optString("softVerInfo");
										String isForceUpgrade = commobj.optString("softCompatibility");//"0"代表强制更新；"1"为非强制更新
										String softStatus = commobj.optString("softStatus");
										//只有softStatus为"0"或"-103"时才比较版本号
										if(PROGRADE_STATUS_SUCCESS.equals(softStatus) || LOCAL_SMALL_SERVER_VERSION.equals(softStatus)){									
											boolean isnewversion = ApkDownloadManager.isDownLoadPackage(localVersion, softVersion);
											if (isnewversion){
												//更新UI,软件版本按钮
												if (newversionInterface != null) {
													newversionInterface.updateUIifNewVersion();
												}
												// The previous value is read only for the log,
												// before it is overwritten below.
												String lastVersion = NetPhoneApplication.getPreference().getKeyValue(PrefType.KEY_SERVER_SOFT_VERSION,  "");
												LogUtil.d("之前的版本号"+lastVersion);
												// These five keys form the shared state that the
												// download, dialog and file-check methods of this
												// class read later.
												NetPhoneApplication.getPreference().setKeyValue(PrefType.KEY_SERVER_SOFT_VERSION, softVersion);
												NetPhoneApplication.getPreference().setKeyValue(PrefType.KEY_SERVER_APK_DOWNLOAD_URL, softPath);
												NetPhoneApplication.getPreference().setKeyValue(PrefType.KEY_SERVER_APK_SHA1, sha1);		
												// "0" gives true; "1", "" or any other string gives
												// false. The raw string is stored, and later only
												// "0" counts as forced and only "1" allows the Wi-Fi
												// auto-download.
												boolean forceupdate = FORCE_PROGRADE.equals(isForceUpgrade) ? true : false;
												NetPhoneApplication.getPreference().setKeyValue(PrefType.FORCE_UPGRADE, isForceUpgrade);
												NetPhoneApplication.getPreference().setKeyValue(PrefType.FORCE_UPGRADE_CONTENT, upgradeInfo);
												if(newversionInterface!=null){
													// The success and new-version result is reported
													// before the listener is asked to show the upgrade
													// dialog.
													newversionInterface.completeInterface(true, true, flag);
													newversionInterface.autoShowDialogIfNewVersion(forceupdate, upgradeInfo);
												}
												return;
											}else{
												// With the URL cleared, autoDownloadWhenWifi returns
												// false and startDownloadApk has no URL to use until
												// a later check finds an update.
												NetPhoneApplication.getPreference().setKeyValue(PrefType.KEY_SERVER_SOFT_VERSION, "");
												NetPhoneApplication.getPreference().setKeyValue(PrefType.KEY_SERVER_APK_DOWNLOAD_URL, "");
												NetPhoneApplication.getPreference().setKeyValue(PrefType.KEY_SERVER_APK_SHA1, "");
												NetPhoneApplication.getPreference().setKeyValue(PrefType.FORCE_UPGRADE, "");
												NetPhoneApplication.getPreference().setKeyValue(PrefType.FORCE_UPGRADE_CONTENT, "");
												if(newversionInterface!=null){
													newversionInterface.completeInterface(true, false, flag);
												}
												return;
											}
										}else{
											NetPhoneApplication.getPreference().setKeyValue(PrefType.KEY_SERVER_SOFT_VERSION, "");
											NetPhoneApplication.getPreference().setKeyValue(PrefType.KEY_SERVER_APK_DOWNLOAD_URL, "");
											NetPhoneApplication.getPreference().setKeyValue(PrefType.KEY_SERVER_APK_SHA1, "");
											NetPhoneApplication.getPreference().setKeyValue(PrefType.FORCE_UPGRADE, "");
											NetPhoneApplication.getPreference().setKeyValue(PrefType.FORCE_UPGRADE_CONTENT, "");
											if(newversionInterface!=null){
												newversionInterface.completeInterface(true, false, flag);//没有版本更新
											}
											return;
										}
									}
								}
								// Reached when the list has entries but none matches PACKAGE_NAME;
								// values stored by an earlier check are left as they were.
								if(newversionInterface!=null){
									newversionInterface.completeInterface(true, false, flag);//没有版本更新
								}
								return;
							} else {  //这一块有一个特殊情况，就是status为“0”，但是后台返回的softVerList对象null或者长度为0
								if(newversionInterface!=null){
									newversionInterface.completeInterface(true, false,flag);//没有版本更新
								}
								return;
							}
							
						} else {
							//接口返回失败
							if(newversionInterface !=null){
								// Any status other than "0" is reported as a failed connection,
								// and stored values are left untouched.
								newversionInterface.completeInterface(false, false,flag);	
							}
							return;
						}
					}
				} catch (Exception e) {
					// For example, a body that is not a JSON object ends here and is reported as a
					// failed connection.
					LogUtil.e("软件更新异常", e);
					if(newversionInterface !=null){
						newversionInterface.completeInterface(false, false,flag);	
					}
					return;
				}
			}
		});
		task.setListenerFaliureResult(new AsyncTasks.ListenerFaliureResult() {
			@Override
			public void getResluts(String msg, boolean alerted) {
				LogUtil.d("onFaliure" + msg);
				// A transport failure is reported the same way as a non-"0" status: not connected,
				// no new version.
				isChecking = false;
				if(newversionInterface!=null){
					newversionInterface.completeInterface(false, false,flag);
				}
			}
		});
		task.exeuteTask();
		isChecking = true;
	}

	/**
	 * 服务端返回的哪个软件的更新
	 * @return
	 */
	public static String getSoftwarePackageName() {
		return PACKAGE_NAME;
	}
	
	/**
	 * 弹出版本更新对话框
	 */
	public void NewVersionAlertDialog(final boolean forceupdate, String text, final NewVersionDialogInterface listener) {
		// Nothing is shown for a missing or finishing activity, and in that case
		// HAS_SHOW_NEW_VERSION_DIALOG is not written.
		if (activity != null && !activity.isFinishing()) {
			NetPhoneApplication.getPreference().setKeyValue(DaoPreference.PrefType.HAS_SHOW_NEW_VERSION_DIALOG, "true");
			// Only the button label changes with forceupdate; what the cancel button does is left
			// to the listener.
			int cancelTextId = forceupdate ? R.string.update_dialog_exit : R.string.update_dialog_pause;
			String serverVersion = NetPhoneApplication.getPreference().getKeyValue(PrefType.KEY_SERVER_SOFT_VERSION, "");
			LogUtil.d("版本升级对话框");
			CommonDialog builder = new CommonDialog(activity, activity.getLocalClassName(), 101);
			builder.getDialog().setCanceledOnTouchOutside(false);
			// The dialog cannot be dismissed by back or by an outside touch, so the user must
			// press one of its two buttons.
			builder.getDialog().setCancelable(false);
			// The title shows the server version stored by checkVersionUpdate, not the text passed
			// in.
			builder.setTitle(String.format(AndroidUtil.getString(R.string.find_new_version), serverVersion));
			builder.showDialogTitle();
			builder.setMessage(text);
			builder.setMessageTxtSize(16);
			builder.setPositiveButton(new CommonDialog.BtnClickedListener() {
				@Override
				public void onBtnClicked() {
					LogUtil.d("软件升级点击升级按钮");
					//弹出2g3g4g流量提示框。如果用户允许使用2g3g4g登陆，就不再询问此提示框
					String alert = NetPhoneApplication.getPreference().getKeyValue(PrefType.KEY_ALLOWED_CALL_2G3G4G, "0");
					boolean wifi = NetWorkUtil.isWifiConnected(activity);
					LogUtil.d("NewVersionAlertDialog wifi:"+wifi+"|alert:"+alert);
					// On mobile data without permission, the download waits for confirmation in
					// the data dialog. Cancelling there reaches the listener as if the upgrade
					// dialog's own cancel button had been pressed.
					if(!wifi && alert.equalsIgnoreCase("0")){
						OutCallUtil.alertDataConsumeDialog(activity, new CommonDialog.BtnClickedListener() {
							@Override
							public void onBtnClicked() {
								// 弹窗中继续 时
								startDownloadApk(activity);
								if (listener != null) {
									listener.positiveButtonClickedListener(forceupdate);
								}
							}
						}, new CommonDialog.BtnClickedListener() {
							@Override
							public void onBtnClicked() {
								if (listener != null) {
									listener.cancleButtonClickedListener(forceupdate);
								}
							}
						});
					}else{
						startDownloadApk(activity);
						if (listener != null) {
							listener.positiveButtonClickedListener(forceupdate);
						}
					}
				}
			}, R.string.update_dialog_ok);
			builder.setCancleButton(new CommonDialog.BtnClickedListener() {
				@Override
				public void onBtnClicked() {
					if (listener != null) {
						listener.cancleButtonClickedListener(forceupdate);
					}
				}
			}, cancelTextId);
			builder.showDialog();
			LogUtil.d("弹出新版本的提示对话框  强制升级force:" + forceupdate);
		}
	}

	/**
	 * If ApkUpdateManager reports a running download, its progress dialog is shown instead of
	 * starting a second one. Otherwise a new ApkDownloadManager is given the stored URL, and the
	 * stored version as the file name.
	 */
	public static void startDownloadApk(Activity activityContext) {
		if (activityContext == null) {
			LogUtil.d("activityContext null");
			return;
		}
		if(ApkUpdateManager.isDownLoading()){
			ApkUpdateManager manager = ApkUpdateManager.getInstance(activityContext);
			manager.showDownloadDialog(activityContext);
		}else{
			String serverVersion = NetPhoneApplication.getPreference().getKeyValue(PrefType.KEY_SERVER_SOFT_VERSION, "");
			String apkUrl = NetPhoneApplication.getPreference().getKeyValue(PrefType.KEY_SERVER_APK_DOWNLOAD_URL, "");
			ApkDownloadManager apkmanager = new ApkDownloadManager(activityContext);
			apkmanager.setDownLoadUrl(apkUrl);
			apkmanager.setFilename(serverVersion);
			apkmanager.isInstallOrLoadApk(false);
		}
	}
	
	/**
	 * 判断是否有新版本，且是否已经下载完毕
	 */
	public boolean hasUpVersionAPKToInstall() {
		boolean succ;
		// enableShowNewVersionDialog runs only when a newer version is stored, so its file checks
		// and possible deletion happen only then.
		succ = this.hasNewVersion();
		if (succ) succ = this.enableShowNewVersionDialog();
		return succ;
	}

	/**
	 * A forceUpdate of "0" makes the cancel button stop the service and exit; any other value
	 * gives it no action besides the log. Retry restarts the download from the stored URL and
	 * version.
	 */
	public static void downAPKFailDialog(String text_context, final String forceUpdate, final Activity activityContext) {
		if (activityContext == null) {
			LogUtil.d("activityContext null");
			return;
		}
		String s = "0".equals(forceUpdate) ? AndroidUtil.getString(R.string.version_update_exit) : AndroidUtil.getString(R.string.version_update_cancel);
		CommonDialog.BtnClickedListener faillistner = new CommonDialog.BtnClickedListener() {
			@Override
			public void onBtnClicked() {
				LogUtil.d("下载失败对话框 点‘退出’");
				if ("0".equals(forceUpdate)) {
					stopServiceAndExitApp(activityContext);
				}
			}
		};
		CommonDialog.BtnClickedListener retrylistner = new CommonDialog.BtnClickedListener() {
			@Override
			public void onBtnClicked() {
				LogUtil.d("下载失败对话框 点‘重新下载’");
				startDownloadApk(activityContext);
			}
		};
		CommonDialog faildialog = new CommonDialog(activityContext, activityContext.getLocalClassName(), 5);
		faildialog.setCancelable(false);
		faildialog.setMessage(text_context);
		// The cancel label chosen above matches what the button does: exit for a forced upgrade,
		// plain cancel otherwise.
		faildialog.setCancleButton(faillistner, s);
		faildialog.setPositiveButton(retrylistner, AndroidUtil.getString(R.string.version_update_download_retry));
		faildialog.showDialog();
	}
	
	public static void downAPKUltraSpaceDialog(String text_context, final Activity activityContext) {
		if (activityContext == null) {
			LogUtil.d("activityContext null");
			return;
		}
		// The only button of this non-cancelable dialog stops the service and ends the process.
		CommonDialog.BtnClickedListener onlystoplistner = new CommonDialog.BtnClickedListener() {
			@Override
			public void onBtnClicked() {
				LogUtil.d("下载空间不足对话框 点‘确定’");
				stopServiceAndExitApp(activityContext);
			}
		};
		CommonDialog nospacedialog = new CommonDialog(activityContext, activityContext.getLocalClassName(), 4);
		nospacedialog.setCancelable(false);
		nospacedialog.setMessage(text_context);
		nospacedialog.setPositiveButton(onlystoplistner, R.string.ok);
		nospacedialog.showDialog();
	}

	private static void stopServiceAndExitApp(Activity activityContext) {
		if (activityContext == null) {
			LogUtil.d("activityContext null");
			return;
		}
		LogUtil.d("注销登录发送停掉sip结束广播");
		Intent intent = new Intent();
		intent.setClass(activityContext, BizServices.class);
		// The service is stopped first because killProcess on the app's own pid ends the process
		// at once, so nothing after it runs.
		activityContext.stopService(intent);
		LogUtil.d("通过杀进程，退出APP");
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * 判断服务器的版本是否可以弹出版本升级提示框
	 * @return
	 */
	public boolean enableShowNewVersionDialog() {
 		boolean ret = false;
 		// Defaults to "1", so a never-written value counts as optional rather than forced.
 		String force = NetPhoneApplication.getPreference().getKeyValue(PrefType.FORCE_UPGRADE , "1");
		if (force.equals(CheckNewVersionManager.FORCE_PROGRADE)){ 	//强制升级 
			// A forced upgrade returns true without any file check, so its dialog can appear
			// before the APK is downloaded.
			ret = true;
		} else { 	//选择升级
			String apkpath = NetPhoneApplication.getPreference().getKeyValue(PrefType.KEY_DOWN_LOAD_APK_FILE_PATH, "");
			String serviceVer = NetPhoneApplication.getPreference().getKeyValue(PrefType.KEY_SERVER_SOFT_VERSION, "");
			ret = isAPKFileExists(apkpath, serviceVer);
		}
		return ret;
	}
	
	/**
	 * wifi时后台自动下载安装包(升级版本) 非强制升级
	 * @return 
	 */
	public boolean autoDownloadWhenWifi() {
		// Returns true only on Wi-Fi, for an optional upgrade, with a stored URL, no download
		// already running, no verified APK present, and a download that downloadApk reports as
		// started.
		boolean ret = false;
		if (NetWorkUtil.isWifiConnected(activity)) {
			String dlUrl = NetPhoneApplication.getPreference().getKeyValue(PrefType.KEY_SERVER_APK_DOWNLOAD_URL, "");
			if (ApkUpdateManager.isDownLoading()) {
				LogUtil.d("正在下载，不能再下载");
				return false;
			}
			String forceUpdate = NetPhoneApplication.getPreference().getKeyValue( PrefType.FORCE_UPGRADE, "1");
			// Example: FORCE_UPGRADE "0" returns false here, and so does "" left by a cleared
			// check, since only "1" passes.
			if (TextUtils.isEmpty(dlUrl) || !forceUpdate.equals("1")) {
				return false; // 情况1：apk下载url为空 ； 情况2：非“非强制升级”的不后台自动下载
			}
			String apkpath = NetPhoneApplication.getPreference().getKeyValue(PrefType.KEY_DOWN_LOAD_APK_FILE_PATH, "");
			String serviceVer = NetPhoneApplication.getPreference().getKeyValue(PrefType.KEY_SERVER_SOFT_VERSION, "");
			if (!isAPKFileExists(apkpath, serviceVer)) { //存在且校验通过视为已下载
				// With no stored path but a known version, a file at the default download location
				// is deleted so the new download starts from scratch.
				if (TextUtils.isEmpty(apkpath) && !TextUtils.isEmpty(serviceVer)) { //可能apk损坏 删除文件
					File apkPath = new File(CommonConstant.downLoadUrl + File.separator + CommonConstant.SOFT_NAME + serviceVer + ".apk");
					if (apkPath.exists()) {
						boolean suc = apkPath.delete();
						LogUtil.d("apkpath为空，删除apk：" + suc);
					}
				}
				ApkUpdateManager manager = ApkUpdateManager.getInstance(activity);
				manager.setDownLoadUrl(dlUrl);
				manager.setFilename(serviceVer);
				boolean downloadApk = manager.downloadApk(false);
				if(downloadApk){
					// Only a download that was actually started gets setSendErr2UI(false).
					manager.setSendErr2UI(false);
				}
				ret = downloadApk;
			}
		}
		return ret;
	}
	
	/**
	 * 判断APK文件是否已下载
	 * @param apkpath
	 * @param serviceVer
	 * @return
	 */
	private boolean isAPKFileExists(String apkpath, String serviceVer) {
		// Returns true only when a file whose SHA-1 matches the stored hash is found, either at
		// the stored path or at the default download location.
		LogUtil.d("apkpath:" + apkpath +" | serviceVer:" + serviceVer);
		if (!TextUtils.isEmpty(apkpath) && !TextUtils.isEmpty(serviceVer)) {
			// Takes the text after the last "/". With serviceVer "1.2", only a name equal to
			// SOFT_NAME followed by "1.2.apk" passes the check below.
			String fileName = apkpath.substring(apkpath.lastIndexOf("/") + 1);
			if ((CommonConstant.SOFT_NAME + serviceVer + ".apk").equals(fileName)) {// 更新APK已下载完毕
				if (apkpath.startsWith("file")) {// 去掉"file:"前缀
					// Everything up to the first colon is dropped, so "file:/sdcard/a.apk" becomes
					// "/sdcard/a.apk".
					apkpath = apkpath.substring(apkpath.indexOf(":") + 1);
				}
				File file = new File(apkpath);
				if (file.exists()) {
					String serverSHA1 = NetPhoneApplication.getPreference().getKeyValue(PrefType.KEY_SERVER_APK_SHA1, "");
					boolean consistency = SHA1Validate.validationSHA1(apkpath, serverSHA1);
					if (consistency) {
						return true;
					} else {
						// A file that fails the hash check at the stored path is deleted, and the
						// method returns false so it will be downloaded again.
						boolean succ = file.delete();
						LogUtil.d("SHA1值校验不通过，重新下载，删除已下载的APK succ=" + succ);
					}
				} else {
					// The stored path becomes "1". Its last segment "1" can never match a name
					// ending in ".apk", so later calls take the default-location branch.
					NetPhoneApplication.getPreference().setKeyValue(PrefType.KEY_DOWN_LOAD_APK_FILE_PATH, "1");
				}
			} else {
				// The stored path names some other file, so the default location for the server
				// version is checked instead; on a hash match, that path is saved as the stored
				// path.
				File apkFile = new File(CommonConstant.downLoadUrl + File.separator + CommonConstant.SOFT_NAME + serviceVer + ".apk");
				if (apkFile.exists()) {
					String serverSHA1 = NetPhoneApplication.getPreference().getKeyValue(PrefType.KEY_SERVER_APK_SHA1, "");
					boolean consistency = SHA1Validate.validationSHA1(apkFile.getAbsolutePath(), serverSHA1);
					if (consistency) {
						LogUtil.d("APK已经存在，SHA1值校验通过");
						NetPhoneApplication.getPreference().setKeyValue(PrefType.KEY_DOWN_LOAD_APK_FILE_PATH, apkFile.getAbsolutePath());
						return true;
					} else {
						// Unlike the stored-path branch, a file that fails the hash check here is
						// kept, and the method returns false.
						LogUtil.d("本地已有apk，需断点续传");
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Callbacks for checkVersionUpdate. Each branch of the result callbacks calls
	 * completeInterface with the manager's flag. updateUIifNewVersion and
	 * autoShowDialogIfNewVersion are called only when a newer matching entry is found.
	 */
	public interface NewVersionInterface {
		
		/**
		 * 有新版本时更新UI
		 */
		public void updateUIifNewVersion();

		
		/**
		 * 自动弹出更新对话框
		 * @param forcUpdate
		 * @param upgradeInfo
		 */
		public void autoShowDialogIfNewVersion(boolean forcUpdate,
				String upgradeInfo);

		
		/**
		 * 点击了版本按钮
		 */
		public void doClickEventifNewVersion();
		
		
		/**
		 * 版本检测接口完成的接口
		 * @param isConnectSuccess
		 */
		public void completeInterface(boolean isConnectSuccess, boolean hasNewVersion, String flag);
		
	}
	
	/**
	 * Used by NewVersionAlertDialog. Both methods receive the forceupdate value the dialog was
	 * built with, and the positive callback runs only after startDownloadApk has been called.
	 */
	public interface NewVersionDialogInterface {

		/**
		 * 升级按钮点击事件
		 * @param forcUpdate
		 */
		public void positiveButtonClickedListener(boolean forcUpdate);

		/**
		 * 退出/暂停按钮点击事件
		 * @param forcUpdate
		 */
		public void cancleButtonClickedListener(boolean forcUpdate);
	}
	
}
