/*
 * Shows the stored new-friend records in a pull-to-refresh list backed by a cursor from
 * NewFriendDao, and lets the user accept or delete them. The list reloads on each resume and
 * whenever the new-friend content URI reports a change, through an observer that is registered in
 * onResume and removed in onPause. Accepting a record runs SetFeedbackTask, which moves the
 * record's status forward, adds or removes the matching contact and then broadcasts the sync start
 * action. The adapter's click map stops a second accept on a record while one is in flight.
 */
package com.valmezo.netphone.ui.activity;

import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;

import com.valmezo.biz.work.MessageReceiveAsyncTask;
import com.valmezo.biz.work.UseBizserviceHelper;
import com.valmezo.common.xutils.http.SyncResult;
import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.shouyiwang.base.BaseActivity;
import com.valmezo.netphone.bean.NewFriendBean;
import com.valmezo.netphone.commom.NetPhoneAsyncTask;
import com.valmezo.netphone.commom.ThreadPoolManger;
import com.valmezo.shouyiwang.view.CommonWaitDialog;
import com.valmezo.netphone.component.PullToRefreshAnimationListView;
import com.valmezo.shouyiwang.view.TitleBar;
import com.valmezo.netphone.constant.BizConstant;
import com.valmezo.netphone.constant.ProviderConstant;
import com.valmezo.netphone.dao.NetPhoneDao;
import com.valmezo.netphone.dao.NetPhoneDaoImpl;
import com.valmezo.netphone.dao.NewFriendDao;
import com.valmezo.netphone.preference.DaoPreference;
import com.valmezo.netphone.ui.adapter.NewFriendAdapter;
import com.valmezo.shouyiwang.utils.AndroidUtil;
import com.valmezo.shouyiwang.utils.CommonUtil;
import com.valmezo.shouyiwang.utils.NetWorkUtil;
import com.valmezo.shouyiwang.utils.NotificationUtil;
import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.wxapi.GalnefenShareActivity;

import java.util.HashMap;

/**
 * 新朋友列表的activity
 */
public class NewFriendActivity extends BaseActivity {

	private NetPhoneDao netPhoneDao;
    private PullToRefreshAnimationListView mDSLView;
    private NewFriendDao newFriendDao;
    
    private NewFriendAdapter adapter;
    private Cursor cursor;
    
	/**
	 * Kept null while paused, so that onResume knows it has to register a new observer.
	 */
	private MyContentObserver observer = null;
	
	/**
	 * Holds a flag per new-friend id, taken from the adapter. False means an accept is running for
	 * that record, and true or no entry means it may be clicked.
	 */
	private HashMap<String, Boolean> clickMap = new HashMap<String, Boolean>();

