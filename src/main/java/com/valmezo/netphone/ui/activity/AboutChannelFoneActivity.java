/*
 * About screen that shows the installed version name, checks for updates through the Umeng update
 * agent, and offers a hidden database export. The update listener records a found update in
 * isUpdateVersion and shows the "new" label. A later tap on the check-update row reads that
 * label's visibility to choose between a forced install and a fresh check. Rapid taps on the logo
 * or the info text share one static tap counter. Past the threshold, they copy a database file to
 * the SD card on a worker thread, which reports back through myHandler.
 */
package com.valmezo.netphone.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.shouyiwang.view.TitleBar;
import com.valmezo.shouyiwang.constant.UmengEventConstant;
import com.valmezo.netphone.preference.DaoPreference;
import com.valmezo.shouyiwang.utils.AndroidUtil;
import com.valmezo.shouyiwang.utils.CommonUtil;
import com.valmezo.netphone.utils.Data2SDCard;
import com.valmezo.shouyiwang.utils.LogUtil;
import com.valmezo.shouyiwang.utils.NetWorkUtil;
import com.valmezo.shouyiwang.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * 关于界面
 */
public class AboutChannelFoneActivity extends BaseActivity {

    /**
     * 版本号
     */
    private TextView versionTxtView = null;

    private String localVersion = "";

    private TitleBar titleBar = null;

    private boolean isUpdateVersion = false;

