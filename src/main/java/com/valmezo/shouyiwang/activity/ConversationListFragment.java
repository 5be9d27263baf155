/*
 * Shows the user's conversation list fetched from the server, with an empty-state view when there
 * are none. The list reloads on every resume and whenever the process-message broadcast arrives.
 * The receiver is registered in onResume and unregistered in onPause, so these refreshes happen
 * only while the fragment is resumed. Tapping a row opens a chat with that row's sender, and the
 * search area opens the search screen.
 */
package com.valmezo.shouyiwang.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.UserUtil;
import com.valmezo.shouyiwang.chat.ChatActivity;
import com.valmezo.shouyiwang.chat.IMAdapter;
import com.valmezo.shouyiwang.http.APIClient;
import com.valmezo.shouyiwang.http.BaseAsyncHttpResponseHandler;
import com.valmezo.shouyiwang.http.ResponseUtil;
import com.valmezo.shouyiwang.http.request.IMListRequest;
import com.valmezo.shouyiwang.http.response.IMListResponse;
import com.valmezo.shouyiwang.model.NoticeCenterInfo;
import com.valmezo.shouyiwang.utils.LogUtil;
import com.valmezo.shouyiwang.view.TitleBar;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息（主界面第3个标签）：与各医生的会话列表（/IM/queryNewList），点击进入聊天，
 * 搜索栏打开 IMSearchActivity；收到聊天消息时刷新
 */
public class ConversationListFragment extends Fragment {
	private static final String TAG = "ConversationListFragment";

	private ListView mListView;
	private View mNoNotice;
	private IMAdapter mAdapter;
	/**
	 * This is the backing list given to the adapter; showList changes the data only through the
	 * adapter's own clear and add calls.
	 */
	private List<NoticeCenterInfo> mList = new ArrayList<NoticeCenterInfo>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.begin("");
		View view = inflater.inflate(R.layout.notice_fragment_layout, container, false);
		new TitleBar(getActivity(), view).setTitle(getString(R.string.app_tab_notice));
		mListView = (ListView) view.findViewById(R.id.notice_listview);
		mNoNotice = view.findViewById(R.id.no_notice_layout);
		mAdapter = new IMAdapter(getActivity(), R.layout.notice_stream_listview_row, mList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				NoticeCenterInfo info = (NoticeCenterInfo) mAdapter.getItem(position);
				startActivity(ChatActivity.getIntent(getActivity(), info.getSenderId(), info.getSenderName(),
						info.getLogo()));
			}
		});
		view.findViewById(R.id.notice_search_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(IMSearchActivity.getIntent(getActivity()));
			}
		});
		LogUtil.end("");
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Pairs with onPause: each resume registers the receiver once and each pause unregisters
		// it once.
		getActivity().registerReceiver(messageReceiver, new IntentFilter("OPENFIRE_ACTION_PROCESSMESSAGE"));
		loadList();
	}

	@Override
	public void onPause() {
		getActivity().unregisterReceiver(messageReceiver);
		super.onPause();
	}

	/** 收到聊天消息：重新取会话列表 */
	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadList();
		}
	};

	private void showList(List<NoticeCenterInfo> list) {
		// Clearing first means a reload replaces the rows instead of appending to them; a null
		// list (logged out) leaves the list empty.
		mAdapter.clearData();
		if (list != null) {
			mAdapter.addAllData(list);
		}
		mAdapter.notifyDataSetChanged();
		// The empty-state view follows the adapter count after the update.
		mNoNotice.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
	}

	private void loadList() {
		LogUtil.begin("");
		// Logged-out users get an empty list and the empty-state view, and no request is sent.
		if (!UserUtil.hasLogin()) {
			showList(null);
			LogUtil.end("未登录");
			return;
		}
		APIClient.getIMListInfos(new IMListRequest(), new BaseAsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				IMListResponse response;
				try {
					response = new Gson().fromJson(content, IMListResponse.class);
					ResponseUtil.checkObjResponse(response);
				} catch (Exception e) {
					LogUtil.i(TAG, e.toString());
					return;
				}
				// A reply can arrive after the fragment has been detached, and isAdded skips the
				// update in that case. An unsuccessful response also leaves the list unchanged.
				if (response.isSuccess() && isAdded()) {
					showList(response.getData());
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// A failure is only logged, and the list keeps its previous rows.
				LogUtil.i(TAG, "会话列表请求失败 " + content);
			}
		});
		LogUtil.end("");
	}
}
