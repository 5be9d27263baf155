package com.valmezo.shouyiwang.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valmezo.biz.BizServices;
import com.valmezo.biz.work.UseBizserviceHelper;
import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.shouyiwang.UserUtil;
import com.valmezo.shouyiwang.communication.galnefen.AppP2PAgentManager;
import com.valmezo.netphone.constant.BizConstant;
import com.valmezo.netphone.constant.ProviderConstant;
import com.valmezo.shouyiwang.constant.UmengEventConstant;
import com.valmezo.netphone.dao.NetPhoneDao;
import com.valmezo.netphone.dao.NetPhoneDaoImpl;
import com.valmezo.netphone.dao.NoticesDao;
import com.valmezo.netphone.filetask.FileTaskManager;
import com.valmezo.netphone.preference.DaoPreference;
import com.valmezo.netphone.ui.activity.DialpadFragment;
import com.valmezo.netphone.ui.activity.SettingFragment;
import com.valmezo.netphone.ui.activity.recorder.UploadRecordFileAsyncTask;
import com.valmezo.shouyiwang.utils.AndroidUtil;
import com.valmezo.shouyiwang.utils.CommonUtil;
import com.valmezo.shouyiwang.utils.LogUtil;
import com.valmezo.shouyiwang.utils.NetWorkUtil;
import com.valmezo.shouyiwang.utils.NotificationUtil;
import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.view.SPSYViewPager;
import com.valmezo.sip.constant.CallManageConstant;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 类描述：首页activity，搜索fragment、会议fragment、通知fragment、设置fragment<br/>
 */
public class MainFragmentActivity extends BaseFragmentActivitySYW implements View.OnClickListener, View.OnLongClickListener {
    
    public static final int TAB_INDEX_TRAINING = 0;
    public static final int TAB_INDEX_SEARCHDOC = 1;
    public static final int TAB_INDEX_MESSAGE = 2;
    public static final int TAB_INDEX_SETTING = 3;

    public static final int TAG_HANDLER_LOGINED_PROCESS = 8;
    
    public static String TAG_INVISABLE_DIAL_PAD = "MainFragmentActivity.broadcast.invisible.dialpad.action";
    public static String BROADCAST_FINISHSELF_ACTION = "MainFragmentActivity.broadcast.finish_self.action";
    public static String TAB_INDICATOR_INDEX = "MainFragmentActivity.indicator.index";
    public static String FLAG_SKIP_LOGOACTIVITY = "MainFragmentActivity.skip.logoactivity";
    
    
    private static String TAG_NOTICE = ConversationListFragment.class.getName();
    public static String TAG_TRAINING = TrainingFragment.class.getName();   
    private static String TAG_SEARCHDOCTOR = SearchDoctorFragment.class.getName();
    private static String TAG_SETTING = GalnefenSettingFragment.class.getName();
    public static String currentTag = "";

    // 退出
    public static boolean isQuitApp = false;

    //是否有周边Wi-Fi连接对话框标志
    public static boolean isPopAroundDialog = false;
    
    //是否需要重新弹出周边Wi-Fi对话框
    public static boolean isSurePop = false;

    public static FrameLayout flBottom;
    private ImageView noticeFrame = null;
    private ImageView trainingFrame = null;
    private ImageView searchDocFrame = null;
    private ImageView settingFrame = null;
    private TextView noticeFrameTxt = null;
    private TextView trainingFrameTxt = null;
    private TextView searchDocFrameTxt = null;
    private TextView settingFrameTxt = null;
    private TextView newNoticeNum = null;
    /** 通知模式操作类 */
    private NoticesDao noticeDao = null;
    /** 操作类 */
    private NetPhoneDao dao = null;
    /** 通知变化监听 */
    private MessageObserver msgObserver = null;
    
    // viewPage
    private SPSYViewPager mPager = null;
    private ArrayList<Fragment> fragmentList = null;

    // MainFragmentActivity侦听器接口
    public interface IMainFragmentListener {
    	public boolean onKeyCodeBack(String currentTag);
    	public void onTouchEvent(MotionEvent ev);
    	public void onPageSelected(int position);
    }
    
