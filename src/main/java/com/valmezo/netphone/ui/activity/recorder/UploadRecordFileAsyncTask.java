/*
 * Uploads the file named by the first execute argument as a multipart POST carrying the common
 * HTTP headers, on the background thread. onPostExecute then stores the outcome in the app
 * preference on the UI thread, as the text true or false.
 */
package com.valmezo.netphone.ui.activity.recorder;

import android.os.AsyncTask;

import com.valmezo.common.xutils.http.HttpUtils;
import com.valmezo.common.xutils.http.SyncResult;
import com.valmezo.common.xutils.http.client.HttpRequest.HttpMethod;
import com.valmezo.common.xutils.http.client.RequestParams;
import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.preference.DaoPreference.PrefType;
import com.valmezo.shouyiwang.http.HttpClientConfig;
import com.valmezo.shouyiwang.utils.LogUtil;

import org.json.JSONObject;

import java.io.File;
import java.util.Map;

/**
 * 上传声音检测的录音文件；结果记在AUDIO_DETECT_UPLOAD_SUCCESS，失败时下次进入主界面重传
 */
public class UploadRecordFileAsyncTask extends AsyncTask<String, Void, Boolean> {

	private static final String UPLOAD_URL = "/record/upload";

	@Override
	protected Boolean doInBackground(String... paths) {
		RequestParams params = new RequestParams();
		for (Map.Entry<String, String> header : HttpClientConfig.getHeader().entrySet()) {
			params.addHeader(header.getKey(), header.getValue());
		}
		// Only paths[0] is sent; calling execute with no argument throws here.
		params.addBodyParameter("file", new File(paths[0]));
		SyncResult result = new HttpUtils().sendSync(HttpMethod.POST,
				HttpClientConfig.getAbsoluteUrl(UPLOAD_URL, false, false), params);
		if (!result.isOK()) {
			LogUtil.d("录音文件上传失败:" + result.getResult());
			return false;
		}
		try {
			// Success needs both an OK HTTP result and a reply whose code is 0. A missing code
			// reads as -1 and counts as failure, and so does a reply that is not JSON.
			return new JSONObject(result.getResult()).optInt("code", -1) == 0;
		} catch (Exception e) {
			LogUtil.e("录音文件上传应答解析失败", e);
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean success) {
		LogUtil.d("录音文件上传结果:" + success);
		NetPhoneApplication.getPreference().setKeyValue(PrefType.AUDIO_DETECT_UPLOAD_SUCCESS,
				String.valueOf(success));
	}
}
