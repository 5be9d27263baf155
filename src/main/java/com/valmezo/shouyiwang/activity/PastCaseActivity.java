/*
 * Shows the user's past cases in a pull-to-refresh list, fetching the whole list from the server
 * on every resume and on each pull. A successful response replaces the list held by both the
 * activity and the adapter. A click opens PastCaseDetailActivity with that case's HTML path and
 * diagnosis time. Every outcome of a fetch, including no network, ends the refresh state of the
 * list view.
 */
package com.valmezo.shouyiwang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.adapter.PastCaseAdapter;
import com.valmezo.shouyiwang.base.BaseActivity;
import com.valmezo.shouyiwang.http.APIClient;
import com.valmezo.shouyiwang.http.BaseAsyncHttpResponseHandler;
import com.valmezo.shouyiwang.http.ResponseUtil;
import com.valmezo.shouyiwang.http.request.PastCaseRequest;
import com.valmezo.shouyiwang.http.response.PastCaseResponse;
import com.valmezo.shouyiwang.model.PastCaseInfo;
import com.valmezo.shouyiwang.utils.CommonUtil;
import com.valmezo.shouyiwang.utils.LogUtil;
import com.valmezo.shouyiwang.utils.NetWorkUtil;
import com.valmezo.shouyiwang.view.PullRefreshListView;
import com.valmezo.shouyiwang.view.TitleBar;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PastCaseActivity extends BaseActivity implements PullRefreshListView.PullRefreshListener{
	 
	private Context context;
	private PullRefreshListView mListView;
	private PastCaseAdapter mAdapter;
	/**
	 * Replaced wholesale on each successful fetch; the click handler reads it, so it must stay the
	 * same list the adapter shows.
	 */
	List<PastCaseInfo> PastCaseList ; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.begin("");
		setContentView(R.layout.activity_past_case);
		context = this;
		intiUI();
		LogUtil.end("");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning from a detail page refetches the full list.
		getPastCase();
	}

	private void intiUI() {
		initTitleBar();
		mListView = (PullRefreshListView) findViewById(R.id.past_case);
		PastCaseList = new ArrayList<PastCaseInfo>();
		mAdapter = new PastCaseAdapter(context, PastCaseList);
		mListView.setAdapter(mAdapter);
		mListView.setPullRefreshListener(this);
		mListView.setCanRefresh(true);
		// Only pull-to-refresh is enabled; onLoadMore is never expected to do work.
		mListView.setCanLoadMore(false);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, PastCaseDetailActivity.class);
				// The click position is shifted down by one before indexing, so position 1 maps to
				// the first case.
				intent.putExtra("htmlFilePath", PastCaseList.get(position-1).getHtmlFilePath());
				intent.putExtra("time", PastCaseList.get(position-1).getDiagnosisTime());
				context.startActivity(intent);
			}
		});
	}
	
	/*
	 * 获取历史病例
	 * */
	private void getPastCase() {

		// Without a connection no request is sent, but the refresh state is still ended so the
		// spinner stops.
		if (NetWorkUtil.isNetworkConnected(context)) {
			PastCaseRequest request = new PastCaseRequest();
			APIClient.pastcaseList(request, new BaseAsyncHttpResponseHandler() {
				@Override
				protected void onPreExecute() {
				}

				@Override
				public void onFinish() {
				}
				public void onSuccess(int statusCode, String content) {
					super.onSuccess(statusCode, content);
					
					PastCaseResponse response;
					try {
						response = new Gson().fromJson(content, PastCaseResponse.class);
						// A parse error or a failed response check shows a data-error toast, ends
						// the refresh with no time, and leaves the old list in place.
						ResponseUtil.checkObjResponse(response);
					} catch (Exception e) {
						CommonUtil.showToast("数据异常");
						mListView.onRefreshComplete(null);
						return;
					}
					if (response.isSuccess()) {
						// The new list is handed to the adapter before notifyDataSetChanged so the
						// view and click lookups see the same rows.
						PastCaseList = response.getData();
						mAdapter.setMlist(PastCaseList);
						// Only a successful refresh passes a time; every failure path passes null.
						mListView.onRefreshComplete(new Date());
						mAdapter.notifyDataSetChanged();
					} else {
						CommonUtil.showToast(response.getMsg());
						mListView.onRefreshComplete(null);
					}
					
				}

				@Override
				public void onFailure(Throwable error, String content) {
					CommonUtil.showToast(R.string.text_request_fail, PastCaseActivity.this);
					mListView.onRefreshComplete(null);
				}
			});

		} else {
			CommonUtil.showToast(R.string.setting_internet, context);
			mListView.onRefreshComplete(null);
		}

	}
	
	private void initTitleBar() {
		TitleBar titleBar = getTitleBar();
		titleBar.setTitle(getResources().getString(R.string.past_case));
		titleBar.enableBack();
	}

	@Override
	public void onRefresh() {
		getPastCase();
	}

	@Override
	public void onLoadMore() {
		
	}
}