    private ArrayList<IMainFragmentListener> mListernerList = new ArrayList<IMainFragmentListener>();
    static DaoPreference daoPre = null;
    public static Handler handlerLoginAfter = null;
    private long lastPressBackKeyTime = 0;
    private long IntervalTime = 3000;
    private BroadcastReceiver reciver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
                if (null != myHandler) {
                    myHandler.removeMessages(1);
                    myHandler.sendEmptyMessageDelayed(1, 3000);
                }
            } else if ("android.net.wifi.SCAN_RESULTS".equals(intent.getAction())) {
                if (!NetWorkUtil.isWifiConnected(MainFragmentActivity.this)&&!isPopAroundDialog&&NetWorkUtil.isMyOpenWiFi) {
                    NetWorkUtil.isAroundWifiInternet(MainFragmentActivity.this);
                }
            } else if (BROADCAST_FINISHSELF_ACTION.equals(intent.getAction())) {
                System.exit(0);
            } else if(CallManageConstant.SIP_REG_NOT_OK_ACTION.equals(intent.getAction())){
                String className = CommonUtil.getTopActivity(MainFragmentActivity.this);
                if(!TextUtils.isEmpty(className)){
                    if(className.contains(BizConstant.NET_PHONE_ACCOUNT_TYPE)){
                        CommonUtil.showToast(MainFragmentActivity.this.getString(R.string.server_connect_failed));
                        LogUtil.d("Toast:服务器连接失败,请稍后重试");
                    }
                }
                
            }
        }
    };

    /**
     * 检测网络变化
     */
    Handler myHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    LogUtil.d("发送handler处理,网络消息");
                    if (NetWorkUtil.checkNetworkType(MainFragmentActivity.this) != NetWorkUtil.NETWORK_TYPE_NONE) {
                        String className = CommonUtil.getTopActivity(MainFragmentActivity.this);
                        if (!TextUtils.isEmpty(className)) {
                            if (className.contains(BizConstant.NET_PHONE_ACCOUNT_TYPE)) {
                                NetWorkUtil.checkNet();
                            }
                        }
                    }
                    break;
                case 2:
                    if (UserUtil.hasLogin()) { // 未登录时没有通话账号可登录
                        AppP2PAgentManager.getInstance().Login();
                    }
                    break;
            }
        }
    };
    
    Handler loginedHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what) {
             case TAG_HANDLER_LOGINED_PROCESS:
                     processLogined();
                     break;
                 default:
                     break;
            }
        }
    };

    // 判断是否已经登录
    public static boolean isLogined() {
        boolean isLogined = true;
        if (daoPre == null) {
            daoPre = NetPhoneApplication.getPreference();
        }
        String accessTokenId = daoPre.getKeyValue(DaoPreference.PrefType.LOGIN_ACCESSTOKENID, "");
        String number = daoPre.getKeyValue(DaoPreference.PrefType.LOGIN_NUBENUMBER, "");
        String password = daoPre.getKeyValue(DaoPreference.PrefType.LOGIN_PASSWORD, "");
        if (TextUtils.isEmpty(accessTokenId) || TextUtils.isEmpty(number) || TextUtils.isEmpty(password)) {
            isLogined = false;
        }
        return isLogined;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.begin("[性能监控] ==>  MainFragmentActivity onCreate ");
        setContentView(R.layout.main_fragment_container_layout);
        
        flBottom = (FrameLayout) findViewById(R.id.main_radio);
        searchDocFrame = (ImageView) findViewById(R.id.contact_tag);
        noticeFrame = (ImageView) findViewById(R.id.notice_tag);
        trainingFrame = (ImageView) findViewById(R.id.meeting_tag);
        settingFrame = (ImageView) findViewById(R.id.setting_tag);
        searchDocFrameTxt = (TextView) findViewById(R.id.contact_tag_txt);
        noticeFrameTxt = (TextView) findViewById(R.id.notice_tag_txt);
        trainingFrameTxt = (TextView) findViewById(R.id.meeting_tag_txt);
        settingFrameTxt = (TextView) findViewById(R.id.setting_tag_txt);
        findViewById(R.id.contact_layout).setOnClickListener(this);
        findViewById(R.id.notice_layout).setOnClickListener(this);
        findViewById(R.id.meeting_layout).setOnClickListener(this);
        findViewById(R.id.setting_layout).setOnClickListener(this);


        int index = getIntent().getIntExtra(TAB_INDICATOR_INDEX, 0);
        String tag = getTagByIndex(index);
        InitViewPager(index,tag);
        newNoticeNum = (TextView) findViewById(R.id.new_notice_num);
        noticeDao = new NoticesDao(this);
        if(savedInstanceState!=null)
        {
        	currentTag=savedInstanceState.getString("CURRENTTAG");
        	Log.e("MainFragmentActivity-currentTag",currentTag);
        }else //启动网络电话
        {
        	Log.e("MainFragmentActivity-currentTag","空");
        	//清除压缩的文件
			FileTaskManager.clearCompressedFiles();
			//下载失败的 更新为未下载
			NetPhoneApplication.getFileTaskManager().updateRunningTask2Fail();
			NetWorkUtil.scanAroundInterNet(this);
			
			//同步聊天信息
			Intent intentB = new Intent(BizConstant.DOWNLOAD_MSG_ACTION);
			MainFragmentActivity.this.sendBroadcast(intentB);
			
			if (android.os.Build.CPU_ABI.equalsIgnoreCase("armeabi-v7a")){
				Log.e("MainFragmentActivity-onCreate","启动sip服务");
				// 初始化sip电话,2秒后登录
				new Thread(new Runnable() {
					public void run() {
						AppP2PAgentManager.init();
						myHandler
								.sendEmptyMessageDelayed(
										2,
										2000);
					};
				}).start();
				LogUtil.d("AppP2PAgentManager.init");
			} else {
				CommonUtil.showToast(getString(R.string.cpu_version_too_low));
				LogUtil.d("Toast:CPU ABI版本过低,启动电话服务失败");
			}
			LogUtil.d("[性能监控] ==> 启动SIP服务 end ");
        }
       
       
        setHandlerLoginAfter(loginedHandler);
        IntentFilter filter = new IntentFilter();
        filter.addAction(BROADCAST_FINISHSELF_ACTION);
        filter.addAction(TAG_INVISABLE_DIAL_PAD);
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("android.net.wifi.SCAN_RESULTS");
        filter.addAction(CallManageConstant.SIP_REG_NOT_OK_ACTION);
        registerReceiver(reciver, filter);
        if (!TextUtils.isEmpty(currentTag)) {
            if (currentTag.equals(TAG_NOTICE)) {
            	currentTag = "";
                setCurrentPage(2);
            } else if (currentTag.equals(TAG_SETTING)) {
            	currentTag = "";
                setCurrentPage(3);
            } else if(currentTag.equals(TAG_TRAINING)){ 
            	currentTag = "";
            	setCurrentPage(0);
            }  else if(currentTag.equals(TAG_SEARCHDOCTOR)){ 
            	currentTag = "";
            	setCurrentPage(1);
            } else {
            	currentTag = "";
                setCurrentPage(0);
            }
        } else {
            switch (index) {
                case 0:
                    setCurrentPage(index);
                    break;
                case 1:
                    setCurrentPage(index);
                    break;
                case 2:
                    setCurrentPage(index);
                    break;
                case 3:
                    setCurrentPage(index);
                    break;
                default:
                    setCurrentPage(0);
            }
        }
        // setCurrentPage does not call back for the page already showing: mark its tab here
        changeTopIndicator(getTagByIndex(mPager.getCurrentItem()));
        if (null == msgObserver) {
            msgObserver = new MessageObserver();
            getContentResolver().registerContentObserver(ProviderConstant.NETPHONE_NOTICE_URI, true, msgObserver);
        }
        LogUtil.end("[性能监控] ==>  MainFragmentActivity onCreate end");
    }
    public void InitViewPager(final int index,String currentTag)
    {
    	 mPager = (SPSYViewPager) findViewById(R.id.viewpager);
         fragmentList = new ArrayList<Fragment>();
         Fragment secondFragment = new TrainingFragment();
         Fragment thirdFragment = new SearchDoctorFragment();
         ConversationListFragment btFragment = new ConversationListFragment();
         GalnefenSettingFragment fourthFragment = new GalnefenSettingFragment();
         fragmentList.add(secondFragment);
         fragmentList.add(thirdFragment);
         fragmentList.add(btFragment);
         fragmentList.add(fourthFragment);

         mPager.setOffscreenPageLimit(4);
         mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
         mPager.setOnPageChangeListener(new MyOnPageChangeListener());
         mPager.setCurrentItem(index);
         changeTopIndicator(currentTag);
    }


    private void setCurrentPage(int index) {
        if (null != mPager) {
            mPager.setCurrentItem(index);
        }
    }

    /**
     * 上传录音文件
     */
    private void UpLoadRecordFile() {
        String isUploadSuccess = NetPhoneApplication.getPreference().getKeyValue(DaoPreference.PrefType.AUDIO_DETECT_UPLOAD_SUCCESS,
                "true");
        boolean hasUploaded = "true".equals(isUploadSuccess);
        if (!hasUploaded) {
            LogUtil.d("上次上传失败，重新上传日志");
            new UploadRecordFileAsyncTask().execute("data/data/com.valmezo.shouyiwang/files/asyRecord.pcm");
        }
    }
    
    @SuppressWarnings("unused")
    private Bundle checkPreLoad() {
        dao = new NetPhoneDaoImpl(this);
        String count = dao.getFindLinkmanCount();
        LogUtil.d("应用数据库 有数据  count:" + count);
        Bundle countBundle = new Bundle();
        boolean marks = false;
        if (!TextUtils.isEmpty(count)) {
            int num = Integer.valueOf(count);
            if (num > 0) {
                marks = true;
            }
        }
        countBundle.putBoolean("friend_is_empty", marks);
        return countBundle;
    }

    private boolean checkLogined() {
        boolean flag = false;
        String token = NetPhoneApplication.getPreference().getKeyValue(DaoPreference.PrefType.LOGIN_ACCESSTOKENID, "");
        if (TextUtils.isEmpty(token)) {
            Toast.makeText(this, getString(R.string.token_invalid_login_action), Toast.LENGTH_SHORT).show();
            LogUtil.d("登录已失效，请重新登录");
            finish();
        } else {
            flag = true;
        }
        return flag;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.begin("");
        if (isLogined() && null != myHandler) { // 2秒后login注册
            myHandler.sendEmptyMessageDelayed(2, 2000);
        }
        if (DialpadFragment.dialogClear != null) {
            DialpadFragment.dialogClear.dismiss();
            DialpadFragment.dialogClear = null;
        }
        if (SettingFragment.dialog != null) {
            SettingFragment.dialog.dismiss();
            SettingFragment.dialog = null;
        }
        int index = intent.getIntExtra(TAB_INDICATOR_INDEX, 0);
        switch (index) {
            case 0:
                setCurrentPage(index);
                break;
            case 1:
                setCurrentPage(index);
                break;
            case 2:
                changeTopIndicator(TAG_NOTICE);
                setCurrentPage(index);
                break;
            case 3:
                setCurrentPage(index);
                break;
            default:
                setCurrentPage(0);
        }
        LogUtil.end("");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.begin("[性能监控] ==>  MainFragmentActivity onResume ");
        if (isFinishing()) {
            LogUtil.d("MainFragmentActivity: super.onResume() isFinishing()==true");
        } else {
            startActivityIfNotShow();
            UpLoadRecordFile();
            CommonUtil.hideSoftInputFromWindow(this);
            isSurePop=false;
            // 未读消息
            updateNoticesInfo();
            NotificationUtil.cancelNotifacation();
			// 存储卡空间 不足
			if (!AndroidUtil.availableExStorageMemory()) {
				// 发通知
				NotificationUtil.sendNoSpaceNotifacation();
			} else {
				// 取消通知
        		NotificationUtil.cancelNotifacationById(String.valueOf(NotificationUtil.NOTIFY_NOSPACE_ID));
			}
            new Thread(new Runnable() {
				public void run() {
					LogUtil.removeEventToUmeng();
				}
			}).start();
            if (!isQuitApp) {
                LogUtil.d("onResume，尝试弹出新版本对话框");
             
            } else {
                isQuitApp = false;
                // 停止BizService服务
                Intent intent = new Intent(this, BizServices.class);
                stopService(intent);
                LogUtil.d("stopService:BizServices");
                finish();
            }
            LogUtil.end("[性能监控] ==>  MainFragmentActivity onResume end ");
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.begin("");
        isSurePop=true;
        if (isFinishing()) {
            if (null != reciver) {
                unregisterReceiver(reciver);
                reciver = null;
            }
        }
        LogUtil.end("");
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.begin("");
        isSurePop=true;
        LogUtil.end("");
    }

    @Override
    protected void onDestroy() {
        LogUtil.begin("");
        super.onDestroy();
        if (null != reciver) {
            unregisterReceiver(reciver);
            reciver = null;
        }
        if(null != msgObserver){
            getContentResolver().unregisterContentObserver(msgObserver);
            msgObserver = null;
        }
        if (handlerLoginAfter == loginedHandler) {
            setHandlerLoginAfter(null);
        }
        MainFragmentActivity.isPopAroundDialog=false;
        isQuitApp = false;
        NetWorkUtil.isMyOpenWiFi=false;
        NotificationUtil.cancelNotifacation();
        //取消存储卡空间不足通知
		NotificationUtil.cancelNotifacationById(String.valueOf(NotificationUtil.NOTIFY_NOSPACE_ID));
        LogUtil.end("");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	LogUtil.begin("");
    	if(outState!=null)outState.putString("CURRENTTAG", currentTag);
        super.onSaveInstanceState(outState);
        LogUtil.end("");
    }

    /**
     * <p>
     * Title: updateNoticesInfo
     * </p>
     * <p>
     * Description: 更新通知标识
     * </p>
     */
    private void updateNoticesInfo() {
        
        int count = noticeDao.getNewNoticeCount();
        if (count == 0) {
            newNoticeNum.setVisibility(View.INVISIBLE);
        } else {
            if (count > 99) {
                newNoticeNum.setBackgroundResource(R.drawable.galnefen_new_msg_flag);
                newNoticeNum.setText(R.string.main_bottom_count_99);
            } else {
                newNoticeNum.setBackgroundResource(R.drawable.chat_unread_count);
                newNoticeNum.setText(String.valueOf(count));
            }
            newNoticeNum.setVisibility(View.VISIBLE);
        }
    }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			sendBroadcast(new Intent("ACTION_CLOSE_I_KNOW"));
			if(0 == lastPressBackKeyTime){
				  lastPressBackKeyTime = System.currentTimeMillis();
				  CommonUtil.showToast(getString(R.string.back_btn_twice));
				  LogUtil.d("Toast:再按一次退出可视");
		        }else {
		      
		        	long current = System.currentTimeMillis();
		            long Interval = current - lastPressBackKeyTime;
		            if (Interval > IntervalTime) {
		            	lastPressBackKeyTime = System.currentTimeMillis();
		            	CommonUtil.showToast(getString(R.string.back_btn_twice));
				        LogUtil.d("Toast:再按一次退出可视");
		            }else{
		            	lastPressBackKeyTime = 0;
		            	doExit();
		            	if(NetWorkUtil.isNetworkConnected(getBaseContext()))
					    {
		            		LogUtil.d("onDestory 网络可用，restartCallManangerServerByAlert");
		            		CommonUtil.restartCallManangerServerByAlert(getBaseContext());
		                }else
					    {
		                	LogUtil.d("onDestory 网络不可用,cancalAlert");
		                	CommonUtil.cancalAlert(getBaseContext());
		                } 
		            	
		            }
		        }
	
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
    
	private void doExit(){
		String isPhoneCalling = NetPhoneApplication.getPreference().getKeyValue(DaoPreference.PrefType.PHONE_CALL_RUNNING, "false");
        // 判断是否在通话中，不能退出
        if ("true".equals(isPhoneCalling)) {
        	CommonUtil.showToast(getString(R.string.on_calling_handup_first));
        	LogUtil.d("Toast:正在通话中，请先挂断本次通话");
        }else{
			if (null != dao) {
				
				int count = dao.queryOnlineConunt();
				if (count > 0) {
					dao.batchUpdateOnlineStatus();
				}
			}
			
			// 发广播杀死bizService
			Intent intentA = new Intent("action_kill_bizservice");
			sendBroadcast(intentA);
			
			LogUtil.d("sendBroadcast:BizConstant.ACTION_KILL_BIZSERVICE");
			NotificationUtil.cancelNotifacation();
			NotificationUtil.cancelNotifacationById(String.valueOf(NotificationUtil.NOTIFY_NOSPACE_ID));
			NetPhoneApplication.getPreference().setKeyValue(
					DaoPreference.PrefType.NOT_WIFI_DATACONSUME_ALERT, "true");
			NetPhoneApplication.getPreference().setKeyValue(
					DaoPreference.PrefType.NOT_WIFI_DATACONSUME_ALERT_4_NOTICE, "true");
			NetPhoneApplication.getPreference().setKeyValue(DaoPreference.PrefType.HAS_SHOW_NEW_VERSION_DIALOG, "false");
			currentTag = "";
			finish();

         }
	}

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.meeting_layout:
                LogUtil.d("点击会议主菜单");
                if (!currentTag.equals(TAG_TRAINING)) {
                    MobclickAgent.onEvent(getBaseContext(), "00046");
                    setCurrentPage(0);
                }
                break;

            case R.id.contact_layout:
                if (!currentTag.equals(TAG_SEARCHDOCTOR)) {
				    MobclickAgent.onEvent(getBaseContext(), "00038");
                    setCurrentPage(1);
                }
                break;
            case R.id.notice_layout:
                if (!currentTag.equals(TAG_NOTICE)) {
                    MobclickAgent.onEvent(getBaseContext(), "00039");
                    setCurrentPage(2);
                    //更新 SIP服务
                    Intent intent = new Intent("UPDATESIP");
                  	NetPhoneApplication.getContext().sendBroadcast(intent);
                }
                break;
            case R.id.setting_layout:
                if (!currentTag.equals(TAG_SETTING)) {
                    MobclickAgent.onEvent(getBaseContext(), UmengEventConstant.EVENT_MAIN_ME);
                    setCurrentPage(3);
                }
                break;
        }


    }

    // 获取index相应的fragmentTag
    private String getTagByIndex(int index) {
        String tag = "";
        if (index == 0) {
            tag = TAG_TRAINING;
        } else if (index == 1) {
            tag = TAG_SEARCHDOCTOR;
        } else if (index == 2) {
            tag = TAG_NOTICE;
        } else if (index == 3) {
            tag = TAG_SETTING;
        } else {
            tag = TAG_TRAINING;
        }
        return tag;
    }

    /**
     * <p>
     * Title: getIndexByTag
     * </p>
     * <p>
     * Description: 根据tag获取到PO的Index索引
     * </p>
     * 
     * @param tag
     * @return
     */
    public static int getIndexByTag(String tag) {
        int index = 0;
        if (tag.equals(TAG_NOTICE)) {
            index = 2;
        } else if (tag.equals(TAG_SETTING)) {
            index = 3;
        } else if (tag.equals(TAG_TRAINING)) {

        } else if (tag.equals(TAG_SEARCHDOCTOR)) {
            index = 1;
        }
        return index;
    }
    
    private void changeTopIndicator(String tag) {
        searchDocFrame.setSelected(false);
        noticeFrame.setSelected(false);
        trainingFrame.setSelected(false);
        settingFrame.setSelected(false);
        searchDocFrameTxt.setSelected(false);
        noticeFrameTxt.setSelected(false);
        trainingFrameTxt.setSelected(false);
        settingFrameTxt.setSelected(false);
        if (TAG_SEARCHDOCTOR.equals(tag)) {
            searchDocFrame.setSelected(true);
            searchDocFrameTxt.setSelected(true);
            currentTag = TAG_SEARCHDOCTOR;
        } else if (TAG_NOTICE.equals(tag)) {
            noticeFrame.setSelected(true);
            noticeFrameTxt.setSelected(true);
            currentTag = TAG_NOTICE;
        } else if (TAG_TRAINING.equals(tag)) {
            trainingFrame.setSelected(true);
            trainingFrameTxt.setSelected(true);
            currentTag = TAG_TRAINING;
        } else if (TAG_SETTING.equals(tag)) {
            settingFrame.setSelected(true);
            settingFrameTxt.setSelected(true);
            currentTag = TAG_SETTING;
        }
    }
    public String getCurrentTag() {
        return currentTag;
    }
    
  
    /**
     * 获取当前PO是否为className
     * 
     * @param className
     * @return
     */
    public static boolean isCurrentFragment(String className) {
        Log.v("MainFragment", "currentTag="+currentTag);
        Log.v("MainFragment", "className="+className);
        if (!TextUtils.isEmpty(currentTag) && currentTag.equalsIgnoreCase(className)) {
            return true;
        }
        return false;
    }

    public static Handler getHandlerLoginAfter() {
        return handlerLoginAfter;
    }

    public static void setHandlerLoginAfter(Handler handlerLoginAfter) {
        MainFragmentActivity.handlerLoginAfter = handlerLoginAfter;
    }

    public void processLogined() {
        // 同步聊天信息
        Intent intentB = new Intent(BizConstant.DOWNLOAD_MSG_ACTION);
        MainFragmentActivity.this.sendBroadcast(intentB);
        
		LogUtil.d("[性能监控] ==> 启动SIP服务 start ");
		if (android.os.Build.CPU_ABI.equalsIgnoreCase("armeabi-v7a")){
			// 初始化sip电话,2秒后登录
			new Thread(new Runnable() {
				public void run() {
					AppP2PAgentManager.init();
					myHandler
							.sendEmptyMessageDelayed(
									2,
									2000);
				};
			}).start();
			LogUtil.d("AppP2PAgentManager.init");
		} else {
			CommonUtil.showToast(getString(R.string.cpu_version_too_low));
			LogUtil.d("Toast:CPU ABI版本过低,启动电话服务失败");
		}
		LogUtil.d("[性能监控] ==> 启动SIP服务 end ");
        
        // 启动bizService
        LogUtil.d("[性能监控] ==> 业务进程 start ");
        UseBizserviceHelper.startBizService(getApplicationContext());
        LogUtil.d("[性能监控] ==> 业务进程 end ");
        
        LogUtil.d("[性能监控] ==>  查询用户订购活动接口 start");
        if (!UseBizserviceHelper.isStartRecommendWindow(getApplicationContext())) {
            UseBizserviceHelper.firstFindFriendAttachUi(getApplicationContext());
        } else { // 初始化同步服务
            UseBizserviceHelper.startSyncService(getApplicationContext());
        }

        searchDocFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intentOneKeyVisit = new Intent(BizConstant.ONEKEYVISIT_INIT_ACTION);
                MainFragmentActivity.this.sendBroadcast(intentOneKeyVisit);
                LogUtil.d("sendBroadcast:BizConstant.ONEKEYVISIT_INIT_ACTION");
                //激活健康管家订购关系
                Intent intentHouseKeeping = new Intent(BizConstant.HOUSE_KEEPING_ACTION);
                intentHouseKeeping.putExtra("actionType", 1);
                MainFragmentActivity.this.sendBroadcast(intentHouseKeeping);
                LogUtil.d("sendBroadcast:BizConstant.HOUSE_KEEPING_SYNC_ACTION");
            }
        }, 2000);
    }

    @Override
    public boolean onLongClick(View v) {
    	int id = v.getId();
    	return false;
    }
    
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        ArrayList<Fragment> list;

        public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> list) {
            super(fm);
            this.list = list;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // 不销毁页面
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            Log.d("mainfragment", "onPageScrolled arg0: " + arg0 + " arg1: " + arg1 + " arg2: " + arg2);
            if (arg0 == 1 && fragmentList != null) {
                Fragment f = fragmentList.get(1);
            }
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
            Log.d("mainfragment", "onPageScrollStateChanged arg0: " + arg0);
        }

        @Override
        public void onPageSelected(int index) {
			if(index==TAB_INDEX_MESSAGE && !isLogined()){//点到消息界面,若未登录，则自动跳到到登录界面
			    Intent iLogin = new Intent(MainFragmentActivity.this, LoginActivity.class);
                iLogin.putExtra(TAB_INDICATOR_INDEX, TAB_INDEX_MESSAGE);
                startActivity(iLogin);
			}else{
	            for (IMainFragmentListener l : mListernerList) {
	                l.onPageSelected(index);
	            }
	            if (index == 0) {
	                changeTopIndicator(TAG_TRAINING);
	    
	            } else if (index == 1) {
	                changeTopIndicator(TAG_SEARCHDOCTOR);
	            } else if (index == 2) {
	                changeTopIndicator(TAG_NOTICE);
	            } else if (index == 3) {
	                changeTopIndicator(TAG_SETTING);
	            }
			}
        }
    }

    
    private void startActivityIfNotShow() {
    }
    
    /**
     * <p>
     * Title: registerListener
     * </p>
     * <p>
     * Description: 注册MainFragment侦听器
     * </p>
     * 
     * @param listener
     */
    public void registerListener(IMainFragmentListener listener) {
        this.mListernerList.add(listener);
    }

    /**
     * <p>
     * Title: unregisterListener
     * </p>
     * <p>
     * Description: 去注册MainFragment侦听器
     * </p>
     * 
     * @param listener
     */
    public void unregisterListener(IMainFragmentListener listener) {
        this.mListernerList.remove(listener);
    }

    /**
     * 通知变化的观察者
     */
    private class MessageObserver extends ContentObserver {

        public MessageObserver() {
            super(new Handler());

        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            updateNoticesInfo();
        }
    }

}
