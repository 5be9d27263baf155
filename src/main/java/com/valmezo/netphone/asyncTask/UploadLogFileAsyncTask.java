/*
 * doInBackground gathers the regular files of the log directory into one POST, with the account's
 * video number as a text field, and returns whether the server answered 200. onPostExecute then
 * shows a success or failure toast.
 */
package com.valmezo.netphone.asyncTask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.valmezo.common.xutils.http.HttpUtils;
import com.valmezo.common.xutils.http.SyncResult;
import com.valmezo.common.xutils.http.client.HttpRequest.HttpMethod;
import com.valmezo.common.xutils.http.client.RequestParams;
import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.constant.UrlConstant;
import com.valmezo.netphone.preference.DaoPreference.PrefType;
import com.valmezo.shouyiwang.utils.FileService;
import com.valmezo.shouyiwang.utils.LogUtil;

import java.io.File;

/**
 * 把日志目录（FileService.getFilePath()）下的日志文件上传到日志服务（LOG_UPLOAD_SERVER_URL），结果以Toast提示
 */
public class UploadLogFileAsyncTask extends AsyncTask<Void, Void, Boolean> {

	private Context context;

	public UploadLogFileAsyncTask(Context context) {
		// Keeps the application context, which stays valid for the toast after the calling screen
		// is gone.
		this.context = context.getApplicationContext();
	}

	@Override
	protected Boolean doInBackground(Void... args) {
		String url = UrlConstant.getCommUrl(PrefType.LOG_UPLOAD_SERVER_URL);
		File[] files = new File(FileService.getFilePath()).listFiles();
		if (TextUtils.isEmpty(url) || files == null || files.length == 0) {
			LogUtil.d("没有日志上传地址或日志文件");
			return false;
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("nubeNumber",
				NetPhoneApplication.getPreference().getKeyValue(PrefType.LOGIN_NUBENUMBER, ""));
		for (File file : files) {
			// Subdirectories are skipped; if every entry is a directory, no file is added and the
			// request goes out URL-encoded with only nubeNumber.
			if (file.isFile()) {
				// Each part is named after its file, so the server sees the file name as both the
				// field name and the filename.
				params.addBodyParameter(file.getName(), file);
			}
		}
		SyncResult result = new HttpUtils().sendSync(HttpMethod.POST, url, params);
		LogUtil.d("上传日志文件结果:" + result.getResult());
		return result.isOK();
	}

	@Override
	protected void onPostExecute(Boolean success) {
		Toast.makeText(context, success ? "上传日志文件成功" : "上传日志文件失败，请稍后重试", Toast.LENGTH_SHORT).show();
	}
}
