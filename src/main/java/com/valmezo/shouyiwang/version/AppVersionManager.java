/*
 * Asks the server for the latest version and, when its numeric version code is above the installed
 * one, shows an update dialog that can start an APK download over Wi-Fi. checkUpdate posts the
 * request, and its success callback parses the JSON into AppUpdateResponse, stores the data in
 * versionInfo and picks the forced or optional dialog. The static flags isUpdate and onlyOneSay
 * are shared across instances. Once a newer version has been offered, later checks stay silent
 * unless the server marks the update forced. The Context given to the constructor is used for
 * dialogs, toasts, resources and starting the download.
 */
package com.valmezo.shouyiwang.version;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;

import com.valmezo.shouyiwang.NetPhoneApplication;
import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.http.APIClient;
import com.valmezo.shouyiwang.http.BaseAsyncHttpResponseHandler;
import com.valmezo.shouyiwang.http.BaseRequest;
import com.valmezo.shouyiwang.http.ResponseUtil;
import com.valmezo.shouyiwang.http.response.AppUpdateResponse;
import com.valmezo.shouyiwang.utils.ChatAppUtil;
import com.valmezo.shouyiwang.utils.CommonUtil;
import com.valmezo.shouyiwang.utils.NetWorkUtil;
import com.valmezo.shouyiwang.view.CommonDialog;
import com.google.gson.Gson;

public class AppVersionManager {

	/**
	 * 版本更新数据
	 */
	public VersionInfo versionInfo;
	/**
	 * 用来标记在哪儿点击了该操作
	 */
	public static final int VALUE_OF_MAIN 	= 0;
	/**
	 * Values for checkUpdate's mark. Optional updates are offered only for VALUE_OF_MAIN, while a
	 * forced update is shown for either value.
	 */
	public static final int VALUE_OF_ABOUT 	= 1;
	/**
	 * 是否有新版本
	 */
	public static boolean isUpdate;
	/**
	 * 是否显示更新对话框
	 */
	public static boolean onlyOneSay = false;
	
	private Context mContext;
	private int localVersionCode;
	
	/**
	 * When true, a check that finds no newer version shows a toast saying the current version is
	 * the latest.
	 */
	private boolean isShowCurNewDialog = false;

	public AppVersionManager(){
		
	}
	
	public AppVersionManager(Context context){
		mContext = context;
	}
	
	/**
	 * 检测App版本
	 * @param mark		标记在哪儿进行了操作
	 * @return			始终返回true
	 */
	public boolean checkUpdate(final int mark) {
		BaseRequest request = new BaseRequest();
		APIClient.checkUpdate(request, new BaseAsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				String serverVersionCode;
				AppUpdateResponse response = null;
				try {
					// A parse failure leaves response null and nothing is shown. An exception from
					// checkObjResponse is only printed, and the parsed response is still used.
					response = new Gson().fromJson(content, AppUpdateResponse.class);
					ResponseUtil.checkObjResponse(response);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(response != null && response.isSuccess()){
					//获取版本信息
					versionInfo = response.getData();
					//获得服务器版本号
					serverVersionCode = versionInfo.getServerVersionCode();
					localVersionCode = ChatAppUtil.getAppVersionCode(NetPhoneApplication.getContext());
					// Example: after an earlier prompt set onlyOneSay, a later check with isForce
					// "1" still passes this test, while any other isForce value is skipped
					// entirely.
					if((!onlyOneSay || "1".equals(versionInfo.getIsForce())) && 
							serverVersionCode != null && serverVersionCode.length() > 0){
						// A non-numeric server code throws NumberFormatException in parseInt and
						// ends in the error toast.
						try {
							//获得服务器版本号
							int version = Integer.parseInt(serverVersionCode);
							//判断是否需要更新版本
							if (version > localVersionCode) {
								isUpdate = true;
								// Set before any dialog is chosen, so even a non-main call that
								// shows nothing suppresses later optional prompts.
								onlyOneSay = true;
								if("1".equals(versionInfo.getIsForce())){
									// Html.fromHtml turns the br tag into a line break, and
									// toString drops the markup, leaving plain text of the name,
									// version and remark.
									forceUpdateDialog(Html.fromHtml("视频兽医     "
											+ versionInfo.getVersion() + "<br />"
											+ versionInfo.getRemark()).toString(),
											versionInfo.getDownloadUrl());
								}else {
									if (mark == VALUE_OF_MAIN) {
										versionInfo.setAppName("视频兽医.apk");
										UpdateDialog(Html.fromHtml("视频兽医     "
												+ versionInfo.getVersion() + "<br />"
												+ versionInfo.getRemark()).toString(),
												versionInfo.getDownloadUrl());
									}
								}
							} else {
								//当前版本最新，点击菜单中的“检查更新”时，弹窗提醒当前版本为最新版本
								if(isShowCurNewDialog()){
									CommonUtil.showToast(mContext.getResources().getString(R.string.text_version_cur_new));
								}
							}
						} catch (Exception e) {
							CommonUtil.showToast("版本更新异常");
						}
					}
				}
			}
			
			@Override
			protected void onPreExecute() {
				
			}
			
			@Override
			public void onFinish() {
				
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				
			}
		});
		
