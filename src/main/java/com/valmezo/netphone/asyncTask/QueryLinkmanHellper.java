/*
 * Process-wide singleton that loads the friend list and its count on a fresh worker thread for
 * each request and delivers both to the registered screen on the main thread. Creating the
 * instance registers a receiver for NUBE_DATA_UPDATE_ACTION that runs the query again without a
 * dialog. destruct unregisters the receiver and drops the instance, so the next getInstance starts
 * over.
 */
package com.valmezo.netphone.asyncTask;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.constant.BizConstant;
import com.valmezo.netphone.dao.NetPhoneDaoImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友列表的后台查询：在工作线程查好友，结果回到主线程交给当前界面；同步更新了好友数据
 * （BizConstant.NUBE_DATA_UPDATE_ACTION）后再查一次
 */
public class QueryLinkmanHellper {

	/** 查询好友 */
	public static final int FRIENDS_QUERY = 1;

	/** 查询前后与结果的回调 */
	public interface QueryTaskPostAction {
		void reFreshListView(Cursor cursor, List<String> animList);

		void reFreshFindCount(String count);

		void onCreateDialog();

		void onDismissDialog();
	}

	private static QueryLinkmanHellper instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private QueryTaskPostAction postAction;

	private final BroadcastReceiver dataUpdated = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs on the main thread; it reaches doQueyData, which does nothing while no screen
			// is set.
			doQueyData(FRIENDS_QUERY, false);
		}
	};

	public static synchronized QueryLinkmanHellper getInstance() {
		if (instance == null) {
			instance = new QueryLinkmanHellper();
			NetPhoneApplication.getContext().registerReceiver(instance.dataUpdated,
					new IntentFilter(BizConstant.NUBE_DATA_UPDATE_ACTION));
		}
		return instance;
	}

	public void setQueryTaskPostAction(QueryTaskPostAction postAction) {
		this.postAction = postAction;
	}

	/**
	 * @param type FRIENDS_QUERY
	 * @param showDialog 查询期间是否显示加载中
	 */
	public void doQueyData(int type, final boolean showDialog) {
		if (type != FRIENDS_QUERY || postAction == null) {
			return;
		}
		if (showDialog) {
			postAction.onCreateDialog();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final NetPhoneDaoImpl dao = new NetPhoneDaoImpl(NetPhoneApplication.getContext());
				final Cursor cursor = dao.queryNubeContactUser();
				final String count = dao.getFindLinkmanCount();
				handler.post(new Runnable() {
					@Override
					public void run() {
						// postAction is read again here, so results go to whichever screen is set
						// when they arrive, or nowhere after destruct.
						QueryTaskPostAction action = postAction;
						if (action != null) {
							if (showDialog) {
								action.onDismissDialog();
							}
							action.reFreshListView(cursor, new ArrayList<String>());
							action.reFreshFindCount(count);
						}
						if (cursor != null) {
							// The cursor is closed right after reFreshListView returns, so the
							// screen must not keep it or read it later.
							cursor.close();
						}
					}
				});
			}
		}).start();
	}

	/** 界面销毁：不再回调，也不再随同步查询 */
	public void destruct() {
		postAction = null;
		synchronized (QueryLinkmanHellper.class) {
			// Call once per instance, because unregistering a receiver that is no longer
			// registered throws IllegalArgumentException.
			NetPhoneApplication.getContext().unregisterReceiver(dataUpdated);
			if (instance == this) {
				instance = null;
			}
		}
	}
}
