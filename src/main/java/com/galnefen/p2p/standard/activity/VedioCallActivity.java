/*
 * Runs the full-screen screen of an established video call. It lays out the local preview and
 * remote video SurfaceViews, shows a floating control bar that hides itself on a timer, and turns
 * vertical swipes into call volume with an on-screen percentage. onCreate registers a receiver for
 * package-prefixed broadcasts from the call layer (disconnect, CDR, remote camera state, first
 * I-frame, remote rotation, network quality, mute). onStart binds the surfaces and starts the
 * duration timer, and onResume finishes unless the client reports status 4. Call state is shared
 * through the static CallingData, the b_active_finish flag and messages posted to handler. onStop
 * and onDestroy hang up any call this side has not already ended; X1 monitor mode mutes the call,
 * forces landscape, collapses the local preview and shows only a mute switch.
 */
package com.galnefen.p2p.standard.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnefen.connectevent.api.CommonGalnefenConnSDKAPI_V2_2;
import com.galnefen.connectevent.api.ICommonGalnefenConn_V2_2;
import com.galnefen.connectevent.base.CallingData;
import com.galnefen.connectevent.base.CommonConstant;
import com.galnefen.connectevent.component.CommonDialog;
import com.galnefen.connectevent.utils.BaseVideoActivity;
import com.galnefen.connectevent.utils.CallAudioPlayer;
import com.galnefen.connectevent.utils.CommonUtil;
import com.galnefen.connectevent.utils.SpeakerUtil;
import com.galnefen.p2p.standard.test.utils.CommonWaitDialog;
import com.galnefen.p2p.standard.utils.LogUtil;
import com.galnefen.p2p.standard.utils.NotificationUtil;
import com.galnefen.p2p.standard.utils.OutCallUtil;
import com.galnefen.p2p.standard.utils.ResourceUtil;
import com.galnefen.p2p.standard.utils.SystemManger;
import com.galnefen.p2p.standard.view.mobile.QnSwitch;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拨打/接听视频电话界面
 */
public class VedioCallActivity extends BaseVideoActivity implements OnTouchListener {

    /** Finals --------------------------------- */

    public static final String T_TAG = "IPVideoConnected";

    /**
     * Divides the leftover swipe pixels within one volume step to give extra percent points; for
     * example, a 20 px remainder adds 20 / 4 = 5 points to the shown percentage.
     */
    private static final int VOLUME_Y_PERCENT = 4;//用户改变音量的控制系数

    /**
     * onCreate divides this by the maximum call volume to get stepPerVolume; with a maximum of 8,
     * each volume step takes 400 / 8 = 50 px of vertical travel.
     */
    private static final int MAX_VOLUME_Y = 400;//当音量最大的时候，需要向上滑动多少距离

    /**
     * Until the accumulated vertical travel reaches this many pixels, onTouch does not change the
     * volume or show the overlay, so small jitters during a tap are ignored.
     */
    private static final int MIN_Y_MOVING = 8;//上下滑动阀值

    /** Views ---------------------------------- */

    private RelativeLayout allView;

    // 按钮浮层
    private LinearLayout buttonGroup = null;

    /** Widgets -------------------------------- */

    // 黑色背景图
    private ImageView initbgImg = null;

    /**
     * Set by handleNetQosNotify to one of four signal icons; other quality codes leave the current
     * icon in place.
     */
    private ImageView netQosSignalImg = null;

    // 打开摄像头
    private ImageButton openCameraBtn = null;

    /**
     * Looked up again each time floatView re-inflates the button bar.
     */
    private ImageButton effectBtn = null;

    // 静音
    private ImageButton muteBtn = null;

    // 挂断
    private ImageButton closeBtn = null;

    // 静音开关
    private QnSwitch muteSw = null;

    // X1相机监控--关闭
    private ImageView X1CloseBtn = null;

    // 前后摄像头切换
    private ImageButton switchCameraBtn = null;

    // 计时器
    private TextView duration = null;

    /**
     * Set once this side has hung up or the call is known to have ended; onStop pushes the
     * ongoing-call notification only while it is false, and onDestroy hangs up only while it is
     * false.
     */
    private boolean b_active_finish = false;

    /**
     * Tracks whether the control bar is shown; a tap on the background calls floatView with the
     * opposite value.
     */
    private boolean isShowBtns = false;

    /** Variables ------------------------------*/

    // 音量组件--start
    private View volumnView = null;

    /**
     * Raised on ACTION_DOWN and reset to 0 by endVolumeTip; ACTION_MOVE adjusts volume only while
     * it is above 0, so moves without a preceding down are ignored.
     */
    private int movingVolumeStatus = 0;

    /**
     * System call volume read at touch-down; each move computes the new volume as this value plus
     * whole steps of accumulated travel.
     */
    private int currentVolume = 0;

    /**
     * Last volume written to the system, so a move only sets the volume and sends an event report
     * when the computed level differs.
     */
    private int movedVolume = 0;

    /**
     * Previous touch Y, updated on every move, so each move yields only the travel since the last
     * event.
     */
    private int down_y = 0;

    /**
     * Previous touch X, updated with down_y so horizontal and vertical travel of each move can be
     * compared.
     */
    private int down_x = 0;

    /**
     * Text view inside the volume overlay that shows the computed percentage.
     */
    private TextView volumePgTv = null;

    /**
     * Created in onCreate to pause music during the call; onDestroy releases its wake locks,
     * resumes music and clears it.
     */
    private SystemManger mSystemManager;

    /**
     * Read once in onCreate; upper bound for the swipe-computed volume and the divisor for the
     * percentage.
     */
    private int maxCallVolume = 0;

    /**
     * The default of 80 is replaced in onCreate by MAX_VOLUME_Y / maxCallVolume.
     */
    private int stepPerVolume = 80;//系数,纵向滑动一个单位的距离来调整用户的音量

    /**
     * Percent points left over within the current volume step, kept so endVolumeTip can carry the
     * partial travel into the next gesture.
     */
    private int lastVolumePoint = 0;

    /**
     * Pixels carried over from the last gesture (lastVolumePoint * VOLUME_Y_PERCENT) and added
     * once when the next swipe starts; volume keys reset it to 0 because they change the volume
     * directly.
     */
    private int lastVolumeY = 0;

    //滑动的累积量=lastDistance + lastVolumeY
    private int lastDistance = 0;

    /**
     * Also acts as a limit: travel is not accumulated when it is already at 0 and moving down or
     * at 100 or more and moving up.
     */
    private int volumePer = 0;//音量的百分比

    /**
     * Reset by endVolumeTip; when it flips to true the pre-threshold travel is discarded so the
     * volume starts from the touch-down level.
     */
    private boolean startMovingVol = false;//滑动是否已超过阀值，开始调整音量

    // 音量组件--end

    private int remoteVideoHeight = 0;
    /**
     * Only written by adjustSurfaceSizeByOrientation.
     */
    private int remoteVideoWidth = 0;
    /**
     * Starts at 1 and stays there until the delayed MSG_ADJUST_SELFVIEW run of
     * adjustSelfSurfaceSize records the real preview height; adjustLocalView reads it.
     */
    private int localVideoHeight = 1;
    /**
     * Starts at 1 and stays there until the delayed MSG_ADJUST_SELFVIEW run of
     * adjustSelfSurfaceSize records the real preview width.
     */
    private int localVideoWidth = 1;

    /**
     * Hang-up progress animation; openWaitDialog replaces it and closeWaitDialog stops it and
     * drops the reference.
     */
    private CommonWaitDialog waitDialog;

    /**
     * Cleared by its own button callbacks, by onStop, or by MSG_CANCLE_INVITE_DIALOG five seconds
     * after it is shown.
     */
    private CommonDialog inviteDialog = null;

    /**
     * Flipped on each successful camera switch; it picks the argument passed to SwitchCamera (2
     * while true, 1 while false).
     */
    private boolean isFrontCamera = true;

    /**
     * Filled from the CDR broadcast and forwarded as-is when a disconnect broadcast is relayed, so
     * it is null unless the CDR arrived first.
     */
    private String mCDR = null; //cdr信息

    /**
     * Taken from the "nickname" intent extra and passed into the ongoing-call notification.
     */
    private String mNickname;

    /** message ------------------------- */

    //定时器
    private final int MSG_UPDATE_DURATION = 0;

    // 5秒隐藏faloatview
    private final int MSG_SHOW_BUTTON = 1;

    // 2秒调整下本地视频显示
    private final int MSG_ADJUST_SELFVIEW = 2;

    // 10s自动挂断
    private final int MSG_AUTO_HANGUP_DELAY = 3;

    // 5s取消邀请对框
    private final int MSG_CANCLE_INVITE_DIALOG = 4;

    // 设置CameraDisplayOrientation
    private final int MSG_ADJUST_SELFVIEW_DIRECTION = 5;