		// Returns before the response arrives; results appear only through the callback.
		return true;
	}

	
	/**
	 * 根据WIFI网络判断是否进行下载,低版本系统交给浏览器打开下载地址
	 * @param url		文件下载地址
	 */
	public void downLoad(final String url) {
		
		// Without Wi-Fi this does nothing, so pressing the dialog button on mobile data has no
		// effect.
		boolean flag = NetWorkUtil.isWifiConnected(NetPhoneApplication.getContext());
		if (flag) {
			// API 9 and above start ZxeAPKDownloadService with the URL under the extra "url";
			// older systems hand the URL to a browser through a VIEW intent.
			if(Build.VERSION.SDK_INT >= 9){
				Intent service = new Intent(mContext, ZxeAPKDownloadService.class);
				service.putExtra("url", url);
				mContext.startService(service);
			}else{//低版本系统交给浏览器下载
				Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
				mContext.startActivity(intent);
			}
		}
	}
	
	/**
	 * 显示app更新对话框
	 * @param msg   提示信息
	 * @param url	文件下载地址
	 */
	private void UpdateDialog(String msg,	final String url) {

		CommonDialog dialog = new CommonDialog(mContext, "AppVersionManager", 2);
		// Not cancelable, so the user answers with one of the two buttons.
		dialog.setCancelable(false);
		dialog.setTitle(R.string.exit_dialog_title);
		dialog.setMessage(msg);
		dialog.setPositiveButton(new CommonDialog.BtnClickedListener() {
			@Override
			public void onBtnClicked() {
				downLoad(url);
			}
		}, R.string.app_update_now);
		dialog.setCancleButton(new CommonDialog.BtnClickedListener() {
			@Override
			public void onBtnClicked() {
				// Reasserts the flag already set when this dialog was chosen, keeping later
				// optional prompts silent.
				onlyOneSay = true;
			}
		}, R.string.app_update_cancle);
		dialog.showDialog();

	}
	
	/**
	 * 显示APP强制更新对话框
	 * @param msg   提示信息
	 * @param url	文件下载地址
	 */
	private void forceUpdateDialog(String msg,	final String url) {

		// No decline button is set here, unlike the optional dialog; only the download button is
		// offered.
		CommonDialog dialog = new CommonDialog(mContext, "AppVersionManager", 301);
		dialog.setCancelable(false);
		dialog.setTitle(R.string.exit_dialog_title);
		dialog.setMessage(msg);
		dialog.setPositiveButton(new CommonDialog.BtnClickedListener() {
			@Override
			public void onBtnClicked() {
				downLoad(url);
			}
		}, R.string.app_update_now);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling marks the prompt as shown, though a forced update is offered again on
				// the next check regardless of onlyOneSay.
				onlyOneSay = true;
			}
		});
		dialog.showDialog();

	}

	public boolean isShowCurNewDialog() {
		return isShowCurNewDialog;
	}

	public void setShowCurNewDialog(boolean isShowCurNewDialog) {
		this.isShowCurNewDialog = isShowCurNewDialog;
	}

	
}
