/*
 * Settings screen that shows two on/off preferences as switches, opens the voice-test and password
 * screens, logs the user off after a confirmation, and clears the shared cache. Switch state is
 * read from DaoPreference once while the view is built, and each toggle writes it back as "1" or
 * "0". Cache work runs through the WipeCacheManger singleton. The activity registers as its
 * listener in onCreate and removes itself in onDestroy, and the listener callbacks post messages
 * to mHandler, which updates the size label, the wait dialog and the toasts. Touch feedback on
 * three rows swaps the row background and hides the divider lines next to it.
 */
package com.valmezo.netphone.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.shouyiwang.view.CommonDialog;
import com.valmezo.shouyiwang.view.CommonWaitDialog;
import com.valmezo.shouyiwang.view.SwitchButton;
import com.valmezo.shouyiwang.view.TitleBar;
import com.valmezo.shouyiwang.constant.CommonConstant;
import com.valmezo.netphone.preference.DaoPreference;
import com.valmezo.netphone.ui.activity.recorder.AudioDetectActivity;
import com.valmezo.shouyiwang.utils.AndroidUtil;
import com.valmezo.shouyiwang.utils.CommonUtil;
import com.valmezo.shouyiwang.utils.LogUtil;
import com.valmezo.shouyiwang.utils.WipeCacheManger;
import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.activity.MainFragmentActivity;
import com.valmezo.shouyiwang.base.BaseActivity;
import com.valmezo.sip.constant.CallManageConstant;

public class SettingSetActivity extends BaseActivity implements View.OnClickListener, SwitchButton.OnCheckedChangeListener,WipeCacheManger.CacheListener,View.OnTouchListener {