    private TextView newIconIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logBegin();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_app_layout);
        initView();
        logEnd();
    }

    @Override
    protected void onResume() {
        logBegin();
        super.onResume();
        // Read in onResume rather than onCreate so the label reflects the installed package each
        // time the screen returns to the foreground.
        localVersion = CommonUtil.getPackageInfo().versionName;
        versionTxtView.setText("V" + localVersion);
        logEnd();
    }

    private void initTitleBar() {
        titleBar = getTitleBar();
        titleBar.enableBack();
        titleBar.setTitle(AndroidUtil.getString(R.string.setting_about_str));
    }

    private void initView() {
        initTitleBar();
        newIconIv = (TextView) findViewById(R.id.icon_new);
        versionTxtView = (TextView) findViewById(R.id.app_version);
        
        LinearLayout ll_checkVersion = (LinearLayout) findViewById(R.id.ll_checkupdate);
        ll_checkVersion.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickUpdateVersion();
			}
		});
        
        ImageView logoView = (ImageView)findViewById(R.id.logoview);
        logoView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// lastClickTime and times are static and shared with the info-text listener, so
				// taps on both views count toward the same run. Taps at 0, 400 and 800 ms give
				// times 0 (when the prior tap was over a second earlier), 1 and 2. The third tap
				// exceeds 1 and triggers the copy, and each further quick tap triggers it again.
				long time = System.currentTimeMillis();
				long timeD = time-lastClickTime;
				
				LogUtil.d("timeD="+timeD);
				// A gap of exactly 0 ms, or of 1000 ms or more, resets the count, so each gap in a
				// run must stay strictly inside one second.
				if(0<timeD && timeD<1000){
					times++;
				}else{
					times = 0;
				}
				lastClickTime = time;
				if(times>1){
					Log.e("logoview", "拷贝数据");
					copyUserDB();
				}
			}
		});
        
        
        TextView appInfoTxt = (TextView) findViewById(R.id.app_info);
        appInfoTxt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Same counting as the logo listener, but a run here copies the settings database
				// instead of the user database.
				long time = System.currentTimeMillis();
				long timeD = time-lastClickTime;
				
				LogUtil.d("timeD="+timeD);
				if(0<timeD && timeD<1000){
					times++;
				}else{
					times = 0;
				}
				lastClickTime = time;
				if(times>1){
					copySettingDB();
				}
			}
		});
        
        checkVersion();
    }
    
    //上次点击的时间，用于判断两次点击的间隔是否小于1000毫秒
    private static long lastClickTime = 0;
    //短时间内连续点击的次数
    private static int times = 0;

    /**
     * 检测版本
     */
    private void checkVersion() {
        // 设置为手动检查版本更新
        UmengUpdateAgent.setUpdateAutoPopup(false);
        // Auto-popup is turned off above, so the result arrives only through the listener set
        // next. That listener updates isUpdateVersion and the label instead of the agent showing
        // its own dialog.
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                switch (updateStatus) {
                case 0: // has update
                    Log.d("AboutChannelFoneActivity-->UmengUpdateListener", "发现更新");
                    // isUpdateVersion is only ever set to true in this class, so after one found
                    // update the label stays visible for this activity's life even if a later
                    // check reports none.
                    isUpdateVersion = true;
                    break;
                case 1: // has no update
                    Log.d("AboutChannelFoneActivity-->UmengUpdateListener", "暂无更新");
                    CommonUtil.showToast("暂无更新");
                    break;
                case 2: // none wifi
                    Log.d("AboutChannelFoneActivity-->UmengUpdateListener", "没有wifi");
                    break;
                case 3: // time out
                    Log.d("AboutChannelFoneActivity-->UmengUpdateListener", "检查超时");
                    CommonUtil.showToast("检查超时");
                    break;
                }
                if (newIconIv != null) {
                    if (isUpdateVersion) {
                        newIconIv.setVisibility(View.VISIBLE);
                    } else {
                        newIconIv.setVisibility(View.INVISIBLE);
                    }
                }
            }

        });
        UmengUpdateAgent.update(this);
    }

    /**
     * 更新
     */
    private void updateInstall() {
        UmengUpdateAgent.setDefault();
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.forceUpdate(this);
    }

    /**
     * 点击检查更新，如果有新版本，则进入下载页面
     */
    private void onClickUpdateVersion() {
        // isFastDoubleClick is checked before anything else runs, so a double tap logs one
        // analytics event and starts at most one install or check.
        if (!CommonUtil.isFastDoubleClick()) {
            MobclickAgent.onEvent(this, UmengEventConstant.EVENT_SETTING_CHECKUPDATE);
            // 无网络连接
            if (!NetWorkUtil.isNetworkConnected(this)) {
                CommonUtil.showToast(R.string.no_network_connect, this);
            } else {
                // The label's visibility stands in for the update result. VISIBLE means an earlier
                // check found an update, so the install flow starts; otherwise the check runs
                // again.
                if (newIconIv != null && newIconIv.getVisibility() == View.VISIBLE) {
                    // 有新版本
                    updateInstall();
                } else {
                    // 重新检测
                    checkVersion();
                }
            }
        }
    }
    
    /**
     * The worker threads post results here so the UI is touched from the handler's thread rather
     * than from the copy thread. The user-database success only logs the path, while the settings
     * success also shows a toast.
     */
    private Handler myHandler = new Handler(){
    	public void handleMessage(Message msg) {
			super.handleMessage(msg);
			DaoPreference dao = null;
			String loginUserId = null;
			switch (msg.what) {
				case COPY_ROM2SD_SUCCESS_USER:
					dao = NetPhoneApplication.getPreference();
					loginUserId = dao.getKeyValue(DaoPreference.PrefType.LOGIN_NUBENUMBER, "");
					logD("提示:数据库copy成功。\nipNetphone/sqlite/netphone_"+loginUserId+".sqlite");
					break;
				case COPY_ROM2SD_SUCCESS_SETTING:
					CommonUtil.showToast("数据库copy成功。\nipNetphone/sqlite/"+"setting.sqlite");
					logD("提示:数据库copy成功。\nipNetphone/sqlite/"+"setting.sqlite");
					break;
				case COPY_ROM2SD_FAILURE:
					logD("提示:数据库copy失败");
					break;
				default:
					break;
			}
		}
    };
    /**
     * handleMessage switches on these three codes, so they must stay distinct.
     * COPY_ROM2SD_SUCCESS_USER is public static, while the other two are instance constants.
     */
    public static final int COPY_ROM2SD_SUCCESS_USER = 1;
    private final int COPY_ROM2SD_SUCCESS_SETTING = 2;
    private final int COPY_ROM2SD_FAILURE = 3;
    
    /**
     * 从data拷贝数据到sdcard上面
     */
    private void copyUserDB(){
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					DaoPreference	dao = NetPhoneApplication.getPreference();
					String loginUserId = dao.getKeyValue(DaoPreference.PrefType.LOGIN_NUBENUMBER, "");
					// The user database file name is derived from the logged-in number; with no
					// stored number, the empty string is passed to getDBPathName.
					String dbName2 = CommonUtil.getDBPathName(loginUserId);
					
					Data2SDCard.copyDataFromRom2SDCard(
							"data/data/com.valmezo.shouyiwang/files/",dbName2);
					// Any exception from the copy becomes COPY_ROM2SD_FAILURE, so the handler
					// receives exactly one message per copy attempt.
					if(myHandler!=null)
						myHandler.sendEmptyMessage(COPY_ROM2SD_SUCCESS_USER);
				} catch (Exception e) {
					if(myHandler!=null)
						myHandler.sendEmptyMessage(COPY_ROM2SD_FAILURE);
					LogUtil.e("Data2SDCard.copyDataFromRom2SDCard()", e);
				}
			}
			
		}).start();
    }
    
    private void copySettingDB(){
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// The settings copy uses a fixed file name under the databases folder, unlike
					// the user copy, which uses a per-user name under files.
					String dbName2 = "setting.sqlite";
					
					Data2SDCard.copyDataFromRom2SDCard(
							"data/data/com.valmezo.shouyiwang/databases/",dbName2);
					if(myHandler!=null)
						myHandler.sendEmptyMessage(COPY_ROM2SD_SUCCESS_SETTING);
				} catch (Exception e) {
					if(myHandler!=null)
						myHandler.sendEmptyMessage(COPY_ROM2SD_FAILURE);
					LogUtil.e("Data2SDCard.copyDataFromRom2SDCard()", e);
				}
			}
			
		}).start();
    }
}
