package com.valmezo.netphone.commom;

import android.os.AsyncTask;

/**
 * 应用中异步任务的基类
 */
public abstract class NetPhoneAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
