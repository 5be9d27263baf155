/*
 * Sends a keyword search to the server, lists the matching entries and opens a chat with an
 * entry's sender when it is tapped. The search button rejects blank input, stores the keyword in
 * the static words field and sends the request. A successful reply replaces imDataList, shows the
 * result panel with a count line and refills the adapter. The list's click handler takes the
 * tapped entry from imDataList by its position.
 */
package com.valmezo.shouyiwang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.base.BaseActivity;
import com.valmezo.shouyiwang.chat.ChatActivity;
import com.valmezo.shouyiwang.chat.IMAdapter;
import com.valmezo.shouyiwang.http.APIClient;
import com.valmezo.shouyiwang.http.BaseAsyncHttpResponseHandler;
import com.valmezo.shouyiwang.http.ResponseUtil;
import com.valmezo.shouyiwang.http.request.SearchRequest;
import com.valmezo.shouyiwang.http.response.IMListResponse;
import com.valmezo.shouyiwang.model.NoticeCenterInfo;
import com.valmezo.shouyiwang.utils.LogUtil;
import com.valmezo.shouyiwang.view.TitleBar;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class IMSearchActivity extends BaseActivity {
	private static final String TAG = "HomeSearchActivity";

	/**
	 * Builds the explicit intent used to open this page; it carries no extras.
	 */
	public static Intent getIntent(Context context) {
		return new Intent(context, IMSearchActivity.class);
	}

	private Button searchBtn;
	private IMAdapter adapter;
	private EditText etSearch;
	private ListView listView;
	private TextView showResultNum;
	public static String words;
	private LinearLayout linaerLayout;
	/**
	 * Starts empty and is given to the adapter in initView; each successful search replaces it
	 * with the list from the server.
	 */
	private List<NoticeCenterInfo> imDataList = new ArrayList<NoticeCenterInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to come before setContentView, because window features cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search);
		initView();
	}
	

	private void initTitleBar(){
		TitleBar titleBar = getTitleBar();
        titleBar.setTitle(getResources().getString(R.string.address_book_search));
        titleBar.enableBack();
	}
	
	private void initView() {
		initTitleBar();
		listView = (ListView) findViewById(R.id.search_result_list);
		adapter = new IMAdapter(this, R.layout.notice_stream_listview_row, imDataList);
		searchBtn = (Button) findViewById(R.id.bt_search_btn);
		etSearch = (EditText) findViewById(R.id.search_text);
		linaerLayout = (LinearLayout) findViewById(R.id.search_result);
		showResultNum = (TextView) findViewById(R.id.result_text);
		// Stays hidden until the first successful reply, so a search that fails or cannot be
		// parsed never reveals it.
		linaerLayout.setVisibility(View.GONE);
		listView.setAdapter(adapter);

		searchBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String text = etSearch.getText().toString().trim();
				// trim never returns null, so the empty-string test is what rejects input; for
				// example, "   " becomes "" and only the toast appears.
				if (text != null && !"".equals(text)) {
					words=text;
					initDataList(text);
				} else {
					Toast .makeText(IMSearchActivity.this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NoticeCenterInfo imListInfo = imDataList.get(position);
				IMSearchActivity.this.startActivity(ChatActivity.getIntent(IMSearchActivity.this, imListInfo.getSenderId(), imListInfo.getSenderName(), imListInfo.getLogo()));
			}
		});

	}

	private void closeKeyBord() {
		// peekDecorView returns null when the window has no decor yet, and then there is no window
		// token to hide the keyboard from.
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
	
	private void initDataList(String search) {
		SearchRequest request = new SearchRequest();
		request.setSearch(search);
		// Copied into a final local so the anonymous handler can quote the keyword in its result
		// line.
		final String keyWord = search;
		APIClient.getIMListInfosBySearch(request, new BaseAsyncHttpResponseHandler() {
		IMListResponse response;
		
		@Override
		public void onFinish() {
			
		}
		@Override
		public void onSuccess(int statusCode, String content) {
			super.onSuccess(statusCode, content);
			
			try {
				Gson gson = new Gson();
				response = gson.fromJson(content, IMListResponse.class);
				ResponseUtil.checkObjResponse(response);
			} catch (Exception e) {
				LogUtil.i(TAG, e.toString());
				// Errors in parsing or checking are only logged: the user sees no message, and the
				// earlier results and count stay on screen.
				return;
			}
			if (response.isSuccess()) {
				if (imDataList != null) {
                    adapter.clearData();
                }
				// A reply flagged as unsuccessful skips this whole block, so nothing on screen
				// changes.
				imDataList = response.getData();
				linaerLayout.setVisibility(View.VISIBLE);
				closeKeyBord();
				// For example, three entries for "abc" give "共找到3条与'abc'相关的结果". A null or empty
				// list shows the not-found line instead and leaves the adapter cleared.
				if (imDataList != null && imDataList.size() > 0) {
					LogUtil.i("SYSP", "size=" + imDataList.size());
					showResultNum.setText("共找到" + imDataList.size() + "条与'" + keyWord + "'相关的结果");
					adapter.addAllData(imDataList);
				    adapter.notifyDataSetChanged();
				} else {
					showResultNum.setText("没有找到与'" + keyWord + "'相关的结果");
				}
			} 
		}

		// A request failure shows a toast; the previous results and count remain.
		@Override
		public void onFailure(Throwable error, String content) {
			LogUtil.i(TAG, String.valueOf(error));
			Toast.makeText(IMSearchActivity.this, "搜索失败，请稍后重试", Toast.LENGTH_SHORT).show();
			
		}
	});
	}
}