    /**
     * Created on the thread that constructs the activity and used as the single timer for the UI;
     * onDestroy sets it to null, and every poster checks for null first so nothing is posted
     * afterwards.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // MSG_UPDATE_DURATION reposts itself every second, so the shown time stays current
            // until onStop or OnDisconnect removes it.
            super.handleMessage(msg);
            logD("video handleMessage Message:" + msg.what);
            switch (msg.what) {
            case MSG_UPDATE_DURATION:
                if (duration != null) {
                    // Elapsed time is taken from CallingData's connect time rather than a local
                    // counter; for example, a connect time 75000 ms ago gives 75 seconds.
                    int seconds = (int)((System.currentTimeMillis() - CallingData
                            .getConnectedtime()) / 1000);
                    duration.setText(CommonUtil.secToTime(seconds));
                    if (handler != null) {
                        handler.sendEmptyMessageDelayed(MSG_UPDATE_DURATION, 1000L);
                    }
                }
                break;
            case MSG_SHOW_BUTTON:
                floatView(false);
                break;
            case MSG_ADJUST_SELFVIEW:
                // Runs with first=false so the real preview size is stored in
                // localVideoWidth/localVideoHeight before adjustLocalView reads them.
                adjustSelfSurfaceSize(localVideoSurfaceview, false);
                if (VedioCallActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    //横屏
                    adjustLocalView(Configuration.ORIENTATION_LANDSCAPE);
                } else if (VedioCallActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    //竖屏
                    adjustLocalView(Configuration.ORIENTATION_PORTRAIT);
                }
                break;
            case MSG_AUTO_HANGUP_DELAY:
                // Fallback path posted 10 seconds after a local hang-up; if the disconnect
                // broadcast arrives first, OnDisconnect removes this message.
                closeWaitDialog();
                b_active_finish = true;

                // 提前设置狀態--start
                CallingData.setEndtime(System.currentTimeMillis());
                // A call of type 1 is rewritten to type 2 unless its status is 2, before the
                // status is set to -1 and CallingData is reset.
                if (CallingData.getStatus() != 2
                        && CallingData.getType() == 1) {
                    CallingData.setType(2);
                }
                CallingData.isMonitorX1();
                CallingData.setStatus(-1);

                CallingData.reset(true);
                // Clears the shared running flag so another call page is allowed to start.
                IpCallActivity.callPageInRunning = false;
                // 提前设置狀態--end

                finish();
                break;

            case MSG_CANCLE_INVITE_DIALOG:
                // Auto-dismisses the re-invite dialog when no button was pressed within five
                // seconds.
                if (inviteDialog != null) {
                    inviteDialog.dismiss();
                    inviteDialog = null;
                }
                logD("5秒延时到达");
                break;
            case MSG_ADJUST_SELFVIEW_DIRECTION:
                setCameraDisplayOrientation();
                break;
            }
        }
    };

    /**
     * Connection client obtained in onCreate; every hang-up, mute, camera and status query in this
     * class goes through it.
     */
    ICommonGalnefenConn_V2_2 client;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceStated) {
        super.onCreate(savedInstanceStated);
        LogUtil.d("onCreate in video activity");
        // Marked open before the surfaces are set up; initVedioSurface sets it back to false for
        // X1 monitoring.
        isCameraOpen = true;
        // Registered before anything else so disconnect and CDR broadcasts sent while the screen
        // is being built are not lost.
        bindCallBroadcast();
        // Created before initView because initView and initControl query mute state on it.
        client = CommonGalnefenConnSDKAPI_V2_2.CreateCommonGalnefenConn(null, null);

        // Lets the call show over the lock screen and keeps the display on for the whole call.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 横屏、竖屏根据接口返回角度值设置
        // 角度值为0或180为横屏，角度值为90或270为竖屏
        if (CallingData.getRemoterotate() == -1) {
            // A remote rotation of -1 means no usable angle was received, so the layout falls back
            // to landscape.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            logD("对方传递的角度值为-1或没有收到对方的角度值");
        } else {
            // X1 monitoring always uses landscape regardless of the local angle.
            if (CallingData.isMonitorX1()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                logD("X1监控，要求横屏");
            } else {
                // Local angle 0 or 180 picks landscape and 90 or 270 portrait; any other value
                // leaves the requested orientation unchanged.
                int degree = CallingData.getLocalrotate();
                logD("己方的角度值为：" + degree);
                if (degree == 0 || degree == 180) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                if (degree == 90 || degree == 270) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        }
        // Full-screen is set before setContentView so the layout is measured without the status
        // bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Layouts, ids and drawables are resolved by name through getId rather than R constants.
        setContentView(getId("layout", "butelconnect_vedio_call_view"));

        //X1监控时自动静音
        if (CallingData.isMonitorX1()) {
            // X1 monitoring starts muted; the mute switch later mirrors this state.
            client.EnableMute(true);
        }
        initView();
        initControl();

        // 初始化音量, 并为滑动事件增加监听
        maxCallVolume = SpeakerUtil.getMaxCallVolume(getBaseContext());
        // Integer division; with a maximum volume of 8 each step is 50 px, with 15 it is 26 px.
        stepPerVolume = MAX_VOLUME_Y / maxCallVolume;
        // Touches on the root layout go to onTouch for the swipe-volume gesture; its click
        // listener is set separately in initControl.
        allView.setOnTouchListener(this);
        if (volumnView == null) {
            // The volume overlay is inflated only once and added centered in the root layout,
            // hidden until a swipe starts.
            LayoutInflater inflater = (LayoutInflater)getBaseContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            volumnView =
                    inflater.inflate(getId("layout", "butelconnect_speaker_progress_layout"), null);
            volumePgTv = (TextView)volumnView.findViewById(getId("id", "volume_txt"));

            RelativeLayout.LayoutParams lp =
                    new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            volumnView.setLayoutParams(lp);
            allView.addView(volumnView);
            volumnView.setVisibility(View.GONE);

        }
        // Records the volume at call start through SpeakerUtil before any swipe or key changes it.
        SpeakerUtil.getAndSaveCurrVolume(getBaseContext());

        mSystemManager = new SystemManger(this);
        mSystemManager.pauseMusic(true);

        // 已收到I帧，就去掉初始背景图
        if (CallingData.isRecieverdIFrame() && isCameraOpen) {
            // The first I-frame may have arrived before this screen existed; CallingData keeps a
            // flag for that case and it is cleared after hiding the black background.
            if (initbgImg != null)
                initbgImg.setVisibility(View.GONE);

            CallingData.setRecieverdIFrame(false);
        }
        mNickname = getIntent().getStringExtra("nickname");
        LogUtil.d("mNickname:" + mNickname);

        //连接
        String msg = getIntent().getStringExtra("msg");
        // Announces the connection outward with the "msg" extra as payload; sendBroadcase leaves
        // the payload out when it is null.
        LogUtil.d("msg:" + msg);
        sendBroadcase(getPackageName() + "." + "android.eventcb_galnefen_android_on_connect", msg);

        logD("onCreate over in video activity");
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.d("onStart in video activity");
        // Runs on every start, so the surfaces are rebound and the duration timer reposted after
        // the activity returns from the background; onStop removes the old timer first.
        initVedioSurface(localVideoSurfaceview, remoteVideoSurfaceview);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.d("onResume in video activity");
        // The camera count returned here is not used.
        Camera.getNumberOfCameras();

        // Without both surfaces video cannot be shown, so the call is hung up with argument 1 and
        // the flag set so onDestroy will not hang up again.
        if (localVideoSurfaceview == null || remoteVideoSurfaceview == null) {
            logE("initVedioSurface() surfaceview is null, hangup call");
            client.HangupCall(1);
            b_active_finish = true;
            return;
        }
        localVideoSurfaceview.setVisibility(View.VISIBLE);
        remoteVideoSurfaceview.setVisibility(View.VISIBLE);

        // 有耳机时关闭免提，否则打开免提
        if (SpeakerUtil.isHeadsetOn(getBaseContext())) {
            // With a headset the loudspeaker is switched off and communication mode is used;
            // without one the loudspeaker is switched on in normal mode.
            SpeakerUtil.setSpeakerOnOrOff(getBaseContext(), false);
            CallAudioPlayer.getInstance()
                    .setAudioMode(CommonConstant.AUDIO_MODE_IN_COMMUNICATION);
        } else {
            SpeakerUtil.setSpeakerOnOrOff(getBaseContext(), true);
            CallAudioPlayer.getInstance().setAudioMode(AudioManager.MODE_NORMAL);
        }

        if (handler != null) {
            // Camera display orientation is set one second later, after the requested orientation
            // and layout have settled.
            handler.sendEmptyMessageDelayed(MSG_ADJUST_SELFVIEW_DIRECTION, 1000L);
        }

        // Resizes the local preview for the current orientation; adjustLocalView also handles
        // remote view and button bar size.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
            adjustLocalView(Configuration.ORIENTATION_LANDSCAPE);
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏
            adjustLocalView(Configuration.ORIENTATION_PORTRAIT);
        }
        LogUtil.d("getCurCallStatus:" + client.GetGalnefenConnStatus().getCurCallStatus());

        // Any client status other than 4 means the call is no longer in the state this screen
        // needs, so the activity closes without hanging up.
        if (client.GetGalnefenConnStatus().getCurCallStatus() == 4) {
            LogUtil.d("onResume END in video activity");
        } else {
            b_active_finish = true;
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        logD("onStop in video activity");

        //x1挂断
        if (CallingData.isMonitorX1()
                && 2 == CallingData.getStatus()) {
            // Leaving an X1 monitoring view while the status is 2 ends the monitoring call instead
            // of letting it continue in the background.
            client.HangupCall(0);
            b_active_finish = true;
        }
        // Hides the volume overlay and stores the carry so a gesture cut off by the stop does not
        // leave the overlay visible.
        endVolumeTip();

        // While the call is still running, a notification with reason 102 lets the user return to
        // this screen.
        int reason = 102;
        if (!b_active_finish) {
            OutCallUtil.pushNotifacationForCallOn(1, reason, CallingData.getStatus(), mNickname,
                    CallingData.getNumber(), VedioCallActivity.class, client.isMute());
        }

        if (handler != null) {
            // onStart posts a new duration timer, so removing it here keeps the timers from
            // stacking up.
            handler.removeMessages(MSG_UPDATE_DURATION);
        }

        // 清除dialog
        closeWaitDialog();

        if (inviteDialog != null) {
            inviteDialog.dismiss();
            inviteDialog = null;
        }

        logD("onStop in video activity");
    }

    /**
     * 绑定通话广播
     * */
    protected void bindCallBroadcast() {
        // 取消通话的广播Action
        IntentFilter filter = new IntentFilter();
        // Every action is prefixed with the package name so only this app's call layer matches.
        filter.addAction(getPackageName()
                + "."
                + "app_galnefen_android_on_disconnect_finish_activity_action");
        filter.addAction(getPackageName() + "."
                + "app_galnefen_android_on_cdr_activity_action");
        filter.addAction(getPackageName() + "."
                + "app_galnefen_android_on_notification_makemute_action");// 接听页面的静音广播
        filter.addAction(getPackageName() + "."
                + "app_galnefen_android_on_remotecameraenabled");// 通话对方视频是否已连接
        filter.addAction(getPackageName() + "."
                + "app_galnefen_android_on_first_i_frame_arrive");// 收到第一个I帧
        filter.addAction(getPackageName() + "."
                + "app_galnefen_android_on_remote_rotate");// 对方角度广播
        filter.addAction(getPackageName() + "."
                + "app_galnefen_android_on_netqosnotify");// 网络质量
        // From Android 13 on, the receiver is registered as not exported, so only broadcasts from
        // this app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mCallReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mCallReceiver, filter);
        }
    }

    /**
     * 取消绑定通话广播
     * */
    protected void unbindCallBroadcast() {
        // The receiver reference is set to null after unregistering, so a second call does
        // nothing.
        if (mCallReceiver != null) {
            unregisterReceiver(mCallReceiver);
            mCallReceiver = null;
        }
    }

    /**
     * Dispatches on the exact action string; actions not in the filter cannot arrive, and
     * unmatched branches do nothing.
     */
    private BroadcastReceiver mCallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d("action:" + intent.getAction());
            // Disconnect handling: parse nReason and Sid from the JSON payload, run OnDisconnect,
            // relay disconnect and CDR broadcasts, then finish.
            if (intent.getAction().equals(
                    getPackageName()
                            + "."
                            + "app_galnefen_android_on_disconnect_finish_activity_action")) {
                String data = null;
                String sid = null;
                try {
                    data = intent.getStringExtra("KEY_BROADCAST_INTENT_DATA");
                    LogUtil.d("data:" + data);

                    // A payload that is not valid JSON goes to the outer catch and OnDisconnect(0,
                    // "") still runs.
                    JSONObject json = new JSONObject(data);
                    int reason = 0;
                    // If nReason or Sid is missing, this inner catch only prints the error,
                    // OnDisconnect is not called here, and sid stays null so nothing is relayed.
                    try {
                        reason = json.getInt("nReason");
                        sid = json.getString("Sid");

                        OnDisconnect(reason, sid);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    LogUtil.e("e:", e);

                    OnDisconnect(0, "");
                }

                //向外发送挂断和cdr广播
                if (!TextUtils.isEmpty(sid) && !sid.equals(IpCallActivity.mLastSid)) {
                    //向外发送挂断
                    String disconnBrAction =
                            getPackageName() + "." + "android.eventcb_galnefen_android_on_disconnect";
                    // Relayed only for a non-empty Sid that differs from IpCallActivity.mLastSid,
                    // so the same session is not reported twice to outside listeners.
                    Intent disconnBr = new Intent(disconnBrAction);
                    disconnBr.putExtra("KEY_BROADCAST_INTENT_DATA", data);
                    VedioCallActivity.this.sendBroadcast(disconnBr);

                    //发送cdr
                    String cdrBrAction =
                            getPackageName() + "." + "android.eventcb_galnefen_android_on_cdrnotify";
                    Intent cdrBr = new Intent(cdrBrAction);
                    // Sends whatever CDR was stored earlier; if the CDR broadcast came after the
                    // disconnect, this extra is null.
                    cdrBr.putExtra("KEY_BROADCAST_INTENT_DATA", mCDR);
                    VedioCallActivity.this.sendBroadcast(cdrBr);
                }

                // Finishes after any disconnect, whether or not the payload parsed or the
                // broadcasts were relayed.
                finish();
            } else if (intent.getAction().equals(
                    getPackageName() + "."
                            + "app_galnefen_android_on_cdr_activity_action")) {

                // Only stores the CDR; it is sent out when the disconnect broadcast arrives.
                mCDR = intent.getStringExtra("KEY_BROADCAST_INTENT_DATA");
                LogUtil.d("mCDR:" + mCDR);
            } else if (intent.getAction().equals(
                    getPackageName()
                            + "."
                            + "app_galnefen_android_on_remotecameraenabled")) {
                //视频对象的视频状态
                String val =
                        intent.getStringExtra("KEY_BROADCAST_INTENT_DATA");
                // Only "1" and "0" change the remote camera display; any other value is ignored.
                if ("1".equals(val)) {

                    handleRemoteCameraStatus(1);

                } else if ("0".equals(val)) {

                    handleRemoteCameraStatus(0);

                }
            } else if (intent.getAction().equals(
                    getPackageName()
                            + "."
                            + "app_galnefen_android_on_first_i_frame_arrive")) {
                // Hides the black placeholder once remote video has started.
                handleFristIFrame();
            } else if (intent.getAction().equals(
                    getPackageName()
                            + "."
                            + "app_galnefen_android_on_notification_makemute_action")) {
                //更改静音状态
                handleNotificationMakemute(intent);
            } else if (intent.getAction().equals(
                    getPackageName()
                            + "."
                            + "app_galnefen_android_on_remote_rotate")) {
                //对方角度
                String rotate =
                        intent.getStringExtra("KEY_BROADCAST_INTENT_DATA");

                LogUtil.d("rotate:" + rotate);
                // A rotation that is not an integer is logged and the layout stays as it was.
                try {
                    handleRemoteRotate(Integer.parseInt(rotate));
                } catch (NumberFormatException e) {
                    LogUtil.e("NumberFormatException:", e);
                }
            } else if (intent.getAction().equals(
                    getPackageName()
                            + "."
                            + "app_galnefen_android_on_netqosnotify")) {
                //网络质量
                String netQos =
                        intent.getStringExtra("KEY_BROADCAST_INTENT_DATA");
                LogUtil.d("netQos:" + netQos);
                try {
                    // Expects a JSON object whose "reason" string is an integer quality level; a
                    // missing reason gives an empty string, which fails parsing and is logged.
                    JSONObject obj = new JSONObject(netQos);
                    handleNetQosNotify(Integer.parseInt(obj.optString("reason")));
                } catch (NumberFormatException e) {
                    LogUtil.e("NumberFormatException:", e);
                } catch (JSONException e) {
                    LogUtil.e("JSONException:", e);
                } catch (Exception e) {
                    LogUtil.e("Exception:", e);
                }
            }
        }
    };

    /** 初始化本地和远程视频画面 */
    @SuppressLint("NewApi")
    private void initVedioSurface(SurfaceView localSurfaceView, SurfaceView remoteSurfaceView) {

        // Queried once per start; see enableSwitchCamera for the per-click check.
        int cameraCount = Camera.getNumberOfCameras();

        if (cameraCount > 1 && switchCameraBtn != null) {
            switchCameraBtn.setVisibility(View.INVISIBLE);
        }

        // Both surfaces must exist; otherwise the else branch hangs up and marks the call
        // finished.
        if (localSurfaceView != null && remoteSurfaceView != null) {
            localSurfaceView.setVisibility(View.VISIBLE);
            remoteSurfaceView.setVisibility(View.VISIBLE);

            // Adjust surface size
            SurfaceHolder playHolder = remoteSurfaceView.getHolder();
            // The remote surface keeps the screen on, uses push buffers and takes its size from
            // the layout.
            playHolder.setKeepScreenOn(true);
            playHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            playHolder.setSizeFromLayout();
            // Puts the local preview above the remote video when the two surfaces overlap.
            localSurfaceView.setZOrderMediaOverlay(true);
            // X1 monitoring sends no local video, so the preview is collapsed to 1x1 and the
            // camera marked closed.
            if (CallingData.isMonitorX1()) {
                adjustSurfaceSize(localSurfaceView, 1, 1);
                isCameraOpen = false;
            } else {
                // First sizing with first=true sets only the view; the message two seconds later
                // stores the size in the fields adjustLocalView uses.
                adjustSelfSurfaceSize(localSurfaceView, true);
                if (handler != null) {
                    handler.sendEmptyMessageDelayed(MSG_ADJUST_SELFVIEW, 2 * 1000L);
                }
            }

            // 根据旋转角度调整view
            adjustRomoteSurfaceSizeByOrientation();

            //定时刷新界面
            if (handler != null) {
                // Starts the one-second duration timer; MSG_UPDATE_DURATION keeps reposting itself
                // from here on.
                handler.sendEmptyMessageDelayed(MSG_UPDATE_DURATION, 1000L);
            }

            //视频初始化
            client.initVedioSurface(localSurfaceView, remoteSurfaceView);

        } else {
            // Hangs up with argument 0 here, unlike onResume which uses 1 for the same
            // missing-surface case.
            logD("initVedioSurface surfaceview is null, hangup call");
            client.HangupCall(0);
            b_active_finish = true;
        }
    }

    /**
     * 判断三分量中哪一项的绝对值最大则返回哪一个
     *
     * @Return 0-x轴最大，1-y轴最大，2-z轴最大
     * */
    public static int getMaxDimenFactor(float x, float y, float z) {

        // Compares absolute values with strict inequalities, so a tie for the largest value falls
        // through.
        if (Math.abs(x) > Math.abs(y) && Math.abs(x) > Math.abs(z)) {
            return 0;
        } else if (Math.abs(y) > Math.abs(x) && Math.abs(y) > Math.abs(z)) {
            return 1;
        } else if (Math.abs(z) > Math.abs(y) && Math.abs(z) > Math.abs(x)) {
            return 2;
        }

        // Ties end here; for example, (3, 3, 1) has no strict maximum and returns 2, as does (0,
        // 0, 0).
        return 2;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.d("onDestroy in video activity");
        // Unregisters first so no broadcast handler runs against a screen being torn down.
        unbindCallBroadcast();

        // A call still running when the screen is destroyed is hung up here.
        if (!b_active_finish) {
            client.HangupCall(0);
            b_active_finish = true;
        }
        // Only the auto-hang-up and timer messages are removed; setting handler to null stops
        // every later post because all posters check for null.
        if (handler != null) {
            handler.removeMessages(MSG_AUTO_HANGUP_DELAY);
            handler.removeMessages(MSG_UPDATE_DURATION); // 计时器删除定时任务
            handler = null;
        }

        // The ongoing-call notifications are removed and audio mode restored only when the call is
        // known to have ended.
        if (b_active_finish) {
            NotificationUtil.cancelNotifacationById("10");
            NotificationUtil.cancelNotifacationById(String.valueOf(NotificationUtil.NOTIFY_AUDIOCALL_ID));
            CallAudioPlayer.getInstance().setAudioMode(AudioManager.MODE_NORMAL);
        }
        // Speaker, wake locks and music are restored on every destroy, whether or not the call
        // ended.
        SpeakerUtil.setSpeakerOnOrOff(getBaseContext(), false);
        mSystemManager.releaseScreenOffWakeLock();
        mSystemManager.releaseWakeLock();
        mSystemManager.pauseMusic(false);
        mSystemManager = null;
        logD("onDestroy in video activity");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key; otherwise it goes to the default handling.
        boolean ret = false;
        switch (keyCode) {
        // 返回键
        case KeyEvent.KEYCODE_BACK:
            // Back is consumed so it cannot leave the call screen.
            ret = true;
            break;
        //音量键
        case KeyEvent.KEYCODE_VOLUME_UP:
            // A key change overrides any swipe in progress, so the overlay is closed and the swipe
            // carry dropped.
            endVolumeTip();
            // Cleared because endVolumeTip just set a carry that would no longer match the
            // key-changed volume.
            lastVolumeY = 0;
            SpeakerUtil.setCallVolume(getBaseContext(), true);
            ret = true;

            // Reports event 2021 with mediaType 2 through the ordered event broadcast.
            JSONObject xobj = new JSONObject();
            try {
                xobj.put("eventId", 2021);
                JSONObject data = new JSONObject();
                data.put("mediaType", 2);
                xobj.put("data", data.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendBroadcase(getPackageName() + "." + "android.eventcb_galnefen_android_on_umeng_action",
                    xobj.toString());
            break;
        case KeyEvent.KEYCODE_VOLUME_DOWN:
            endVolumeTip();
            lastVolumeY = 0;
            SpeakerUtil.setCallVolume(getBaseContext(), false);
            ret = true;

            JSONObject obj = new JSONObject();
            try {
                obj.put("eventId", 2021);
                JSONObject data = new JSONObject();
                data.put("mediaType", 2);
                obj.put("data", data.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendBroadcase(getPackageName() + "." + "android.eventcb_galnefen_android_on_umeng_action",
                    obj.toString());
            break;
            //耳机按钮
        case KeyEvent.KEYCODE_HEADSETHOOK:
            // The headset button hangs up only while the status is 2; in any other status the key
            // is still consumed.
            endVolumeTip();
            // Shows the hang-up animation before asking the client to hang up.
            if (CallingData.getStatus() == 2) {
                openWaitDialog();
                client.HangupCall(0);
                b_active_finish = true;
            }
            ret = true;
            break;
        }

        // Keys not handled above go to the default handling.
        return ret ? ret : super.onKeyDown(keyCode, event);
    }

    /** 用于显示音量大小--start */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_UP can make this true, and only when the overlay was visible, so plain taps
        // stay unconsumed and reach the click listener.
        boolean isVolume = false;
        // getActionMasked strips the pointer index, so extra-finger events fall outside these
        // cases.
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN://按下，开始记录
            logD("MotionEvent.ACTION_DOWN");
            // Raw screen coordinates are used so the gesture does not depend on which child view
            // is touched.
            down_x = (int)event.getRawX();
            down_y = (int)event.getRawY();
            logD("MotionEvent.ACTION_DOWN down_y:" + down_y);
            // Arms the move handling for this gesture.
            movingVolumeStatus++;
            // Every new gesture starts from the real system volume, which volume keys may have
            // changed.
            currentVolume = SpeakerUtil.getCurrentVolume(getBaseContext());
            movedVolume = currentVolume;
            logD("MotionEvent.ACTION_DOWN currentVolume:" + currentVolume);
            break;
        case MotionEvent.ACTION_MOVE://移动手指
            // Moves with no armed gesture are ignored.
            if (movingVolumeStatus > 0) {
                int current_x = (int)event.getRawX();
                int current_y = (int)event.getRawY();
                // Positive distanceY means the finger moved up, which raises the volume.
                int distanceX = down_x - current_x;
                int distanceY = down_y - current_y;
                // Stores the current point so the next move measures only its own travel.
                this.down_x = current_x;
                this.down_y = current_y;
                //判断是否是上下移动
                if (Math.abs(distanceX) > Math.abs(distanceY)) {
                    // A mostly horizontal move is left unconsumed and does not change the volume.
                    return false;
                }

                // 非极值，记录有效移动的距离
                if ((volumePer > 0 || distanceY >= 0) && (volumePer < 100 || distanceY <= 0)) {
                    // Travel is not added when already at 0% moving down or at 100% moving up, so
                    // reversing direction responds at once without first unwinding overshoot.
                    lastDistance += distanceY;
                }

                // Until the threshold is passed, moves only accumulate travel.
                if (!startMovingVol) {
                    // Below 8 px no volume is changed and the overlay stays hidden.
                    if (Math.abs(lastDistance) < MIN_Y_MOVING) {
                        break;
                    } else {
                        // After the threshold the pre-threshold travel is discarded, so the volume
                        // starts from its touch-down value.
                        startMovingVol = !startMovingVol;
                        lastDistance = 0;
                    }
                }

                // 控制音量--start
                lastDistance += lastVolumeY;
                // The carry is used once per gesture, then cleared.
                lastVolumeY = 0;

                // Integer division counts whole steps; for example 120 px with 50 px steps is 2
                // steps, so volume 3 becomes 5.
                int temp = lastDistance / stepPerVolume;
                // May fall outside 0..maxCallVolume; the checks below clamp it.
                int resultVolume = currentVolume + temp;
                logD("MotionEvent.ACTION_MOVE resultVolume:" + resultVolume + "|lastDistance="
                        + lastDistance + "|lastVolumeY=" + lastVolumeY + "|distanceY=" + distanceY);

                //最大音量控制
                if (resultVolume >= maxCallVolume) {
                    // At the top, only downward leftover travel adds extra points; upward
                    // overshoot adds none.
                    resultVolume = maxCallVolume;
                    if (lastDistance < 0) {
                        // Java's % keeps the sign of lastDistance, so -30 % 50 / 4 gives -7 points
                        // here.
                        lastVolumePoint = lastDistance % stepPerVolume / VOLUME_Y_PERCENT;
                    } else {
                        lastVolumePoint = 0;
                    }

                } else if (resultVolume <= 0) {
                    // At the bottom, only upward leftover travel adds extra points.
                    resultVolume = 0;
                    if (lastDistance > 0) {
                        lastVolumePoint = lastDistance % stepPerVolume / VOLUME_Y_PERCENT;
                    } else {
                        lastVolumePoint = 0;
                    }
                } else {
                    // Within range, the leftover inside the current step becomes percent points;
                    // 120 % 50 = 20, 20 / 4 = 5.
                    lastVolumePoint = lastDistance % stepPerVolume / VOLUME_Y_PERCENT;
                }

                // Percentage of the maximum plus leftover points; with volume 5 of 8 and 5 points
                // this is 62 + 5 = 67.
                volumePer = resultVolume * 100 / maxCallVolume + lastVolumePoint;

                // Values of 1 or below, including negatives, are shown as "1%".
                if (volumePer <= 1) {
                    volumePgTv.setText("1%");
                } else {
                    volumePgTv.setText(volumePer + "%");
                }

                // The first move past the threshold shows the overlay and applies the volume once
                // without sending an event report.
                if (volumnView.getVisibility() != View.VISIBLE) {
                    volumnView.setVisibility(View.VISIBLE);
                    SpeakerUtil.setCallVolume(getBaseContext(), resultVolume);
                    movedVolume = resultVolume;
                }

                // Writes and reports the volume only when it reaches a new whole level, not on
                // every pixel of travel.
                if (movedVolume != resultVolume) {
                    SpeakerUtil.setCallVolume(getBaseContext(), resultVolume);
                    movedVolume = resultVolume;

                    JSONObject xobj = new JSONObject();
                    try {
                        xobj.put("eventId", 2021);
                        JSONObject data = new JSONObject();
                        data.put("mediaType", 2);
                        xobj.put("data", data.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    sendBroadcase(getPackageName()
                            + "."
                            + "android.eventcb_galnefen_android_on_umeng_action", xobj.toString());
                }

                // 控制音量--end
            }
            break;
        case MotionEvent.ACTION_UP://松开手势时执行的动作,快闪地，消失...
            logD("MotionEvent.ACTION_UP");
            // Releasing the finger hides the overlay and returns whether it was shown, so a volume
            // swipe does not also count as a click.
            isVolume = endVolumeTip();
            break;
        }
        return isVolume;
    }

    /**
     * 取消当前调节音量显示
     *
     * @return 是否隐藏了音量提示
     * */
    private boolean endVolumeTip() {
        // Called from touch-up, volume and headset keys, onStop and configuration changes, so it
        // must not depend on a gesture being in progress.
        boolean ret = false;
        // Disarms move handling until the next ACTION_DOWN.
        movingVolumeStatus = 0;
        lastDistance = 0;
        startMovingVol = false;
        // Converts leftover percent points back into pixels for the next gesture; 5 points become
        // 20 px.
        lastVolumeY = lastVolumePoint * VOLUME_Y_PERCENT;
        // Only a visible overlay counts as a finished volume gesture.
        if (volumnView.getVisibility() == View.VISIBLE) {
            volumnView.setVisibility(View.GONE);
            ret = true;
        }
        return ret;
    }

    /**
     * 初始化button group，X1相机监控 只显示一个按钮
     */
    private void initMonitorX1OpBtnView() {
        // Replaces whatever the bar held with the X1 layout holding a single mute switch.
        if (buttonGroup != null) {
            buttonGroup.removeAllViews();

            // Inflating with buttonGroup as root adds the layout to it and returns buttonGroup, so
            // the lookups below search the bar.
            View view =
                    LayoutInflater.from(this).inflate(
                            getId("layout", "butelconnect_detect_x1_opt_layout"), buttonGroup);
            RelativeLayout rlayout = (RelativeLayout)view.findViewById(getId("id", "mute_layout"));
            muteSw = (QnSwitch)view.findViewById(getId("id", "mute_sw"));
            // The switch mirrors the client's mute state when it is built; setting it here happens
            // before the listener is attached below, so it fires no change.
            if (client.isMute()) {
                muteSw.setChecked(true);
            } else {
                muteSw.setChecked(false);
            }

            // Tapping the mute row only pushes the auto-hide back to ten seconds.
            rlayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Removing before posting keeps a single pending hide message.
                    if (handler != null) {
                        handler.removeMessages(MSG_SHOW_BUTTON);
                        handler.sendEmptyMessageDelayed(MSG_SHOW_BUTTON, 10 * 1000L);
                    }
                }
            });

            // Any toggle mutes or unmutes the client; only unmuting sends event 2018 with the new
            // mute state.
            muteSw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // Every toggle also restarts the ten-second auto-hide below.
                    if (isChecked) {
                        client.EnableMute(true);
                    } else {
                        client.EnableMute(false);
                        // client.isMute is read after EnableMute(false), so the reported enable
                        // value reflects the new state.
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("eventId", 2018);
                            JSONObject data = new JSONObject();
                            data.put("mediaType", 2);
                            data.put("enable", client.isMute());
                            obj.put("data", data.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        sendBroadcase(getPackageName()
                                + "."
                                + "android.eventcb_galnefen_android_on_umeng_action", obj.toString());
                    }

                    // Keeps the X1 bar visible for ten seconds after the last switch change.
                    if (handler != null) {
                        handler.removeMessages(MSG_SHOW_BUTTON);
                        handler.sendEmptyMessageDelayed(MSG_SHOW_BUTTON, 10 * 1000L);
                    }
                }
            });
        }
    }

    /**
     * 根据方向初始化按钮控件
     */
    private void initOpBtnView() {
        // Uses the requested orientation, not the current configuration, so the bar matches an
        // orientation that has been requested but not yet applied.
        int curr_orientation = getRequestedOrientation();
        // 判断屏幕横竖屏--start
        // 获取当前screen orientation
        if (curr_orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || curr_orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
            // 横屏
            logD("横屏 ");
            // Landscape and reverse landscape use the land layout; every other value, including
            // portrait and unspecified, uses the portrait layout.
            if (buttonGroup != null) {
                buttonGroup.removeAllViews();
                LayoutInflater.from(this).inflate(
                        getId("layout", "butelconnect_vedio_call_opbtn_land"), buttonGroup);
            }
        } else {
            logD("竖屏 ");
            if (buttonGroup != null) {
                buttonGroup.removeAllViews();
                LayoutInflater.from(this).inflate(
                        getId("layout", "butelconnect_vedio_call_opbtn_portrait"), buttonGroup);
            }
        }
    }

    /**
     * 初始化控件及处理动作
     */
    private void initView() {

        // The root layout receives background taps and swipes and hosts the volume overlay.
        allView = (RelativeLayout)findViewById(getId("id", "rt_remote_video"));

        //横屏浮层
        buttonGroup = (LinearLayout)findViewById(getId("id", "ipcall_button_group"));
        // Black background shown until remote video arrives, and again when the remote camera is
        // switched off.
        initbgImg = (ImageView)findViewById(getId("id", "init_bg"));

        netQosSignalImg = (ImageView)findViewById(getId("id", "net_signal_qos_icon"));

        // The close icon is shown only in X1 monitoring; in that mode it is the way to end the
        // call.
        X1CloseBtn = (ImageView)findViewById(getId("id", "x1_vedio_close_btn"));
        // X1 monitoring shows the close icon; other calls hide it and use the button bar instead.
        if (CallingData.isMonitorX1()) {
            X1CloseBtn.setVisibility(View.VISIBLE);
            // Reports event 2019 with the seconds since connection, hangs up and finishes; the
            // auto-hang-up message is posted as a fallback while the activity is closing.
            X1CloseBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("eventId", 2019);
                        JSONObject data = new JSONObject();
                        // Same elapsed-seconds formula as the duration timer, for example 75 s
                        // after connection.
                        int seconds =
                                (int)((System.currentTimeMillis() - CallingData.getConnectedtime()) / 1000);
                        data.put("duration", seconds);
                        obj.put("data", data.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    sendBroadcase(getPackageName()
                            + "."
                            + "android.eventcb_galnefen_android_on_umeng_action", obj.toString());

                    if (handler != null) {
                        // Posted before the hang-up so the fallback still runs if no disconnect
                        // broadcast arrives.
                        handler.sendEmptyMessageDelayed(MSG_AUTO_HANGUP_DELAY, 10 * 1000L);
                    }
                    // Set before finish so onStop and onDestroy neither post the ongoing
                    // notification nor hang up a second time.
                    b_active_finish = true;
                    client.HangupCall(0);
                    finish();
                }
            });
        } else {
            X1CloseBtn.setVisibility(View.GONE);
        }

        // Inflates the orientation layout and looks up the buttons; floatView repeats this because
        // re-inflating creates new button objects.
        if (buttonGroup != null) {
            initOpBtnView();

            openCameraBtn = (ImageButton)buttonGroup.findViewById(getId("id", "open_camera_btn"));

            muteBtn = (ImageButton)buttonGroup.findViewById(getId("id", "mute_btn"));

            closeBtn = (ImageButton)buttonGroup.findViewById(getId("id", "end_vediocall_btn"));

            switchCameraBtn = (ImageButton)buttonGroup.findViewById(getId("id", "switch_camera"));

            effectBtn = (ImageButton)buttonGroup.findViewById(getId("id", "speaker_btn"));

        }
        // These fields live in the base activity and are set here before onStart uses them.
        remoteVideoSurfaceview =
                (SurfaceView)findViewById(getId("id", "remote_video_surfaceview"));
        localVideoSurfaceview =
                (SurfaceView)findViewById(getId("id", "local_video_surfaceview"));
        localVideoSurfaceview.setFocusable(true);
        remoteVideoSurfaceview.setFocusable(true);

        duration = (TextView)findViewById(getId("id", "video_call_time"));
        duration.setText("00:00");

        // 静音时将麦克风按钮设置为按下状态
        if (client.isMute()) {
            // Shows the microphone pressed when the call is already muted.
            muteBtn.setImageResource(getId("drawable", "butelconnect_connected_op_mac_pressed"));
        }
        // Starts with the bar hidden; a tap on the background shows it.
        floatView(false);
    }

    /**
     * 判断是否有多个摄像头
     */
    @SuppressLint("NewApi")
    private boolean enableSwitchCamera() {
        // Checked on every switch click rather than cached.
        int cameraCount = Camera.getNumberOfCameras();
        return cameraCount > 1;
    }

    /**
     * 显示底部功能条
     *
     * @param show true,显示;false,隐藏.
     */
    private void floatView(boolean show) {
        // Margins are set before anything is shown so the bar fits the current width.
        adjustButtonGruopSize();
        // X1 monitoring uses a separate bar with a ten-second hide timer; other calls use five
        // seconds.
        if (CallingData.isMonitorX1()) {
            // The X1 bar is rebuilt every time it is shown so the switch reflects the current mute
            // state.
            if (show) {
                initMonitorX1OpBtnView();
                X1CloseBtn.setVisibility(View.VISIBLE);
                if (buttonGroup != null) {
                    buttonGroup.setVisibility(View.VISIBLE);
                }

                isShowBtns = true;

                // Restarts the hide timer so the bar stays for ten seconds after the latest show.
                if (handler != null) {
                    handler.removeMessages(MSG_SHOW_BUTTON);
                    handler.sendEmptyMessageDelayed(MSG_SHOW_BUTTON, 10 * 1000L);
                }
            } else {
                // Hides both the close icon and the bar without removing them.
                X1CloseBtn.setVisibility(View.INVISIBLE);
                if (buttonGroup != null) {
                    buttonGroup.setVisibility(View.INVISIBLE);
                }
                isShowBtns = false;
            }

        } else {

            // Rebuilds the bar for the requested orientation on every call, which discards the
            // previous buttons.
            initOpBtnView();

            if (buttonGroup != null) {
                // The new buttons must be looked up and given listeners again, since the old ones
                // were removed with removeAllViews.
                openCameraBtn =
                        (ImageButton)buttonGroup.findViewById(getId("id", "open_camera_btn"));

                muteBtn = (ImageButton)buttonGroup.findViewById(getId("id", "mute_btn"));

                closeBtn = (ImageButton)buttonGroup.findViewById(getId("id", "end_vediocall_btn"));

                switchCameraBtn =
                        (ImageButton)buttonGroup.findViewById(getId("id", "switch_camera"));

                effectBtn = (ImageButton)buttonGroup.findViewById(getId("id", "speaker_btn"));

                // 开摄像头
                if (isCameraOpen) {
                    // Pressed icon means the local camera is on.
                    openCameraBtn.setImageResource(getId("drawable",
                            "butelconnect_connected_op_camera_pressed"));
                } else {
                    openCameraBtn.setImageResource(getId("drawable",
                            "butelconnect_connected_op_camera"));
                }
                // 根据静音状态设置麦克风按钮
                if (client.isMute()) {
                    muteBtn.setImageResource(getId("drawable",
                            "butelconnect_connected_op_mac_pressed"));
                } else {
                    muteBtn.setImageResource(getId("drawable", "butelconnect_connected_op_mac"));
                }
                // Listeners are attached to the freshly inflated buttons; without this they would
                // not respond.
                initOpBtnListener();

                // effectBtn is looked up but not shown or hidden here.
                if (show) {
                    openCameraBtn.setVisibility(View.VISIBLE);
                    openCameraBtn.setClickable(true);
                    muteBtn.setVisibility(View.VISIBLE);
                    closeBtn.setVisibility(View.VISIBLE);
                    switchCameraBtn.setVisibility(View.VISIBLE);
                    isShowBtns = true;

                    // Auto-hides five seconds after showing; the delayed MSG_SHOW_BUTTON calls
                    // floatView(false).
                    if (handler != null) {
                        handler.removeMessages(MSG_SHOW_BUTTON);
                        handler.sendEmptyMessageDelayed(MSG_SHOW_BUTTON, 5 * 1000L);
                    }
                    logD("floatView true");
                } else {
                    // GONE removes the buttons from layout so the video is not covered.
                    openCameraBtn.setVisibility(View.GONE);
                    muteBtn.setVisibility(View.GONE);
                    closeBtn.setVisibility(View.GONE);
                    switchCameraBtn.setVisibility(View.GONE);
                    isShowBtns = false;
                    logD("floatView false");
                }

            }
        }
    }

    /**
     * 控件的默认动作
     */
    private void initControl() {
        // A tap on free space toggles the bar; onTouch returns false for taps so the click still
        // arrives.
        allView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击空白区域显示或隐藏
                floatView(!isShowBtns);
            }
        });

        // Attaches listeners for the buttons found in initView; floatView attaches them again
        // after each re-inflate.
        initOpBtnListener();
    }

    /**
     * Attaches click handlers to the switch-camera, camera, mute and hang-up buttons of the
     * regular bar; in X1 monitoring nothing is attached because those buttons are not used.
     */
    private void initOpBtnListener() {
        // X1 monitoring uses the mute switch from initMonitorX1OpBtnView instead of these buttons.
        if (!CallingData.isMonitorX1()) {

            // 切换前后摄像头
            switchCameraBtn.setOnClickListener(new OnClickListener() {
                // Switching needs the camera on and more than one camera; each refusal shows a
                // toast instead.
                @Override
                public void onClick(View v) {
                    // Checked first, so a closed camera shows the open-camera message even on a
                    // single-camera device.
                    if (!isCameraOpen) {
                        tipToast(getId("string", "butelconnect_ip_vedio_please_open_camera"));
                    } else if (!enableSwitchCamera()) {
                        tipToast(getId("string", "butelconnect_ip_vedio_single_not_switch"));
                    } else {
                        // Passes 2 while the front camera is active and 1 otherwise, then flips
                        // the flag to match.
                        client.SwitchCamera(isFrontCamera ? 2 : 1);
                        isFrontCamera = isFrontCamera ? false : true;
                        // The new camera can differ in sensor orientation, so display orientation
                        // is set again at once.
                        setCameraDisplayOrientation();

                        // The preview is resized two seconds later, after the new camera has
                        // started.
                        if (handler != null) {
                            handler.sendEmptyMessageDelayed(MSG_ADJUST_SELFVIEW, 2 * 1000L);
                        }
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("eventId", 2000);
                            JSONObject data = new JSONObject();
                            data.put("mediaType", 2);
                            obj.put("data", data.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        sendBroadcase(getPackageName()
                                + "."
                                + "android.eventcb_galnefen_android_on_umeng_action", obj.toString());
                    }
                }
            });

            // 关闭/开启摄像头
            openCameraBtn.setOnClickListener(new OnClickListener() {
                // Toggles the local camera, updates the icon and reports event 2001 with the
                // resulting state.
                @Override
                public void onClick(View v) {

                    // Rapid repeat toggles are refused with a toast before any camera call is
                    // made.
                    if (CommonUtil.isFastDoubleClick(1)) {
                        tipToast(getId("string", "butelconnect_ip_vedio_frequently_change"));
                        return;
                    }

                    // Closing: stop the preview, disable the camera and shrink the preview to 1x1
                    // so only a dot remains.
                    if (isCameraOpen) {
                        // Preview is stopped before the camera is disabled.
                        client.StopCameraPreview();
                        client.EnableCamera(false);
                        // 将SurfaceView设置黑屏
                        adjustSurfaceSize(localVideoSurfaceview, 1, 1);

                        // Cleared before the later layout passes so adjustLocalView keeps the
                        // preview at 1x1.
                        isCameraOpen = false;

                        logD("UpdateLocalCamera(0)");
                        // 重设view框
                        adjustSurfaceSize(localVideoSurfaceview, 1, 1);
                        // 设置按钮状态
                        openCameraBtn.setImageResource(getId("drawable",
                                "butelconnect_connected_op_camera"));
                        logD("UpdateLocalCamera(0)");
                    } else {
                        // The video format returned here is not used.
                        CallingData.getVideoformat();
                        // Opening: enable the camera, make the preview visible and resize it one
                        // second later to its stored size.
                        client.EnableCamera(true);
                        // The preview is set INVISIBLE and then VISIBLE within the same click
                        // handler.
                        localVideoSurfaceview.setVisibility(View.INVISIBLE);

                        localVideoSurfaceview.setVisibility(View.VISIBLE);
                        isCameraOpen = true;

                        openCameraBtn.setImageResource(getId("drawable",
                                "butelconnect_connected_op_camera_pressed"));
                        logD("UpdateLocalCamera(1)");
                        // The 1x1 size from closing stays until this delayed resize runs.
                        if (handler != null) {
                            handler.sendEmptyMessageDelayed(MSG_ADJUST_SELFVIEW, 1 * 1000L);
                        }
                    }

                    // Reported after the toggle, so enable carries the new camera state.
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("eventId", 2001);
                        JSONObject data = new JSONObject();
                        data.put("mediaType", 2);
                        data.put("enable", isCameraOpen);
                        obj.put("data", data.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    sendBroadcase(getPackageName()
                            + "."
                            + "android.eventcb_galnefen_android_on_umeng_action", obj.toString());
                }
            });

            // 静音
            muteBtn.setOnClickListener(new OnClickListener() {
                // Toggles mute, swaps the microphone icon, refreshes the ongoing notification and
                // reports event 2002 with the new state.
                @Override
                public void onClick(View v) {
                    // Reads the client's state instead of a local flag, so mute changes made
                    // elsewhere are respected.
                    if (client.isMute()) {
                        client.EnableMute(false);
                        muteBtn.setImageResource(getId("drawable",
                                "butelconnect_connected_op_mac"));
                    } else {
                        client.EnableMute(true);
                        muteBtn.setImageResource(getId("drawable",
                                "butelconnect_connected_op_mac_pressed"));
                    }

                    //更新状态栏中静音状态
                    OutCallUtil.pushNotifacationForCallOn(1, CallingData.getCalltype(),
                            CallingData.getStatus(), mNickname, CallingData.getNumber(),
                            VedioCallActivity.class, client.isMute());
                    // The notification is refreshed before this report so both show the new mute
                    // state.
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("eventId", 2002);
                        JSONObject data = new JSONObject();
                        data.put("mediaType", 2);
                        data.put("enable", client.isMute());
                        obj.put("data", data.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    sendBroadcase(getPackageName()
                            + "."
                            + "android.eventcb_galnefen_android_on_umeng_action", obj.toString());
                }
            });

            // 挂断视频电话
            closeBtn.setOnClickListener(new OnClickListener() {
                // Shows the wait animation, hangs up and posts a ten-second fallback that resets
                // call state and finishes if no disconnect broadcast arrives.
                @Override
                public void onClick(View v) {
                    // Gives feedback while the hang-up is in progress; OnDisconnect or the
                    // fallback closes it.
                    openWaitDialog();
                    closeBtn.setImageResource(getId("drawable",
                            "butelconnect_call_in_video_refuse_normal_pressed"));

                    logD("--挂断 视频电话 发送10秒自动挂断消息 --");
                    // The fallback is posted before HangupCall so it is in place even if the call
                    // ends at once.
                    if (handler != null) {
                        handler.sendEmptyMessageDelayed(MSG_AUTO_HANGUP_DELAY, 10 * 1000L);
                    }
                    // The activity is not finished here; the disconnect broadcast or the fallback
                    // finishes it.
                    client.HangupCall(0);
                    b_active_finish = true;

                    // Removes the ongoing-call notification with id "10" at once rather than
                    // waiting for the disconnect.
                    NotificationUtil.cancelNotifacationById("10");
                }
            });
        }
    }

    private void emulSelfAdaptionQVGA2Audio() {
    }

    /**
     * Returns the width of the remote video for the call's video format, using the height when the
     * remote side is rotated by 90 or 270 degrees.
     */
    private int getRorateW(int screen_orientation) {
        int video_w = 352;
        int video_h = 288;
        // Formats map to sizes: 2 is 176x144, 4 is 320x180, 8 is 352x288, 16 is 640x360; any other
        // value keeps 352x288.
        switch (CallingData.getVideoformat()) {
        case 2: {
            video_w = 176;
            video_h = 144;
        }
            break;
        case 4: {
            video_w = 320;
            video_h = 180;
        }
            break;
        case 8: {

            video_w = 352;
            video_h = 288;
        }
            break;
        case 16: {
            video_w = 640;
            video_h = 360;
        }
            break;
        default:
            break;
        }

        logD("getRorateW() vedio format case " + CallingData.getVideoformat());
        int remoteRotate = CallingData.getRemoterotate();
        logD("getRorateW() remoteRotate = " + remoteRotate);

        // With the remote rotated by 90 or 270 the width takes the height value in both
        // orientations; format 16 then gives 360.
        if (remoteRotate == 90
                || remoteRotate == 270) {
            if (screen_orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                //横屏
                video_w = video_h;
            } else {
                //竖屏
                video_w = video_h;
            }
        }

        return video_w;
    }

    /**
     * Mirror of getRorateW for the height; with a 90 or 270 remote rotation it returns the width
     * value, so format 16 gives 640.
     */
    private int getRorateH(int screen_orientation) {
        int video_w = 352;
        int video_h = 288;
        switch (CallingData.getVideoformat()) {
        case 2: {
            video_w = 176;
            video_h = 144;
        }
            break;
        case 4: {
            video_w = 320;
            video_h = 180;
        }
            break;
        case 8: {

            video_w = 352;
            video_h = 288;
        }
            break;
        case 16: {
            video_w = 640;
            video_h = 360;
        }
            break;
        default:
            break;
        }

        logD("getRorateH() vedio format case " + CallingData.getVideoformat());

        int remoteRotate = CallingData.getRemoterotate();
        logD("getRorateH() remoteRotate = " + remoteRotate);
        // The screen orientation argument does not change the result; both branches copy the width
        // into the height.
        if (remoteRotate == 90
                || remoteRotate == 270) {
            if (screen_orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                //横屏
                video_h = video_w;
            } else {
                //竖屏
                video_h = video_w;
            }
        }

        return video_h;
    }

    /*
     * 根据视频分辨率计算画面缩放比例
     */
    private float getRatio(int w, int h, int screen_orientation) {

        // Non-positive sizes return 1.0 instead of dividing.
        if (w > 0 && h > 0) {
            float video_w = getRorateW(screen_orientation);
            float video_h = getRorateH(screen_orientation);
            logD("getRatio video_w = " + video_w + " video_h =" + video_h);
            //根据宽缩放比高缩放
            float float_w = ((float)w / video_w);
            logD("getRatio float_w=" + float_w);
            float float_h = ((float)h / video_h);
            logD("getRatio float_h=" + float_h);

            // Scales by the longer side of the view; a 1280x720 view with format 16 and no
            // rotation gives 1280 / 640 = 2.0.
            return (w > h ? w / video_w : h / video_h);

        } else {
            // Neutral scale for a missing or zero-sized view.
            return 1.0f;
        }
    }

    /**
     * 获取本地预览窗口大小
     */
    @Override
    public ArrayList<Integer> getSelfPreviewSize() {
        // Builds [width, height] for the local preview from the shorter screen side and whether
        // the format is 2 or 8.
        ArrayList<Integer> size = new ArrayList<Integer>();
        // Defaults of 250x188; each branch below inserts a new pair at indexes 0 and 1, pushing
        // these defaults to 2 and 3, so get(0) and get(1) read the chosen pair.
        size.add(0, 250);
        size.add(1, 188);

        // Formats 2 and 8 use the 352x288-family sizes; the rest use slightly wider 4:3-style
        // sizes.
        boolean iscif = false;
        if (2 == CallingData.getVideoformat()
                || 8 == CallingData.getVideoformat()) {
            iscif = true;
        }

        int w = CommonUtil.getScreenWidth(this.getBaseContext());
        int h = CommonUtil.getScreenHeight(this.getBaseContext());

        // Uses the shorter side so the result is the same in both orientations; a 1920x1080 screen
        // gives 1080.
        int real_w = w;

        // Only landscape needs the swap; in portrait the width is already the shorter side.
        if (w > h) {
            real_w = h;
        }

        // Exact widths 480, 540, 720, 768, 1080 and 1440 have fixed sizes; any other width falls
        // to the range checks in default.
        switch (real_w) {
        case 480: {
            if (iscif) {
                // For example, a 480 px short side with format 8 yields 156x128.
                size.add(0, 156);
                size.add(1, 128);
            } else {
                size.add(0, 166);
                size.add(1, 125);
            }

        }
            break;
        case 720:
        case 768:
        case 540: {
            if (iscif) {
                size.add(0, 234);
                size.add(1, 191);
            } else {
                size.add(0, 250);
                size.add(1, 188);
            }

        }
            break;
        case 1080: {
            if (iscif) {
                size.add(0, 352);
                size.add(1, 288);
            } else {
                size.add(0, 376);
                size.add(1, 282);
            }
        }
            break;
        case 1440: {
            if (iscif) {
                size.add(0, 468);
                size.add(1, 382);
            } else {
                size.add(0, 500);
                size.add(1, 376);
            }
        }
            break;
        // Unlisted widths are grouped as below 480, between 480 and 1080, or 1080 and above; for
        // example, 1200 with a non-2/8 format gives 376x282.
        default: {
            if (iscif) {
                // 480 itself never reaches here since it has its own case.
                if (real_w < 480) {
                    size.add(0, 156);
                    size.add(1, 128);
                } else if (real_w > 480 && real_w < 1080) {
                    size.add(0, 234);
                    size.add(1, 191);
                } else {
                    size.add(0, 352);
                    size.add(1, 288);
                }
            } else {
                if (real_w < 480) {
                    size.add(0, 166);
                    size.add(1, 125);
                } else if (real_w > 480 && real_w < 1080) {
                    size.add(0, 250);
                    size.add(1, 188);
                } else {
                    size.add(0, 376);
                    size.add(1, 282);
                }
            }

        }
            break;
        }

        // Reads the chosen pair, not the defaults pushed to indexes 2 and 3.
        logD("getSelfPreviewSize width=" + String.valueOf(size.get(0)) + " height="
                + String.valueOf(size.get(1)));
        return size;

    }

    /*
     * 关闭视频后，界面视频surfaceview框设置
     */
    public void adjustSurfaceSize(SurfaceView surfaceview, int w, int h) {
        // Used with 1x1 to collapse the local preview when the camera is off or in X1 monitoring.
        logD("adjustSurfaceSize   w = " + w + " h =" + h);
        // Sizes are clamped to at least 1, so 0 or negative input gives a 1x1 view rather than a
        // layout-defined size.
        if (w <= 1)
            w = 1;
        if (h <= 1)
            h = 1;

        // A null view is skipped; only the log lines run.
        if (surfaceview != null) {
            LayoutParams params = surfaceview.getLayoutParams();
            params.width = w;
            params.height = h;
            surfaceview.setLayoutParams(params);
        }

        logD("adjustSurfaceSize end");
    }

    /*
     * 初始化界面视频surfaceview框设置、初始化需要调用一次，来适应不同机型以及分辨率。
     */
    @Override
    public void adjustSelfSurfaceSize(SurfaceView surfaceview, boolean first) {

        // Screen size decides which branch runs; both branches apply the same width and height
        // from getSelfPreviewSize.
        int w = CommonUtil.getScreenWidth(this.getBaseContext());
        int h = CommonUtil.getScreenHeight(this.getBaseContext());

        // Computed once per call; see getSelfPreviewSize for the table.
        ArrayList<Integer> size = getSelfPreviewSize();

        logD("adjustSelfSurfaceSize   w = " + w + " h =" + h);

        // Landscape branch; the preview size does not depend on orientation because
        // getSelfPreviewSize already uses the shorter side.
        if (w > h) {
            if (surfaceview != null) {
                LayoutParams params = surfaceview.getLayoutParams();
                int mlocalVideoHight = size.get(1);
                int mlocalVideoWidth = size.get(0);
                params.width = mlocalVideoWidth;
                params.height = mlocalVideoHight;
                surfaceview.setLayoutParams(params);
                // The first pass from initVedioSurface only sizes the view; later passes also
                // store the size for adjustLocalView.
                if (!first) {
                    localVideoWidth = mlocalVideoWidth;
                    localVideoHeight = mlocalVideoHight;
                }

                logD("w>h   w = " + localVideoWidth + " h =" + localVideoHeight);
            }
        } else {

            if (surfaceview != null) {
                LayoutParams params = surfaceview.getLayoutParams();
                int mlocalVideoWidth = size.get(0);
                int mlocalVideoHight = size.get(1);
                params.width = mlocalVideoWidth;
                params.height = mlocalVideoHight;
                surfaceview.setLayoutParams(params);
                // Same rule as the landscape branch: only non-first calls update the stored size.
                if (!first) {
                    localVideoWidth = mlocalVideoWidth;
                    localVideoHeight = mlocalVideoHight;
                }

                logD("w<h   w = " + localVideoWidth + " h =" + localVideoHeight);
            }
        }

        logD("adjustSelfSurfaceSize end");
    }

    /*
     * 适应横竖屏时界面surfaceview框设置
     */
    private void adjustSurfaceSizeByOrientation() {
        // Sizes remote video to 4:3 against the shorter side and picks a fixed local preview size.
        int w = CommonUtil.getScreenWidth(this.getBaseContext());
        int h = CommonUtil.getScreenHeight(this.getBaseContext());
        // Square screens match neither branch and only get the keep-screen-on flag.
        if (w > h) {
            remoteVideoHeight = h;
            // Landscape: height fills the screen and width follows 4:3, so a 1080 px height gives
            // 1440 px width.
            remoteVideoWidth = h * 4 / 3;
            logD("ORIENTATION_LANDSCAPE view_w = " + remoteVideoWidth + " view_h ="
                    + remoteVideoHeight);
            if (remoteVideoSurfaceview != null) {
                LayoutParams params = remoteVideoSurfaceview.getLayoutParams();
                params.width = remoteVideoWidth;
                params.height = remoteVideoHeight;
                remoteVideoSurfaceview.setLayoutParams(params);
            }

            if (localVideoSurfaceview != null) {
                LayoutParams params = localVideoSurfaceview.getLayoutParams();
                // Screens at least 480 px tall get a 320x240 preview, smaller ones 176x144.
                if (h >= 480) {
                    localVideoHeight = 240;
                    localVideoWidth = 320;
                } else {
                    localVideoHeight = 144;
                    localVideoWidth = 176;
                }
                params.width = localVideoWidth;
                params.height = localVideoHeight;
                localVideoSurfaceview.setLayoutParams(params);
            }

        } else if (h > w) {
            remoteVideoWidth = w;
            // Portrait: width fills the screen and height follows 4:3, so 1080 px width gives 810
            // px height.
            remoteVideoHeight = w * 3 / 4;
            logD("ORIENTATION_PORTIAT view_w = " + remoteVideoWidth + " view_h ="
                    + remoteVideoHeight);
            if (remoteVideoSurfaceview != null) {
                LayoutParams params = remoteVideoSurfaceview.getLayoutParams();
                params.width = remoteVideoWidth;
                params.height = remoteVideoHeight;
                remoteVideoSurfaceview.setLayoutParams(params);
            }

            if (localVideoSurfaceview != null) {
                LayoutParams params = localVideoSurfaceview.getLayoutParams();
                if (w >= 480) {
                    localVideoWidth = 320;
                    localVideoHeight = 240;
                } else {
                    localVideoWidth = 176;
                    localVideoHeight = 144;
                }
                params.width = localVideoWidth;
                params.height = localVideoHeight;
                localVideoSurfaceview.setLayoutParams(params);
            }

        }

        // 防锁屏
        WindowManager.LayoutParams mParams = this.getWindow().getAttributes();
        // Adds keep-screen-on to the existing flags so the others are kept.
        mParams.flags = mParams.flags | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        this.getWindow().setFlags(mParams.flags, mParams.flags);

    }

    /**
     * 调整按钮层大小, 切换屏方向时, 需要调整按钮层的layout大小位置
     */
    @Override
    protected void adjustButtonGruopSize() {
        // X1 monitoring keeps the margins from its layout; other calls are resized here.
        if (!CallingData.isMonitorX1()) {// 非X1的时候
            int w = CommonUtil.getScreenWidth(this.getBaseContext());
            int h = CommonUtil.getScreenHeight(this.getBaseContext());
            RelativeLayout.LayoutParams params;
            if (w > h) {
                logD("横屏");
                // Landscape margins take a quarter of the extra width on each side; 1920x1080
                // gives (1920 - 1080) / 4 = 210 px.
                int margin = (w - h) / 4;
                params = (RelativeLayout.LayoutParams)buttonGroup.getLayoutParams();
                params.leftMargin = margin;
                params.rightMargin = margin;
                buttonGroup.setLayoutParams(params);

            } else {
                logD("竖屏");
                // Portrait uses a fixed 20 px on each side.
                int margin = 20;
                params = (RelativeLayout.LayoutParams)buttonGroup.getLayoutParams();
                params.leftMargin = margin;
                params.rightMargin = margin;
                buttonGroup.setLayoutParams(params);
            }
        }
    }

    /*
     * 适应横竖屏时，手机翻转后界面的切换
     */
    @Override
    protected void setScreenOrientation(int degree) {
        //手机调整屏幕方向
        int curr_orientation = getRequestedOrientation();

        // Angle 0 maps to landscape, 180 to reverse landscape, 90 to portrait and 270 to reverse
        // portrait; other angles change nothing.
        if (degree == 0 && curr_orientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            logD("横屏 向左或向右 degree：" + degree);
            floatView(false);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            if (handler != null) {
                handler.sendEmptyMessageDelayed(MSG_ADJUST_SELFVIEW_DIRECTION, 1 * 1000L);
            }
        }

        // Each branch runs only when the requested orientation differs, so repeated sensor reports
        // of the same angle do nothing.
        if (degree == 180
                && curr_orientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
            logD("横屏 向左或向右 degree：" + degree);
            floatView(false);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            if (handler != null) {
                handler.sendEmptyMessageDelayed(MSG_ADJUST_SELFVIEW_DIRECTION, 1 * 1000L);
            }
        }

        // The bar is hidden before rotating because floatView rebuilds it for the requested
        // orientation on the next show.
        if (degree == 90 && curr_orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            logD("竖屏 向上或向下degree：" + degree);
            floatView(false);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if (handler != null) {
                handler.sendEmptyMessageDelayed(MSG_ADJUST_SELFVIEW_DIRECTION, 1 * 1000L);
            }
        }
        // Camera display orientation follows one second after the request, once the rotation has
        // been applied.
        if (degree == 270
                && curr_orientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
            logD("竖屏 向上或向下degree：" + degree);
            floatView(false);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            if (handler != null) {
                handler.sendEmptyMessageDelayed(MSG_ADJUST_SELFVIEW_DIRECTION, 1 * 1000L);
            }
        }
    }

    /**
     * Relays out the screen for the new orientation when a configuration change is delivered to
     * this activity.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        logD("onConfigurationChanged");
        // Closes any volume swipe because the raw coordinates it tracked no longer match the
        // rotated screen.
        endVolumeTip();
        // Uses the configuration's orientation, not the requested one.
        adjustLocalView(newConfig.orientation);
    }

    /**
     * 方向调整本地调整
     *
     * @param screen_orientation 横竖屏
     * */
    @Override
    protected void adjustLocalView(int screen_orientation) {
        // Landscape uses the stored width and height directly; portrait swaps them.
        if (screen_orientation == Configuration.ORIENTATION_LANDSCAPE) {
            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams)localVideoSurfaceview.getLayoutParams();
            logD("ORIENTATION_LANDSCAPE localVideoHight" + localVideoHeight);
            logD("ORIENTATION_LANDSCAPE localVideoWidth" + localVideoWidth);
            // A closed camera keeps the preview at 1x1 so rotating does not bring it back.
            if (isCameraOpen) {
                params.height = localVideoHeight;
                params.width = localVideoWidth;
            } else {
                params.height = 1;
                params.width = 1;
            }
            localVideoSurfaceview.setLayoutParams(params);
            // Set again after each resize so the preview stays above the remote video.
            localVideoSurfaceview.setZOrderMediaOverlay(true);

            // Camera orientation, remote view and button bar are updated in that order after the
            // preview is sized.
            setCameraDisplayOrientation();
            adjustRomoteSurfaceSizeByOrientation();
            adjustButtonGruopSize();
        } else {
            // Portrait branch; the stored landscape-shaped size is applied with width and height
            // swapped.
            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams)localVideoSurfaceview.getLayoutParams();
            logD("2 width" + localVideoHeight);
            logD("2 height" + localVideoWidth);
            // For example, a stored 250x188 preview becomes 188 wide and 250 tall.
            if (isCameraOpen) {
                params.height = localVideoWidth;
                params.width = localVideoHeight;
            } else {
                params.height = 1;
                params.width = 1;
            }
            localVideoSurfaceview.setLayoutParams(params);
            localVideoSurfaceview.setZOrderMediaOverlay(true);

            setCameraDisplayOrientation();
            adjustRomoteSurfaceSizeByOrientation();
            adjustButtonGruopSize();
        }
    }

    /**
     * 提示视频分辨率
     * */
    private void showTipVideoFormat() {
        // Shows a toast naming the format for codes 2, 4, 8 and 16; other codes show nothing.
        switch (CallingData.getVideoformat()) {
        case 2:
            tipToast(getId("string", "butelconnect_ip_vedio_format_qcif"));
            break;
        case 4:
            tipToast(getId("string", "butelconnect_ip_vedio_format_qvga"));
            break;
        case 8:
            tipToast(getId("string", "butelconnect_ip_vedio_format_cif"));
            break;
        case 16:
            tipToast(getId("string", "butelconnect_ip_vedio_format_vga"));
            break;
        default:
            break;
        }
    }

    //邀请对话框
    private void InviteDialog() {
        // Builds and shows the re-invite dialog; every way out clears the inviteDialog reference.
        logD("显示视频邀请对话框");
        // Uses the activity's class name and the value 100 for the CommonDialog constructor.
        inviteDialog =
                new CommonDialog(this, getLocalClassName(),
                        100);
        inviteDialog.setTitle(getId("string", "butelconnect_ip_vedio_reinvite_dlg_title"));
        inviteDialog.setMessage(getId("string", "butelconnect_ip_vedio_reinvite_dlg_content"));
        inviteDialog.setPositiveButton(new CommonDialog.BtnClickedListener() {

            @Override
            public void onBtnClicked() {
                //同意邀请
                inviteDialog = null;
            }
        }, getId("string", "butelconnect_ip_vedio_reinvite_dlg_btn_agree"));

        inviteDialog.setCancleButton(new CommonDialog.BtnClickedListener() {

            @Override
            public void onBtnClicked() {
                //拒绝邀请
                inviteDialog = null;
            }
        }, getId("string", "butelconnect_ip_vedio_reinvite_dlg_btn_refuse"));

        inviteDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                inviteDialog = null;
            }
        });

        // Auto-dismissed after five seconds by MSG_CANCLE_INVITE_DIALOG unless a button or cancel
        // clears it first.
        inviteDialog.showDialog();

        // If a button was pressed first, inviteDialog is already null and the delayed message only
        // logs.
        if (handler != null) {
            handler.sendEmptyMessageDelayed(MSG_CANCLE_INVITE_DIALOG, 5 * 1000L);
        }

        logD("显示视频邀请对话框");
    }

    /**
     * Shows a short toast for non-empty text; null or empty text is ignored.
     */
    private void tipToast(String txt) {
        // TextUtils.isEmpty covers both null and the empty string.
        if (!TextUtils.isEmpty(txt)) {
            Toast.makeText(getBaseContext(), txt, Toast.LENGTH_SHORT).show();
            logD("toast show:" + txt);
        }
    }

    /**
     * Shows a short toast for a string resource id found through getId.
     */
    private void tipToast(int res_id) {
        // Skips non-positive ids, so a name lookup that yields 0 shows nothing.
        if (res_id > 0) {
            Toast.makeText(getBaseContext(), res_id, Toast.LENGTH_SHORT).show();
            logD("toast show:" + getString(res_id));
        }
    }

    // 关闭动画
    private void closeWaitDialog() {
        // Stops the animation and drops the reference; safe to call when nothing is showing.
        if (waitDialog != null) {
            waitDialog.clearAnimation();
            waitDialog = null;
        }
    }

    // 打开动画，展示挂断过程中的动画
    private void openWaitDialog() {
        // Closing first means only one wait animation exists at a time, so waitDialog is always
        // null when the check below runs.
        closeWaitDialog();
        if (waitDialog == null) {
            waitDialog = new CommonWaitDialog(VedioCallActivity.this, getString(getId("string",
                    "butelconnect_ip_call_please_waiting")));
            waitDialog.startAnimation();
        }
    }

    // 打开邀请动画，展示等待对方接受邀请过程中的动画
    private void openInvateWaitDialog() {
        // Same single-instance rule as openWaitDialog, with the waiting-for-acceptance text.
        closeWaitDialog();
        if (waitDialog == null) {
            waitDialog = new CommonWaitDialog(VedioCallActivity.this, getString(getId("string",
                    "butelconnect_ip_vedio_waiting_B_accepting")));
            waitDialog.startAnimation();
        }
    }

    /** 收到挂断处理 */
    private void OnDisconnect(int reason, String sid) {
        // Records the end of the call in CallingData and tears down timers, notification and wait
        // animation; it does not finish the activity, the receiver does.
        LogUtil.d("OnDisconnect:" + reason + ", " + sid);
        // A failure removing the notification is logged so the rest of the cleanup still runs.
        try {
            NotificationUtil.cancelNotifacationById("10");
        } catch (Exception e) {
            LogUtil.e("Exception:", e);
        }
        // Removing the fallback auto-hang-up keeps it from resetting CallingData a second time
        // after this cleanup.
        if (handler != null) {
            handler.removeMessages(MSG_AUTO_HANGUP_DELAY);
            handler.removeMessages(MSG_UPDATE_DURATION);
        }

        //对方挂断振动
        if (CallingData.getStatus() == 2
                && !b_active_finish && !CallingData.isRefuse()) {
            OutCallUtil.vibratorWhenEndCall();
        }

        // End time is stored before the status and data are reset.
        CallingData.setEndtime(System.currentTimeMillis());
        closeWaitDialog();
        // Marks the call as ended so onStop does not push the ongoing notification and onDestroy
        // does not hang up again.
        b_active_finish = true;
        CallingData.setStatus(-1);

        // Clears the shared call data and running flag so a new call can start.
        CallingData.reset(true);
        IpCallActivity.callPageInRunning = false;
    }

    //*********************************************
    //*                  处理器回调
    //*********************************************

    /**
     * 处理远程关闭视频
     */
    private void handleRemoteCameraStatus(int reason) {

        // 0 shows the black background and a toast, 1 hides the background; other values are
        // ignored.
        if (reason == 0) {//远程摄像头被关闭
            initbgImg.setVisibility(View.VISIBLE);
            if (reason == 0) {
                tipToast(getId("string", "butelconnect_ip_vedio_B_closeVedio"));
            } else {
                tipToast(getId("string", "butelconnect_ip_vedio_netlow_cant_show_B_vedio"));
            }
        } else if (reason == 1) {//远程摄像头被打开
            // INVISIBLE keeps the background's space in the layout while letting remote video
            // show.
            initbgImg.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 处理旋转角度的广播接收
     */
    private void handleRemoteRotate(int rotate) {
        // Stores the remote angle first because the remote sizing and getRorateW/getRorateH read
        // it from CallingData.
        LogUtil.d("handleRemoteRotate rotate= " + rotate);
        // Later orientation relayouts also use this stored angle.
        CallingData.setRemoterotate(rotate);
        adjustRomoteSurfaceSizeByOrientation();
    }

    /**
     * 视频中的接收到第一个I帧广播接收
     */
    private void handleFristIFrame() {
        // Hides the black background only when the remote surface exists.
        LogUtil.d("handleFristIFrame");
        if (remoteVideoSurfaceview != null) {
            if (initbgImg != null)
                initbgImg.setVisibility(View.GONE);
        }
    }

    /** 静音广播 */
    private void handleNotificationMakemute(Intent intent) {
        // Sets the microphone icon from the client's current mute state; the intent content is not
        // read.
        if (!client.isMute()) {
            muteBtn.setImageResource(getId("drawable", "butelconnect_connected_op_mac"));
        } else {
            muteBtn.setImageResource(
                    getId("drawable", "butelconnect_connected_op_mac_pressed"));
        }
    }

    /**
     * 网络质量广播接收
     */
    private void handleNetQosNotify(int netQos) {
        // Levels 1 to 4 map to the very good, good, normal and bad signal icons; any other level
        // leaves the icon unchanged.
        LogUtil.d("handleNetQosNotify:" + netQos);
        if (netQosSignalImg != null) {
            // Skipped entirely if the signal icon was not found in the layout.
            switch (netQos) {
            case 1: {
                netQosSignalImg.setImageResource(getId("drawable",
                        "butelconnect_net_signal_verygood"));
            }
                break;
            case 2: {
                netQosSignalImg.setImageResource(getId("drawable",
                        "butelconnect_net_signal_good"));
            }
                break;
            case 3: {
                netQosSignalImg.setImageResource(getId("drawable",
                        "butelconnect_net_signal_normal"));
            }
                break;
            case 4: {
                netQosSignalImg.setImageResource(getId("drawable",
                        "butelconnect_net_signal_bad"));
            }
                break;
            }
        }
    }

    /**
     * Sends an ordered broadcast with no permission, putting data under KEY_BROADCAST_INTENT_DATA
     * only when it is non-null.
     */
    private void sendBroadcase(String actionStr, String data) {
        Intent intent = new Intent();
        intent.setAction(actionStr);
        // A null payload gives an intent with the action alone.
        if (data != null) {
            intent.putExtra("KEY_BROADCAST_INTENT_DATA", data);
        }
        // Ordered broadcasts reach receivers one after another by priority.
        this.sendOrderedBroadcast(intent, null);
    }

    /**
     * Resolves a resource id of the given type by name through ResourceUtil for this activity.
     */
    private int getId(String typeName, String name) {
        return ResourceUtil.getIdByName(this, typeName, name);
    }

}