    private TitleBar titleBar=null;
    private SwitchButton rejectStrangeInfosSw;
    private SwitchButton friendRecommendSw;
    private TextView logoff;
    private TextView update_psdLayout;
    private TextView voiceTestLayout;
    private RelativeLayout wipeCache;
    private TextView showCache;
    private View lineview1;
    private View lineview2;
    /**
     * Stored string for the stranger-messages setting. Only "1" turns the switch on, and any other
     * stored value leaves it off.
     */
    private String currentStatues="1";//当前状态：1为已开启，0为已关闭
    private DaoPreference daoPre=null;
    /**
     * Values stored under PRIVATE_SETTING_NEW, and public so other classes can compare against
     * them.
     */
    public static final String RECIVE_STRANGER_PHONE_ON ="1";
    public static final String RECIVE_STRANGER_PHONE_OFF ="0";
    /**
     * WIPE_BEGIN, WIPE_END and CACULATE_SIZE are the message codes mHandler switches on.
     * CALCULATE_SIZE_VALUE is the Bundle key that carries the formatted size text.
     */
    private static final int WIPE_BEGIN=1001;
    private static final int WIPE_END=1002;
    private static final String CALCULATE_SIZE_VALUE="calculate.size.value";
    private static final int CACULATE_SIZE=1000;
    /**
     * Created at most once per wipe: startWaitDilog builds it only while it is null, and
     * closeWaitDilog sets it back to null.
     */
    CommonWaitDialog waitDialog=null;
    /**
     * Passed to FormatFileSize as its fallback text and also compared against the label in
     * runWipeCache. The empty-cache check therefore depends on the label holding exactly this
     * string.
     */
    private static final String ZERO="0 K";
    private static final String FRIEND_RECOMMEND_ON="1";
    private static final String FRIEND_RECOMMEND_OFF="0";
    /**
     * Static, so the open confirmation dialog is reachable outside this instance. Every button
     * path, the cancel listener and onDestroy set it back to null.
     */
    public static CommonDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_set_layout);
        daoPre= NetPhoneApplication.getPreference();
        // initView reads daoPre while building the switches, so the preference lookup above must
        // come first.
        initView();
        // Paired with removeCacheListener in onDestroy; without that call the singleton would keep
        // calling into a destroyed activity.
        WipeCacheManger.getInstance().addCacheListener(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume, so the label is current again after returning from another
        // screen such as the voice test.
        showCache.setText(WipeCacheManger.FormatFileSize(WipeCacheManger.getInstance().getCacheSize(), ZERO));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Finishing on the home button still falls through to super, so the base class
                // sees the item too.
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    private void initView(){
        initTitlebar();
        initClick();
        initSwitchButton();
    }
    private void initTitlebar(){
        titleBar=getTitleBar();
        titleBar.enableBack();
        titleBar.setTitle(getResources().getString(R.string.setting_set_str));
    }
    private void initClick(){
        logoff=(TextView)findViewById(R.id.setting_login_off);
        update_psdLayout =(TextView)findViewById(R.id.lt_update_password);
        voiceTestLayout =(TextView)findViewById(R.id.lt_voice_test);
        wipeCache=(RelativeLayout)findViewById(R.id.lt_wipe_cache);
        showCache=(TextView)findViewById(R.id.cache_size);
        lineview1 = findViewById(R.id.view_line_1);
        lineview2 =findViewById(R.id.view_line_2);
        logoff.setOnClickListener(this);
        update_psdLayout.setOnClickListener(this);
        voiceTestLayout.setOnClickListener(this);
        wipeCache.setOnClickListener(this);
        // Only the three list rows get touch feedback. The logoff text has a click listener only,
        // so it gets no pressed highlight.
        update_psdLayout.setOnTouchListener(this);
        voiceTestLayout.setOnTouchListener(this);
        wipeCache.setOnTouchListener(this);
    }
    private void initSwitchButton(){
        //1. 陌生人消息和来电
        rejectStrangeInfosSw = (SwitchButton) findViewById(R.id.sw_reject_strange_msg);
        rejectStrangeInfosSw.setOnBackgroundResource(R.drawable.switch_on);
        rejectStrangeInfosSw.setOffBackgroundResource(R.drawable.switch_off);
        rejectStrangeInfosSw.setOnCheckedChangeListener(this);
        //2. 接收推荐好友
        friendRecommendSw = (SwitchButton)findViewById(R.id.sw_receive_friend_recommend);
        friendRecommendSw.setOnBackgroundResource(R.drawable.switch_on);
        friendRecommendSw.setOffBackgroundResource(R.drawable.switch_off);
        friendRecommendSw.setOnCheckedChangeListener(this);

        // Defaults to "1" when nothing is stored, so a fresh install shows the switch on.
        currentStatues=daoPre.getKeyValue(DaoPreference.PrefType.PRIVATE_SETTING_NEW,"1");
        logD("接收陌生人所有消息和来电:"+currentStatues);
        if(RECIVE_STRANGER_PHONE_ON.equals(currentStatues)) {
            rejectStrangeInfosSw.setChecked(true);
        }else{
            rejectStrangeInfosSw.setChecked(false);
        }
        String friendRecommend = NetPhoneApplication.getPreference().getKeyValue(DaoPreference.PrefType.FRIEND_RECOMMEND, "1");
        logD("向我推荐好友:"+friendRecommend);
        // Only an explicit "0" turns this switch off, and an unset or any other value shows it on.
        // The stranger switch is the reverse: only "1" turns it on.
        if(friendRecommend.equals(FRIEND_RECOMMEND_OFF)){
            friendRecommendSw.setChecked(false);
        }else{
            friendRecommendSw.setChecked(true);
        }
    }

    @Override
    public void onCheckedChanged(SwitchButton cb, boolean isChecked) {
        int id=cb.getId();
        switch (id){
            case R.id.sw_reject_strange_msg:
                // Each toggle is written at once, with no save step. Checked maps to "1" and
                // unchecked to "0".
                daoPre.setKeyValue(DaoPreference.PrefType.PRIVATE_SETTING_NEW,isChecked ? RECIVE_STRANGER_PHONE_ON:RECIVE_STRANGER_PHONE_OFF);
                break;
            case R.id.sw_receive_friend_recommend:
                daoPre.setKeyValue(DaoPreference.PrefType.FRIEND_RECOMMEND,isChecked?FRIEND_RECOMMEND_ON:FRIEND_RECOMMEND_OFF);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent=null;
        switch (v.getId()){
            case R.id.lt_voice_test:            //点击 声音检测 一栏
                logD("点击 声音检测 选项");
                intent=new Intent(this,AudioDetectActivity.class);
                intent.putExtra(CommonConstant.ToAudioDetectKEY,"SettingFragment");
                startActivity(intent);
                break;
            case R.id.lt_update_password:
                LogUtil.d("SettingFragment 修改密码");
                intent=new Intent(this,PasswordUpdateActivity.class);
                startActivity(intent);
                break;
            case R.id.lt_wipe_cache:
                runWipeCache();
                break;
            case R.id.setting_login_off:
                logOffDialog();
                break;
        }
    }
    private void logOffDialog() {
        dialog = new CommonDialog(this,this.getLocalClassName(),301);
        dialog.setMessage(R.string.is_change_login_number);
        dialog.setPositiveButton(new CommonDialog.BtnClickedListener() {
            @Override
            public void onBtnClicked() {
                // The static reference is cleared before acting, so the dialog is forgotten
                // whichever branch runs.
                dialog = null;
                // The running-call flag is stored as text. Only the exact string "true" blocks the
                // logoff, and an unset value reads as "false" and lets it proceed.
                String isPhoneCallRunning= daoPre.getKeyValue(DaoPreference.PrefType.PHONE_CALL_RUNNING, "false");
                if("true".equals(isPhoneCallRunning)) {
                    CommonUtil.showToast(AndroidUtil.getString(R.string.login_off_tips));
                } else {
                    //发送正在退出应用的广播
                    Intent broadcast_exit = new Intent(CallManageConstant.ACTION_EXIT_APP_ING);
                    // The exit broadcast is sent first, then the application-level logoff runs,
                    // then the main screen is started.
                    sendBroadcast(broadcast_exit);
                    NetPhoneApplication.logOff();
                    logD("SettingFragment 退出登陆");
                    Intent login_intent = new Intent();
                    login_intent.setClass(getBaseContext(),MainFragmentActivity.class);
                    // With FLAG_ACTIVITY_CLEAR_TOP, an existing MainFragmentActivity in the task
                    // is brought forward and the activities above it, including this one, are
                    // finished.
                    login_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    login_intent.putExtra(MainFragmentActivity.FLAG_SKIP_LOGOACTIVITY,true);
                    startActivity(login_intent);
                }
            }
        }, R.string.me_set_exit);
        dialog.setCancleButton(new CommonDialog.BtnClickedListener() {
            @Override
            public void onBtnClicked() {
                dialog=null;
            }
        }, R.string.is_change_login_number_no);
        // Back or an outside touch cancels without a button. The parameter shadows the static
        // field, so the field is named through the class.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                SettingSetActivity.dialog = null;
            }
        });
        dialog.showDialog();
    }
    /**
     * 运行清除缓存
     */
    private void runWipeCache() {
        LogUtil.d("点击“清除缓存”一栏");
        // Compares the displayed text, not a measured size. It relies on onResume,
        // onCalculateArrived or WIPE_END having set the label.
        if(showCache.getText().toString().equals(ZERO)){
            showToast("缓存空间已为空");
        }else{
            wipeCacheDialog();
        }
    }
    
    private void wipeCacheDialog() {
        LogUtil.d("显示清除缓存对话框");
        dialog = new CommonDialog(this,this.getLocalClassName() ,301);
        dialog.setTitle(R.string.commomdialog_title);
        dialog.setMessage("清除后，图片、视频等消息查看时需要重新下载。确定清除？");
        dialog.setPositiveButton(new CommonDialog.BtnClickedListener() {
            @Override
            public void onBtnClicked() {
                dialog = null;
                // Nothing is returned here. Progress comes back only through the onWipeBegin and
                // onWipeEnd callbacks this activity registered for.
                WipeCacheManger.getInstance().wipeCache(getApplicationContext());
            }
        }, "确定");
        dialog.setCancleButton(new CommonDialog.BtnClickedListener() {
            @Override
            public void onBtnClicked() {
                dialog=null;
            }
        }, "取消");
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                SettingSetActivity.dialog = null;
            }
        });
        dialog.showDialog();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        WipeCacheManger.getInstance().removeCacheListener(this);
        // Drops pending messages such as the delayed WIPE_END, so the handler cannot touch views
        // of a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
        // Clears the static reference so it does not keep this activity's dialog after the screen
        // is gone.
        dialog = null;
    }
    private void showToast(String text) {
        Toast.makeText(this,text,Toast.LENGTH_SHORT).show();
        LogUtil.d(text);
    }
    private void startWaitDilog(String alertMsg){
        LogUtil.d("");
        // If a wait dialog already exists, nothing happens and alertMsg is ignored.
        if(waitDialog == null ){
            waitDialog = new CommonWaitDialog(this,alertMsg);
        }
    }
    private void closeWaitDilog(){
        LogUtil.d("");
        if(waitDialog != null){
            waitDialog.clearAnimation();
            waitDialog = null;
        }
    }
    @Override
    public void onCalculateArrived(long size) {
        String sizeString = WipeCacheManger.FormatFileSize(size, ZERO);
        LogUtil.d(sizeString);
        // Posting through mHandler moves the label update onto the handler's thread, so this
        // callback may arrive from any thread.
        Message msg = new Message();
        msg.what = CACULATE_SIZE;
        Bundle data = new Bundle();
        data.putString(CALCULATE_SIZE_VALUE , sizeString);
        msg.setData(data);
        mHandler.sendMessage(msg);
    }
    
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so each
     * message runs there.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch(msg.what){
                case WIPE_BEGIN:
                    startWaitDilog("正在清除缓存...");
                    break;
                case WIPE_END:
                    closeWaitDilog();
                    showToast("成功清除缓存");
                    // Sets the label straight to ZERO instead of waiting for a new measurement. A
                    // later tap on the row then reports an empty cache.
                    showCache.setText(ZERO);
                    WipeCacheManger.getInstance().getCacheSize();
                    break;
                case CACULATE_SIZE:
                    showCache.setText(msg.getData().getString(CALCULATE_SIZE_VALUE));
                    break;
            }
        };
    };

    @Override
    public void onWipeBegin() {
        LogUtil.d("");
        mHandler.sendEmptyMessage(WIPE_BEGIN);
    }

    @Override
    public void onWipeEnd() {
        LogUtil.d("");
        // WIPE_END is held back 3000 ms, so the wait dialog stays up at least that long after the
        // wipe ends; onDestroy drops the message if the screen closes first.
        mHandler.sendEmptyMessageDelayed(WIPE_END, 3000);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            // On press, the row turns to the active colour. Voice test hides the first divider,
            // password hides both, and wipe cache hides the second.
            v.setBackgroundResource(R.color.list_active_bg);
            switch(v.getId()){
                case R.id.lt_voice_test:
                    lineview1.setVisibility(View.INVISIBLE);
                    break;
                case R.id.lt_update_password:
                    lineview1.setVisibility(View.INVISIBLE);
                    lineview2.setVisibility(View.INVISIBLE);
                    break;
                case R.id.lt_wipe_cache:
                    lineview2.setVisibility(View.INVISIBLE);
                    break;
                default:break;
            }
        }else if(event.getAction() == MotionEvent.ACTION_MOVE){

        }else{
            // Any action other than DOWN or MOVE, such as UP or CANCEL, restores white and shows
            // both dividers; MOVE keeps the pressed look.
            v.setBackgroundResource(R.color.color_white);
            lineview1.setVisibility(View.VISIBLE);
            lineview2.setVisibility(View.VISIBLE);
        }
        // Returning false leaves the event unconsumed, so the click listeners on the same rows
        // still get onClick.
        return false;
    }
}