	/**
	 * A message with what 0 reloads the list on the main thread. Any other value is ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				getNewFriendData();
				break;
			}
		};
	};
	
	private CommonWaitDialog waitDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		logBegin();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_find_view);
		logD("onCreate");
		
		// The DAOs are built before initView and initControl because the callbacks set up there
		// use them.
		netPhoneDao = new NetPhoneDaoImpl(NewFriendActivity.this);
		newFriendDao = new NewFriendDao(NewFriendActivity.this);
		
		// initView must run first so mDSLView exists before initControl attaches the adapter to
		// it.
		initView();
		initControl();
		
		//去除状态栏中新朋友提示信息
		NotificationUtil.cancelNotifacationForFriend();
		logEnd();
	}
	
	protected void onResume() {
		logBegin();
		logD("onResume()");
		super.onResume();
		
		//注册通知数据库变化通知
		if (observer == null) {
			observer = new MyContentObserver();
			getContentResolver().registerContentObserver(
					ProviderConstant.NETPHONE_NEWFRIEND_URI, true, observer);
		}
		// The adapter already exists from onCreate at this point, so the fresh cursor is handed to
		// it here.
		getNewFriendData();
		setReceiverListener(new MessageReceiveAsyncTask.MessageReceiverListener() {
			
			@Override
			public void onStarted() {
			}
			
			@Override
			public void onFinished() {
				// Ends the pull-down animation that onRefresh started, once the receive task
				// reports it has finished.
				if(null != mDSLView){
					mDSLView.onRefreshComplete();
				}
			}
		});//增加新朋友回调方法
		logEnd();
	}
	
	public void onPause(){
		super.onPause();
		logD("onPause");
		// Both listeners are set to null while the activity is in the background, and onResume
		// installs the receiver listener again.
		setReceiverListener(null);
		setSendListener(null);
		if(observer != null){
			getContentResolver().unregisterContentObserver(observer);
			// Setting this to null lets the next onResume register a fresh observer.
			observer = null;
		}
	}
    
    private void initView() {
    	/* 获得标题栏控件 */
        TitleBar titleBar = getTitleBar();
        titleBar.enableBack();
        titleBar.setTitle(this.getResources().getString(R.string.str_new_friend));
        titleBar.enableRightBtn(null, R.drawable.btn_add_friend, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Rapid repeat taps are dropped, so the share screen is not opened twice.
				if (!CommonUtil.isFastDoubleClick()) {
					Intent intent = new Intent(NewFriendActivity.this,GalnefenShareActivity.class);
					startActivity(intent);
				}
			}
		});
        mDSLView = (PullToRefreshAnimationListView)findViewById(R.id.contact_listview);
        
        mDSLView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING){
					logD("新朋友列表正在滚动...");
	            }
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		});
        
        mDSLView.setOnRefreshListener(new PullToRefreshAnimationListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				if (NetWorkUtil.isNetworkConnected(NewFriendActivity.this)) {
					 //調用业务服务更新新朋友状态
	                 UseBizserviceHelper.findFeiendAttachUi(NewFriendActivity.this);
				}else{
					CommonUtil.showToast(R.string.no_network_connect,NewFriendActivity.this );
	                logD("Toast:2131231235");
	                // Without a network no fetch runs, so the animation has to be closed here or
	                // it would keep spinning.
	                if(null != mDSLView){
		              //无网络的情况下，或者刷新异常的情况下，关闭下拉刷动画
						mDSLView.onUnRefreshComplete();
	                }
				}
			}
		});
    }
    
    /**
     * Each call queries all records again and replaces the cursor field, and onDestroy closes
     * whichever cursor is current. A null cursor skips the divider step but is still passed to the
     * adapter.
     */
    private void getNewFriendData(){
    	cursor = newFriendDao.getAllNewFriends();
    	if(cursor != null && cursor.getCount() == 0){
    		//如果从数据库没有查到数据代表没有加为好友，把分割线置为空
    		mDSLView.setDivider(null);
    	}
    	// Guards the window before initControl has created the adapter.
    	if(adapter != null){
    		adapter.setCursor(cursor);
    		adapter.reset();
    	}
    }
    
    private void initControl(){
    	// Starts with no cursor. Rows appear only after getNewFriendData supplies one.
    	adapter = new NewFriendAdapter(NewFriendActivity.this, null, 0);
    	this.mDSLView.setAdapter(adapter);
    	
		adapter.setViewCallBack(new NewFriendAdapter.ViewCallBack() {
			
			/**
			 * 新朋友记录按钮点击事件
			 * @param newFriendId 新朋友流水号
			 * @param nubeNumber 牛奔账号
			 */
			@Override
			public void AcceptBtnClick(String newFriendId,String nubeNumber, String name) {
				logD("点击新朋友记录按钮 更新数据状态");
				// The network is checked before any state changes, so a failed attempt leaves the
				// record clickable.
				if (!NetWorkUtil.isNetworkConnected(NewFriendActivity.this)) {
					CommonUtil.showToast(R.string.no_network_connect,
							NewFriendActivity.this);
					logD("Toast:2131231235");
					return;
				}
				
				NewFriendBean newFriendBean = newFriendDao.getNewFriendById(newFriendId);
				
				//通过查询 新朋友协议状态
				if(newFriendBean != null){
					if(null != adapter){
						clickMap = adapter.getClickMap();
						// A record with an entry set to false is already being accepted. A record
						// with no entry or with true goes on and is marked false until the outcome
						// resets it.
						if(clickMap.containsKey(newFriendId) && !clickMap.get(newFriendId)){
							CommonUtil.showToast(AndroidUtil.getString(R.string.newfriend_double_click));
							logD("Toast:正在添加好友中,请稍等");
							return;
						}else{
							adapter.setClickMap(newFriendId, false);
						}
					}
					
					// The sender name comes from the stored nickname, falling back to the login
					// number when the nickname is empty. The callback's name argument is not used.
					String faOnlineContact = NetPhoneApplication.getPreference().getKeyValue(
							DaoPreference.PrefType.USER_NICKNAME, "");
					if (TextUtils.isEmpty(faOnlineContact)) {
						faOnlineContact = NetPhoneApplication.getPreference().getKeyValue(
								DaoPreference.PrefType.LOGIN_NUBENUMBER, "");
					}
					//调用同意或加的设置返回反馈线程
					SetFeedbackTask setFedBackTask = new SetFeedbackTask();
					// The order of the parameters (id, number, status, name) must match the
					// indices that doInBackground reads.
					setFedBackTask.executeOnExecutor(ThreadPoolManger.THREAD_POOL_EXECUTOR,
						new String[]{newFriendId,nubeNumber,String.valueOf(newFriendBean.getStatus()),faOnlineContact});
				}
			}

			// The record is deleted by id whether or not the lookup found it.
			public void DelBtnClick(String newFriendId) {
				NewFriendBean newFriendBean = newFriendDao.getNewFriendById(newFriendId);
				if(newFriendBean != null){
					int newFriendStatues = newFriendBean.getStatus();
				}
				newFriendDao.deleteNewFriendById(newFriendId);
			}
			
			@Override
			public void updateBackground(boolean boo) {
				
			}
			
			/**
			 * 邀请好友下载链接跳转
			 */
			@Override
			public void downInviteFriendLt() {
				Intent intent = new Intent(NewFriendActivity.this,GalnefenShareActivity.class);
				startActivity(intent);
				
			}
		});
    }
    
    /**
     * Acts only when the stored status is 2. On success the status becomes 3 and the contact is
     * inserted when its number is not already in the contact table. On failure the click flag is
     * set back to true so the user can retry, and the toast depends on whether the contact already
     * exists.
     */
    private void updateAfterAddfri(String newFriendId,boolean isSucess){
    	NewFriendBean newFriendBean = newFriendDao.getNewFriendById(newFriendId);
    	
		if(newFriendBean != null){
			int newFriendStatues = newFriendBean.getStatus();
			String nubeNumber = newFriendBean.getNubeNumber();
			
			if(2 == newFriendStatues){
				if(isSucess){
					//更改新朋友状态 等待状态->已加好友状态
					logD("newFriendStatues==2->3");
					newFriendDao.updateFriendStatusByFriendId(newFriendId,String.valueOf(3), nubeNumber);
					
					if(!netPhoneDao.matchContactBynubenumber(nubeNumber)){
						CommonUtil.showToast(AndroidUtil.getString(R.string.contact_user_add_success));
						logD("Toast:添加联系人成功");
						//插入到联系人表中
						netPhoneDao.insertRecordByNewId(newFriendId);
					}else{
						//该联系人已存在您的好友列表中
						CommonUtil.showToast(AndroidUtil.getString(R.string.newfriend_add_contact_repeat));
						logD("Toast:该联系人已存在您的好友列表中");
					}

				}else{
					adapter.setClickMap(newFriendId, true);
					//添加好友返回失败,判断本地联系人表中是否有该联系人,有 则提示已存在好友列表中
					if(!netPhoneDao.matchContactBynubenumber(nubeNumber)){
						CommonUtil.showToast(AndroidUtil.getString(R.string.contact_user_add_failure));
						logD("Toast:添加好友失败,返回结果为失败");
					}else{
						CommonUtil.showToast(AndroidUtil.getString(R.string.newfriend_add_contact_repeat));
						logD("Toast:该联系人已存在您的好友列表中");
					}		
				}
			}
		}
    }
    
    private class SetFeedbackTask extends NetPhoneAsyncTask<String, Void, SyncResult>{
    	
    	/**
    	 * The empty defaults mean that when fewer than four params arrive, onPostExecute matches
    	 * no status and changes no rows.
    	 */
    	private String newFriendId = "";
    	private String nubeNumber = "";
    	private String newFriendStatues = "";
    	private String name = "";
    	
    	@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A new dialog is made only if none is showing, so overlapping tasks share one dialog.
			if(null == waitDialog){
				waitDialog = new CommonWaitDialog(NewFriendActivity.this, AndroidUtil.getString(R.string.contact_user_wait_prompt));
				waitDialog.startAnimation();
			}
		}
    	
		@Override
		protected SyncResult doInBackground(String... params) {
			SyncResult result = null;
			if(null != params && params.length >= 4){
				newFriendId = params[0];
				nubeNumber = params[1];
				newFriendStatues = params[2];
				nubeNumber = params[1];
				name = params[3];
				
				if(String.valueOf(2).equals(newFriendStatues)){
					logD("newFriendStatues==2");
				}
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(SyncResult result) {
			super.onPostExecute(result);
				// The wait dialog is dismissed for every status, including the empty status left
				// when fewer than four params arrive.
				if(null != waitDialog){
					waitDialog.clearAnimation();
					waitDialog = null;
				}
				//通过状态判断
				try{
					// Status 2 (a request to me) is accepted: it becomes 3 and the contact is
					// inserted if not present. 7 becomes 8 and the contact is inserted if
					// not present. 5 becomes 6 and the contact is removed if present, or its
					// status updated if not. Any other value changes no row.
					if(String.valueOf(2).equals(newFriendStatues)){
						updateAfterAddfri(newFriendId, true);
					}else{
						if(String.valueOf(7).equals(newFriendStatues)){
							logD("newFriendStatues==7->8");
							Log.e("niuben", "状态7-》8");
							newFriendDao.updateFriendStatusByFriendId(newFriendId,String.valueOf(8), nubeNumber);
							// 提示添加为好友成功
							
							if(!netPhoneDao.matchContactBynubenumber(nubeNumber)){
								CommonUtil.showToast(AndroidUtil.getString(R.string.contact_user_add_success));
								logD("Toast:添加联系人成功");
								//插入到联系人表中
								netPhoneDao.insertRecordByNewId(newFriendId);
							}else{
								//该联系人已存在您的好友列表中
								CommonUtil.showToast(AndroidUtil.getString(R.string.newfriend_add_contact_repeat));
								logD("Toast:该联系人已存在您的好友列表中");
							}

						}else if(String.valueOf(5).equals(newFriendStatues)){
							logD("newFriendStatues==5->6");
							Log.e("niuben", "状态5-》6");
							newFriendDao.updateFriendStatusByFriendId(newFriendId,String.valueOf(6), nubeNumber);
							//移除该条记录信息
							if(netPhoneDao.matchContactBynubenumber(nubeNumber)){
								//移除该条联系人记录
								netPhoneDao.deleteLinkman(nubeNumber);
							}else{
								netPhoneDao.updateLinkmanStatus(nubeNumber);
								//提示回复关系成功
								CommonUtil.showToast(AndroidUtil.getString(R.string.contact_user_add_success));
								logD("Toast:添加联系人成功");
							}
						}
					}
					// The sync broadcast is sent after any status, including ones that change
					// nothing, unless a step above threw.
					Intent intent = new Intent(BizConstant.SYNC_START_ACTION);
					// 发通知进行同步
					sendBroadcast(intent);
					logD("发同步广播进行同步:" + BizConstant.SYNC_START_ACTION);
				}catch(Exception e){
					logE("加为好友插入数据库失败", e);
					// On any exception the broadcast is skipped, the record becomes clickable
					// again and a failure toast is shown.
					adapter.setClickMap(newFriendId, true);
					CommonUtil.showToast(AndroidUtil.getString(R.string.contact_user_add_failure));
					logD("Toast:添加联系人失败");
				}
		}
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        logBegin();
        // Closes the last cursor that getNewFriendData produced.
        if(null != cursor){
        	cursor.close();
        	cursor = null;
        }
        if(waitDialog != null){
        	waitDialog.clearAnimation();
        	waitDialog = null;
        }
        logEnd();
    }

	/**
	 * Its Handler is created in onResume on the main thread, so onChange runs there and can update
	 * the list directly.
	 */
	private class MyContentObserver extends ContentObserver {
		public MyContentObserver() {
			super(new Handler());
		}

		/**
		 * On each change the records are marked read, the list is reloaded and the status-bar
		 * notification for new friends is removed.
		 */
		public void onChange(boolean selfChange) {

			super.onChange(selfChange);
			
			//更新读取状态
			newFriendDao.setReadStatus();
			//重新刷新新朋友列表
			getNewFriendData();			
			//去除状态栏中新朋友提示信息
			NotificationUtil.cancelNotifacationForFriend();
		}
	}

}
