/*
 * Wraps one POST through HttpUtils.sendSync in an AsyncTask. exeuteTask checks the network and the
 * URL, optionally shows a progress dialog, and runs the request off the main thread. onPostExecute
 * closes the dialog and hands the result to onFinished, which routes it to at most one of the two
 * listeners. The listeners are read only when the result arrives.
 */
package com.valmezo.netphone.asyncTask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.valmezo.common.xutils.http.HttpUtils;
import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.constant.UrlConstant;
import com.valmezo.netphone.preference.DaoPreference.PrefType;
import com.valmezo.common.xutils.http.SyncResult;
import com.valmezo.common.xutils.http.client.HttpRequest.HttpMethod;
import com.valmezo.common.xutils.http.client.RequestParams;
import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.utils.CommonUtil;
import com.valmezo.shouyiwang.utils.LogUtil;
import com.valmezo.shouyiwang.utils.NetWorkUtil;
import com.valmezo.sip.constant.CallManageConstant;

import org.json.JSONObject;

/**
 * 后台向服务发送一次POST请求，结果在主线程回调。url以"/"开头时为地址服务（NPS）上的路径。
 * 可显示等待对话框（可否取消由 cancelable 定）；失败时按 setShowAlertMsg 提示用户，
 * 回调的 alerted 表示是否已提示过。服务以 tokenInvalidStatus 状态码回复时，令牌失效：
 * 发出 CallManageConstant.TOKEN_INVALID 广播重新获取令牌，并按失败回调。
 */
public class AsyncTasks {

	/** 请求成功时的回调，参数为服务的回复 */
	public interface ListenerResult {
		/**
		 * Called on the main thread with the text of a 200 reply that does not carry the
		 * token-invalid status.
		 */
		void getResluts(String reslut);
	}

	/** 请求失败时的回调 */
	public interface ListenerFaliureResult {
		/**
		 * Called on the main thread for network errors, non-200 replies and token-invalid replies;
		 * alerted repeats showAlertMsg, so true means a toast was shown.
		 */
		void getResluts(String msg, boolean alerted);
	}

	private final String url;
	private final RequestParams params;
	private final String waitMsg;
	private final Activity activity;
	private final boolean showWaitDialog;
	private final boolean cancelable;
	private final String tokenInvalidStatus;
	private boolean showAlertMsg = true;
	private ListenerResult listenerResult;
	private ListenerFaliureResult listenerFaliureResult;
	private ProgressDialog waitDialog;

	public AsyncTasks(String url, RequestParams params, String waitMsg, Activity activity,
			boolean showWaitDialog, boolean cancelable) {
		this(url, params, waitMsg, activity, showWaitDialog, cancelable, null);
	}

	public AsyncTasks(String url, RequestParams params, String waitMsg, Activity activity,
			boolean showWaitDialog, boolean cancelable, String tokenInvalidStatus) {
		// 以"/"开头的是地址服务（NPS）上的路径：切换过的NPS地址，否则NPS_ADDRESS_DNS
		String nps = NetPhoneApplication.getPreference().getKeyValue(PrefType.ACCESS_DEVNET, "");
		// A url "/x" becomes the stored NPS address followed by "/x", or NPS_ADDRESS_DNS followed
		// by "/x" when the preference is empty; URLs not starting with / are kept as given, null
		// included.
		this.url = url != null && url.startsWith("/") ? (TextUtils.isEmpty(nps) ? UrlConstant.NPS_ADDRESS_DNS : nps) + url : url;
		this.params = params;
		this.waitMsg = waitMsg;
		this.activity = activity;
		this.showWaitDialog = showWaitDialog;
		this.cancelable = cancelable;
		this.tokenInvalidStatus = tokenInvalidStatus;
	}

	/** 失败时是否提示用户，默认提示 */
	public void setShowAlertMsg(boolean showAlertMsg) {
		this.showAlertMsg = showAlertMsg;
	}

	public void setListenerResult(ListenerResult listenerResult) {
		this.listenerResult = listenerResult;
	}

	public void setListenerFaliureResult(ListenerFaliureResult listenerFaliureResult) {
		this.listenerFaliureResult = listenerFaliureResult;
	}

	/**
	 * 开始请求；没有网络或没有服务地址时不发送，返回false
	 */
	public boolean exeuteTask() {
		// The network check comes first, so with no network the toast can show even when the URL
		// is empty; in neither case is a task started or a listener called.
		if (!NetWorkUtil.isNetworkConnected(activity)) {
			if (showAlertMsg) {
				CommonUtil.showToast(R.string.no_network_connect, activity);
			}
			return false;
		}
		if (TextUtils.isEmpty(url)) {
			LogUtil.d("服务地址为空，不发送请求");
			return false;
		}
		final AsyncTask<Void, Void, SyncResult> task = new AsyncTask<Void, Void, SyncResult>() {
			@Override
			protected SyncResult doInBackground(Void... args) {
				return new HttpUtils().sendSync(HttpMethod.POST, url, params);
			}

			@Override
			protected void onPostExecute(SyncResult result) {
				closeWaitDialog();
				onFinished(result);
			}
		};
		// For a finishing activity no dialog is shown, but the request still runs.
		if (showWaitDialog && !activity.isFinishing()) {
			waitDialog = new ProgressDialog(activity);
			waitDialog.setMessage(waitMsg);
			waitDialog.setCancelable(cancelable);
			waitDialog.setCanceledOnTouchOutside(false);
			// Cancelling interrupts the task, and AsyncTask then calls onCancelled instead of
			// onPostExecute, so neither listener runs and no failure toast appears.
			waitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// 取消后不再回调
					task.cancel(true);
				}
			});
			waitDialog.show();
		}
		task.execute();
		return true;
	}

	private void closeWaitDialog() {
		if (waitDialog != null && waitDialog.isShowing()) {
			waitDialog.dismiss();
		}
		// Cleared even when the dialog is not showing, so a later closeWaitDialog does nothing.
		waitDialog = null;
	}

	private void onFinished(SyncResult result) {
		LogUtil.d("AsyncTasks " + url + " ok:" + result.isOK() + " " + result.getResult());
		// The token check runs only on HTTP success; a token-invalid reply takes the failure path
		// below, with its body as msg.
		if (result.isOK() && !isTokenInvalid(result.getResult())) {
			if (listenerResult != null) {
				listenerResult.getResluts(result.getResult());
			}
			return;
		}
		if (showAlertMsg) {
			CommonUtil.showToast(activity.getString(R.string.text_request_fail));
		}
		if (listenerFaliureResult != null) {
			listenerFaliureResult.getResluts(result.getResult(), showAlertMsg);
		}
	}

	private boolean isTokenInvalid(String reslut) {
		if (TextUtils.isEmpty(tokenInvalidStatus)) {
			return false;
		}
		try {
			// optString yields "" for a missing status, so only an exact match broadcasts
			// TOKEN_INVALID; a null or non-JSON reply throws and is treated as not invalid.
			if (tokenInvalidStatus.equals(new JSONObject(reslut).optString("status"))) {
				LogUtil.d("令牌失效，重新获取令牌");
				activity.sendBroadcast(new Intent(CallManageConstant.TOKEN_INVALID));
				return true;
			}
		} catch (Exception e) {
			// 回复不是JSON时交给调用者处理
		}
		return false;
	}
}
