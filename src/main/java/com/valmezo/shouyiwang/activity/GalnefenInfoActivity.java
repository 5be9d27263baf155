/*
 * Shows the signed-in user's profile card and handles every edit started from it: avatar, sex,
 * scale, name, farm name, address, password and logging out. initdata copies fields from the
 * shared UserUtil.userInfo into the views. It runs in onCreate and again in onResume, so edits
 * saved by the separate edit screens appear when the user returns. Sex and scale changes go to the
 * server through modifyUser. A new avatar goes camera or album, then the crop screen, then
 * uploadIcon. Each server reply updates userInfo, saves it and then refreshes the views. Logout
 * shows a wait dialog through serviceHadler, calls the logout API, shuts the SDK down in setLogout
 * and then opens the main screen.
 */
package com.valmezo.shouyiwang.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valmezo.shouyiwang.NetPhoneApplication;
import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.UserUtil;
import com.valmezo.shouyiwang.base.BaseActivity;
import com.valmezo.shouyiwang.constant.CommonConstant;
import com.valmezo.shouyiwang.constant.DocumentsHelper;
import com.valmezo.shouyiwang.constant.UmengEventConstant;
import com.valmezo.shouyiwang.http.APIClient;
import com.valmezo.shouyiwang.http.BaseAsyncHttpResponseHandler;
import com.valmezo.shouyiwang.http.ResponseUtil;
import com.valmezo.shouyiwang.http.request.MyCardRequest;
import com.valmezo.shouyiwang.http.response.LoginResponse;
import com.valmezo.shouyiwang.http.response.MyCardResponse;
import com.valmezo.shouyiwang.model.UserInfo;
import com.valmezo.shouyiwang.push.PushManager;
import com.valmezo.shouyiwang.utils.AndroidUtil;
import com.valmezo.shouyiwang.utils.BroadCastUtils;
import com.valmezo.shouyiwang.utils.CommonUtil;
import com.valmezo.shouyiwang.utils.FileUtil;
import com.valmezo.shouyiwang.utils.LogUtil;
import com.valmezo.shouyiwang.view.CircleImageView;
import com.valmezo.shouyiwang.view.CommonDialog;
import com.valmezo.shouyiwang.view.CommonWaitDialog;
import com.valmezo.shouyiwang.view.NetPhoneAlertDialog;
import com.valmezo.shouyiwang.view.TitleBar;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * 个人信息 通讯（视讯）状态 信息页面
 */
public class GalnefenInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message code for serviceHadler that creates the wait dialog if none exists yet.
     */
    public static final int HANDLER_DIALOG_SHOW = 1;

    /**
     * Message code for serviceHadler that closes the wait dialog and clears bar; a second close
     * finds bar null and does nothing.
     */
    public static final int HANDLER_DIALOG_CLOSE = 2;

    /**
     * Message code for serviceHadler that shows the "logged out" toast after setLogout has
     * finished.
     */
    public static final int HANDLER_TOAST_LOGOUT = 3;

    /**
     * Wait dialog owned by serviceHadler; it is created and cleared only inside handleMessage, so
     * its show and close run in the order they were posted.
     */
    private CommonWaitDialog bar;

    /**
     * Fixed name of the cropped avatar; each new pick deletes the old copy first, so one file at a
     * time holds the image that uploadIcon sends.
     */
    public static final String CROPPED_ICON_FILE = "cropped_head_icon.jpg";

    /**
     * Evaluated once when the class loads; camera shots, album copies and the cropped image all go
     * into this folder.
     */
    public static final String HEAD_ICON_DIC = Environment.getExternalStorageDirectory()
            + File.separator + CommonConstant.APP_ROOT_FOLDER + File.separator
            + CommonConstant.HEAD_ICON_FOLDER;

    private RelativeLayout headicon_ly = null;
    private RelativeLayout nickname_ly = null;
    private RelativeLayout sex_ly = null;
    private RelativeLayout address_ly = null;
    private RelativeLayout mobile_ly = null;
    private RelativeLayout changepwd_ly = null;
    private RelativeLayout farm_ly = null;
    private RelativeLayout scale_ly = null;// 规模
    private RelativeLayout isvip_ly = null;
    /**
     * Target file of the crop screen; set in onActivityResult before doCropPhoto, then read by
     * uploadIcon when the crop result arrives.
     */
    private File croppedIconFile = null;
    /**
     * Output file handed to the camera; it is saved and restored across recreation so that the
     * camera result can still find the photo.
     */
    private File headIconFile;

    /**
     * Static, so the triple-tap counter on the mobile row is kept across instances of this screen.
     */
    private static long lastClickTime = 0;
    /**
     * Count of taps after the first that each came less than a second after the previous one;
     * reset to 0 by any slower tap.
     */
    private static int times = 0;
    private CircleImageView userPictureIv;
    private TextView nicknameTv;
    private TextView tvSex;
    private TextView mobileTv;
    private TextView addressTv;
    private TextView farNameTv;
    private Button exitBtn;
    private TextView scaleTv;
    /**
     * Request codes for startActivityForResult; onActivityResult uses them to tell camera, album
     * and crop results apart.
     */
    private static final int REQUEST_TAKE_PHOTO = 3;
    private static final int REQUEST_ALBUM_PHOTO = 4;
    private static final int PHOTO_PICKED_WITH_DATA = 5;// 裁剪照片
    /**
     * Button press animation played on the exit button; it is loaded again by every
     * initWidgetSettingMode call.
     */
    private static Animation scaleAnimation = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera may return to a newly created instance, so the path saved in
        // onSaveInstanceState is read back before any result comes in.
        if (savedInstanceState != null) {
            String savedHeadIconPath = savedInstanceState.getString("GalnefenInfoActivity.head.icon.file");
            if (savedHeadIconPath != null) {
                headIconFile = new File(savedHeadIconPath);
            }
        }
        // Views must be bound before initdata writes into them, which fixes the order of these
        // calls.
        setContentView(R.layout.galnefen_user_info_card);
        initTitleBar();
        initWidgetSettingMode();
        initdata();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved until a camera shot has been started, because headIconFile stays null
        // until then.
        if (headIconFile != null) {
            outState.putString("GalnefenInfoActivity.head.icon.file", headIconFile.getAbsolutePath());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs again on every return to this screen, so values saved by ModifyActivity or
        // ModifyNickNameActivity show without a reload.
        initdata();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The two static dialogs are dismissed and cleared here, so they do not outlive this
        // screen.
        if (cdLogo != null) {
            cdLogo.dismiss();
            cdLogo = null;
        }
        if (cdCommunication != null) {
            cdCommunication.dismiss();
            cdCommunication = null;
        }
        super.onDestroy();
        LogUtil.begin("");
        // This posts a close message instead of closing at once; serviceHadler closes the wait
        // dialog later on its thread.
        closeWaitDialog();
        LogUtil.end("");
    }

    /**
     * 初始化TitleBar
     */
    private void initTitleBar() {
        // Enables the back action and sets the title text on the bar that BaseActivity provides.
        TitleBar titleBar = this.getTitleBar();
        titleBar.enableBack();
        titleBar.setTitle("个人信息");
    }

    /**
     * 初始化控件设置模式
     */
    private void initWidgetSettingMode() {

        // All rows are found in the activity layout; the text views are then looked up inside
        // their own rows.
        headicon_ly = (RelativeLayout) findViewById(R.id.me_info_layout);
        nickname_ly = (RelativeLayout) findViewById(R.id.nickname_layout);
        sex_ly = (RelativeLayout) findViewById(R.id.sex_layout);
        address_ly = (RelativeLayout) findViewById(R.id.address_layout);
        mobile_ly = (RelativeLayout) findViewById(R.id.mobile_layout);
        changepwd_ly = (RelativeLayout) findViewById(R.id.changepwd_layout);
        farm_ly = (RelativeLayout) findViewById(R.id.farm_layout);
        scale_ly = (RelativeLayout) findViewById(R.id.scale_layout);
        isvip_ly = (RelativeLayout) findViewById(R.id.isvip_layout);

        userPictureIv = (CircleImageView) headicon_ly.findViewById(R.id.personal_avatar_iv);
        tvSex = (TextView) sex_ly.findViewById(R.id.tv_sex);
        nicknameTv = (TextView) nickname_ly.findViewById(R.id.nickname);
        farNameTv = (TextView) farm_ly.findViewById(R.id.farm_name__tv);
        scaleTv = (TextView) scale_ly.findViewById(R.id.scale_tv);
        addressTv = (TextView) address_ly.findViewById(R.id.address);
        mobileTv = (TextView) mobile_ly.findViewById(R.id.mobile);
        exitBtn = (Button) findViewById(R.id.exit);

        // Loaded here so that the exit case in onClick has an animation to play; onClick still
        // checks it for null.
        scaleAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_button);

        // One listener serves every row except mobile; onClick sorts them by view id.
        headicon_ly.setOnClickListener(this);
        nickname_ly.setOnClickListener(this);
        sex_ly.setOnClickListener(this);
        farm_ly.setOnClickListener(this);
        scale_ly.setOnClickListener(this);
        isvip_ly.setOnClickListener(this);
        address_ly.setOnClickListener(this);
        changepwd_ly.setOnClickListener(this);
        exitBtn.setOnClickListener(this);
        // The mobile row has its own listener because it opens the hidden diagnostics dialog
        // instead of an editor.
        mobile_ly.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 连续快速点击3次手机号可以弹出通讯相关信息
                long time = System.currentTimeMillis();
                long timeD = time - lastClickTime;
                // Example: taps at 5000, 5400 and 5800 ms give gaps of 5000, 400 and 400, so times
                // goes 0, 1, 2. A zero or negative gap also resets the count.
                if (0 < timeD && timeD < 1000) {
                    times++;
                } else {
                    times = 0;
                }
                lastClickTime = time;

                // Fires on the third quick tap and again on every further quick tap, because times
                // keeps rising until a slow tap resets it.
                if (times > 1) {
                    showCommunicationInfoDialog();
                }
            }
        });
    }

    /**
     * 通讯信息对话框
     */
    public static CommonDialog cdCommunication;

    @SuppressLint("NewApi")
    @TargetApi(11)
    private void showCommunicationInfoDialog() {
        // Each call builds a new dialog and stores it in the static field; onDestroy dismisses
        // whichever one was stored last.
        cdCommunication = new CommonDialog(this, getLocalClassName(), 300);
        cdCommunication.addSpecialView(R.layout.dialog_show_communication_info);
        cdCommunication.setCanceledOnTouchOutside(true);

        // Title, button row and divider lines are hidden, so the dialog shows only the info text.
        TextView titleView = (TextView) cdCommunication.getContentView()
                .findViewById(R.id.tv_title);
        titleView.setVisibility(View.GONE);

        LinearLayout operation_layout =
                (LinearLayout) cdCommunication.getContentView().findViewById(R.id.operation_layout);
        operation_layout.setVisibility(View.GONE);

        View view = cdCommunication.getContentView().findViewById(R.id.line2);
        view.setVisibility(View.GONE);
        view = cdCommunication.getContentView().findViewById(R.id.line1);
        view.setVisibility(View.GONE);
        // The dialog is shown first and filled afterwards; the text view already exists in its
        // content view.
        cdCommunication.showDialog();

        // 设置对话框内容
        final TextView tvInfo = (TextView) cdCommunication.getContentView().findViewById(
                R.id.tv_info);
        StringBuilder sbInfo = new StringBuilder();

        // Butel通讯信息
        String nameSDK = "通讯SDK名称:";
        String nameStatus = "连接状态:";
        sbInfo.append(nameSDK + " Galnefen SDK" + "\n");
        // nube号
        sbInfo.append("视讯号:" + NetPhoneApplication.p2pAgentMgr.getNubeNum() + "\n");
        // nube密码
        sbInfo.append("ps:" + maskInfo(NetPhoneApplication.p2pAgentMgr.getPassword()) + "\n");
        // appKey
        sbInfo.append("AppKey:" + maskInfo(NetPhoneApplication.p2pAgentMgr.getAPP_KEY()) + "\n");

        // Codes 1 to 4 each append one status line, and any other value appends none, so the SDK
        // block then has no status line.
        int conStatus = NetPhoneApplication.p2pAgentMgr.getLoginStatus();
        switch (conStatus) {
            case 1:
                sbInfo.append(nameStatus + "未初始化" + "\n");
                break;
            case 2:
                sbInfo.append(nameStatus + "未登录" + "\n");
                break;
            case 3:
                sbInfo.append(nameStatus + "登录成功但未关联坐席" + "\n");
                break;
            case 4:
                sbInfo.append(nameStatus + "登录成功且关联坐席成功" + "\n");
                break;

            // An unknown status code adds no line; the blank line below still separates the
            // sections.
            default:
                break;
        }
        sbInfo.append("\n");

        // 长连接信息
        sbInfo.append(nameSDK + "OpenFire SDK" + "\n");
        sbInfo.append("手机号:" + NetPhoneApplication.smackMange.getOpenFireAccount() + "\n");
        if (NetPhoneApplication.smackMange.isLogined()) {
            sbInfo.append(nameStatus + "已登录" + "\n");
        } else {
            sbInfo.append(nameStatus + "未登录" + "\n");
        }
        sbInfo.append("\n");

        // 推送信息
        if (PushManager.getPlatformType().equals("1")) {
            sbInfo.append(nameSDK + "信鸽推送 SDK" + "\n");
        } else {
            sbInfo.append(nameSDK + "小米推送 SDK" + "\n");
        }
        // The push status shows whether the push token has been reported, with the token itself
        // masked below.
        if (NetPhoneApplication.ps.isReportPush()) {
            sbInfo.append(nameStatus + "已上报" + "\n");
        } else {
            sbInfo.append(nameStatus + "未上报" + "\n");
        }
        // The token is masked too, so the text shown and copied holds only six stars or nothing.
        sbInfo.append("Token" + maskInfo(NetPhoneApplication.ps.getCurPushToken()) + "\n");
        sbInfo.append("\n");

        // 设置内容
        tvInfo.setText(sbInfo.toString());

        // 添加长按事件监听，复制通讯信息
        tvInfo.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // A long press copies the text as shown to the clipboard, masked fields included,
                // so it can be pasted into a report.
                ClipboardManager cm = (ClipboardManager) getApplicationContext().getSystemService(
                        Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("copy", tvInfo.getText().toString());
                cm.setPrimaryClip(clip);
                CommonUtil.showToast("通讯信息已复制,可直接粘贴");
                return true;
            }
        });
    }

    /**
     * Hides both the value and its length. Example: "abc" and a 40-character key both become
     * "******", while null or "" gives "".
     */
    private static String maskInfo(String value) {
        return TextUtils.isEmpty(value) ? "" : "******";
    }

    /**
     * 初始化数据显示
     */
    private void initdata() {
        // 从当前用户信息中获取
        UserInfo userinfo = UserUtil.userInfo;

        // If no user is loaded, the views keep whatever text they already had.
        if (userinfo != null) {
            String name = userinfo.getName();
            // An empty name or farm name shows the "unfilled" placeholder instead of a blank row.
            if (TextUtils.isEmpty(name)) {
                name = this.getString(R.string.setting_unfilled);
            }
            nicknameTv.setText(name);

            String framName = userinfo.getFarmName();
            if (TextUtils.isEmpty(framName)) {
                framName = this.getString(R.string.setting_unfilled);
            }
            farNameTv.setText(framName);

            // The logo URI is passed as is; ImageLoader fetches and caches it and then fills the
            // round image view.
            String iconUri = userinfo.getLogo();
            ImageLoader.getInstance().displayImage(iconUri, userPictureIv);


            // 性别
            String sex = userinfo.getSex();
            // Only "1" and "2" are mapped, matching the values sent by showChangeSexDialog; any
            // other value leaves the label unchanged.
            if ("1".equals(sex)) {
                tvSex.setText("男");
            } else if ("2".equals(sex)) {
                tvSex.setText("女");
            }
            // 电话
            if (!TextUtils.isEmpty(userinfo.getPhone())) {
                // Phone and address are set only when they are non-empty, so an empty value leaves
                // the layout's default text.
                mobileTv.setText(userinfo.getPhone());
            }

            // 地址
            if (!TextUtils.isEmpty(userinfo.getAddress())) {
                addressTv.setText(userinfo.getAddress());
            }

            // 规模
            if (!TextUtils.isEmpty(userinfo.getScale())) {
                // Unlike phone and address, an empty scale shows the "please select" prompt.
                scaleTv.setText(userinfo.getScale());
            } else {
                scaleTv.setText(getString(R.string.setting_please_select));
            }
        }
    }

    @Override
    public void onClick(View arg0) {
        // Each case first records an analytics event and then opens an editor or a dialog.
        switch (arg0.getId()) {
            case R.id.changepwd_layout:// 修改密码
                MobclickAgent.onEvent(GalnefenInfoActivity.this,
                        UmengEventConstant.EVENT_SETTING_MODIFYPASSWORD);
                Intent intent = new Intent(this, ModifyNickNameActivity.class);
                // The edit screens choose their mode from key_of_type: 2 for password, 1 for
                // nickname, 4 for farm name and 5 for address. VALUE carries the current value so
                // it can be edited in place.
                intent.putExtra("key_of_type", 2);
                startActivity(intent);
                break;
            case R.id.me_info_layout:
                // 修改头像
                MobclickAgent.onEvent(GalnefenInfoActivity.this,
                        UmengEventConstant.EVENT_SETTING_HEADICON);
                showModifyUserIconDialog();
                break;
            case R.id.nickname_layout:
                // 修改昵称
                MobclickAgent.onEvent(GalnefenInfoActivity.this,
                        UmengEventConstant.EVENT_SETTING_NICKNAME);
                // This reads UserUtil.userInfo without a null check, unlike initdata, so it
                // assumes a user is loaded.
                String nickName = UserUtil.userInfo.getName();
                Intent intent1 = new Intent(this, ModifyNickNameActivity.class);
                intent1.putExtra("key_of_type", 1);
                intent1.putExtra("VALUE", nickName);
                startActivity(intent1);
                break;
            case R.id.sex_layout:
                // 修改性别
                MobclickAgent.onEvent(GalnefenInfoActivity.this, UmengEventConstant.EVENT_SETTING_SEX);
                showChangeSexDialog();
                break;

            case R.id.address_layout:
                // 修改地址
                MobclickAgent.onEvent(GalnefenInfoActivity.this,
                        UmengEventConstant.EVENT_SETTING_NICKNAME);
                // Address and farm name go to ModifyActivity, while password and nickname go to
                // ModifyNickNameActivity.
                String address = UserUtil.userInfo.getAddress();
                Intent intent2 = new Intent(this, ModifyActivity.class);
                intent2.putExtra("key_of_type", 5);
                intent2.putExtra("VALUE", address);
                startActivity(intent2);
                break;
            case R.id.farm_layout:
                // 修改厂名
                MobclickAgent.onEvent(GalnefenInfoActivity.this,
                        UmengEventConstant.EVENT_SETTING_NICKNAME);
                Intent intent3 = new Intent(this, ModifyActivity.class);
                String farmName = UserUtil.userInfo.getFarmName();
                intent3.putExtra("key_of_type", 4);
                intent3.putExtra("VALUE", farmName);
                startActivity(intent3);
                break;
            case R.id.scale_layout:
                // 修改规模
                MobclickAgent.onEvent(GalnefenInfoActivity.this, UmengEventConstant.EVENT_SETTING_SEX);
                showChangeScaleDialog();
                break;
            case R.id.exit:
                MobclickAgent.onEvent(GalnefenInfoActivity.this,
                        UmengEventConstant.EVENT_SETTING_MODIFYPASSWORD);
                // 登出按钮动画
                if (scaleAnimation != null) {
                    // The animation only plays on the button; the confirm dialog opens at once
                    // without waiting for it to end.
                    exitBtn.startAnimation(scaleAnimation);
                }
                // 显示退出登录对话框
                logOffDialog();
                break;
        }
    }

    /**
     * Asks the user to confirm. Only the positive button does anything, and the cancel button and
     * the cancel listener have no effect.
     */
    private void logOffDialog() {
        CommonDialog dialog = new CommonDialog(GalnefenInfoActivity.this, getLocalClassName(), 301);
        dialog.setTitle(R.string.exit_dialog_title);
        dialog.setMessage("确定退出登录?");
        dialog.setPositiveButton(new CommonDialog.BtnClickedListener() {
            // One request object is created per dialog and sent with every tap on the confirm
            // button.
            MyCardRequest request = new MyCardRequest();

            @Override
            public void onBtnClicked() {
                // The wait dialog is posted before the request so that it shows while the request
                // is pending; onFinish closes it.
                GalnefenInfoActivity.this.startWaitDialog();
                APIClient.logout(request, new BaseAsyncHttpResponseHandler() {
                    @Override
                    protected void onPreExecute() {
                    }

                    @Override
                    public void onFinish() {
                        // This runs after success and failure alike; on a successful logout
                        // setLogout has already closed the dialog, so this second close does
                        // nothing.
                        GalnefenInfoActivity.this.closeWaitDialog();
                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        super.onSuccess(statusCode, content);
                        LoginResponse response;
                        // A response that cannot be parsed or checked only closes the wait dialog.
                        // A toast reports the failure and the user stays logged in.
                        try {
                            // Gson parsing and checkObjResponse can both throw; either one ends up
                            // in the same "logout error" toast as a server refusal.
                            response = new Gson().fromJson(content, LoginResponse.class);
                            ResponseUtil.checkObjResponse(response);
                        } catch (Exception e) {
                            GalnefenInfoActivity.this.closeWaitDialog();
                            CommonUtil.showToast("退出异常");
                            return;
                        }

                        // Only a reply that parses and reports success clears the account; any
                        // other reply keeps the user logged in.
                        if (response.isSuccess()) {
                            setLogout();
                        } else {
                            GalnefenInfoActivity.this.closeWaitDialog();
                            CommonUtil.showToast("退出异常");
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        // Network failures keep the user logged in and show the generic
                        // request-failed toast.
                        GalnefenInfoActivity.this.closeWaitDialog();
                        CommonUtil.showToast(R.string.text_request_fail, GalnefenInfoActivity.this);
                    }
                });
            }
        }, R.string.exit_dialog_title);
        dialog.setCancleButton(new CommonDialog.BtnClickedListener() {

            @Override
            public void onBtnClicked() {
            }
        }, R.string.cancel_message);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        dialog.showDialog();
    }

    /**
     * 退出当前账号
     */
    private void setLogout() {
        // Blocks the calling thread until the SDK shutdown has finished, then clears the account
        // and leaves the screen.
        LogUtil.begin("");

        // 在单线程池中关闭SDK，并等待其执行结束后再继续后面的操作
        ExecutorService service = Executors.newFixedThreadPool(1);
        // A single-thread pool that accepts one task; shutdown followed by awaitTermination turns
        // that task into a blocking call.
        service.execute(new Runnable() {
            @Override
            public void run() {
                NetPhoneApplication.setSDKOff();
            }
        });
        // shutdown lets the task already queued finish, and awaitTermination then waits for it
        // with no real time limit.
        service.shutdown();

        try {
            // If the wait is interrupted, the trace is printed and logout goes on anyway, perhaps
            // before setSDKOff has returned.
            service.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // 清空账号
        // UserUtil.logout() 已发出 OPENFIRE_ACTION_UPDATE（通知OpenFire长连接更新），不再重复发送
        UserUtil.logout();

        // Account data is cleared before the main screen opens, so that screen starts with no
        // logged-in user.
        Log.e("123", "退出完成");
        closeWaitDialog();
        // 跳转到主页面的第4个标签
        Intent login_intent = new Intent();
        // Tab index 3 is the fourth tab of MainFragmentActivity, the one chosen after logout.
        login_intent.setClass(getBaseContext(), MainFragmentActivity.class);
        login_intent.putExtra(MainFragmentActivity.TAB_INDICATOR_INDEX, 3);
        startActivity(login_intent);
        // The toast is posted through serviceHadler and shown later, when the handler processes
        // the message.
        serviceHadler.sendEmptyMessage(HANDLER_TOAST_LOGOUT);
        // 结束当前页面
        finish();
        LogUtil.end("");
    }

    /**
     * 选择性别的弹出对话框
     */
    private void showChangeSexDialog() {
        // The first button sends "1" and the second sends "2", the codes that initdata maps to 男
        // and 女.
        NetPhoneAlertDialog menuDlg = new NetPhoneAlertDialog(GalnefenInfoActivity.this);
        menuDlg.addButtonFirst(new NetPhoneAlertDialog.MenuClickedListener() {
            public void onMenuClicked() {
                modifyUserSex("1");
            }
        }, "男", R.drawable.sex_male);

        menuDlg.addButtonSecond(new NetPhoneAlertDialog.MenuClickedListener() {
            public void onMenuClicked() {
                modifyUserSex("2");
            }
        }, "女", R.drawable.sex_female);
        menuDlg.show();
    }

    /**
     * 选择规模的弹出对话框
     */
    private void showChangeScaleDialog() {
        // Six fixed ranges; the label text is sent as the scale value, so the server stores these
        // exact strings.
        NetPhoneAlertDialog scaleDlg = new NetPhoneAlertDialog(GalnefenInfoActivity.this);
        scaleDlg.addButtonFirst(new NetPhoneAlertDialog.MenuClickedListener() {
            public void onMenuClicked() {
                modifyUserScale("100以下");
            }
        }, "100以下");

        scaleDlg.addButtonSecond(new NetPhoneAlertDialog.MenuClickedListener() {
            public void onMenuClicked() {
                modifyUserScale("101-200");
            }
        }, "101-200");
        scaleDlg.addButtonThird(new NetPhoneAlertDialog.MenuClickedListener() {
            public void onMenuClicked() {
                modifyUserScale("201-300");
            }
        }, "201-300");
        scaleDlg.addButtonForth(new NetPhoneAlertDialog.MenuClickedListener() {
            public void onMenuClicked() {
                modifyUserScale("301-400");
            }
        }, "301-400");
        scaleDlg.addButtonFive(new NetPhoneAlertDialog.MenuClickedListener() {
            public void onMenuClicked() {
                modifyUserScale("401-500");
            }
        }, "401-500");
        scaleDlg.addButtonSix(new NetPhoneAlertDialog.MenuClickedListener() {
            public void onMenuClicked() {
                modifyUserScale("500以上");
            }
        }, "500以上");

        scaleDlg.show();

    }

    public static CommonDialog cdLogo;

    private void showModifyUserIconDialog() {
        // Same stripped-down dialog layout as the diagnostics dialog, but with two buttons for the
        // photo source.
        cdLogo = new CommonDialog(GalnefenInfoActivity.this, getLocalClassName(), 300);
        cdLogo.addSpecialView(R.layout.me_modify_user_photo);
        cdLogo.setCanceledOnTouchOutside(true);

        TextView titleView = (TextView) cdLogo.getContentView().findViewById(R.id.tv_title);
        titleView.setVisibility(View.GONE);

        LinearLayout operation_layout =
                (LinearLayout) cdLogo.getContentView().findViewById(R.id.operation_layout);
        operation_layout.setVisibility(View.GONE);

        View view = cdLogo.getContentView().findViewById(R.id.line2);
        view.setVisibility(View.GONE);
        view = cdLogo.getContentView().findViewById(R.id.line1);
        view.setVisibility(View.GONE);

        // Shown before the buttons are wired, because the buttons are found in the content view
        // the dialog creates.
        cdLogo.showDialog();

        Button btn1 = (Button) cdLogo.getContentView().findViewById(R.id.button1);
        btn1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Repeated fast taps are ignored, so only one camera or picker launch starts.
                if (CommonUtil.isFastDoubleClick()) {
                    return;
                }
                LogUtil.d("SettingFragment 调用系统拍照");
                // The dialog is dismissed after the launch, and the result comes back to
                // onActivityResult.
                getPicFromCapture();
                cdLogo.dismiss();
            }
        });

        Button btn2 = (Button) cdLogo.getContentView().findViewById(R.id.button2);
        btn2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (CommonUtil.isFastDoubleClick()) {
                    return;
                }
                LogUtil.d("SettingFragment 调用系统相册");
                // Any app that can return an image may answer, so the result may be a file URI or
                // a content URI; onActivityResult handles both.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_ALBUM_PHOTO);
                cdLogo.dismiss();
            }
        });
    }

    private void getPicFromCapture() {
        // The camera writes into external storage, so nothing is launched when storage is not
        // mounted.
        final String status = Environment.getExternalStorageState();
        // 判断sd卡是否存在
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            initHeadIconFile();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes the full-size photo straight to headIconFile, so the result intent
            // is not needed for this case.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(headIconFile));
            LogUtil.d("调用系统的拍照功能");
            startActivityForResult(intent, REQUEST_TAKE_PHOTO);
        } else {
            CommonUtil.showToast(R.string.check_sd_card, GalnefenInfoActivity.this);
            LogUtil.d("Toast:没有发现sd卡，请检查sd卡安装是否正确");
        }
    }

    private void initHeadIconFile() {
        try {
            // headIconFile first points to the folder so it can be created, then it is reassigned
            // to the real photo file.
            headIconFile = new File(HEAD_ICON_DIC);
            if (!headIconFile.exists()) {
                headIconFile.mkdirs();
            }
            // A millisecond timestamp gives each shot its own name, such as
            // nube_photo<millis>.jpg, so older shots are not overwritten.
            headIconFile =
                    new File(HEAD_ICON_DIC, "nube_photo"
                            + System.currentTimeMillis() + ".jpg");
        } catch (Exception e) {
            LogUtil.e("initHeadIconFile Exception:", e);
        }
    }

    /**
     * Constructs an intent for image cropping. 调用图片剪辑程序
     */
    protected void doCropPhoto(File f) {
        // Opens the app's own crop screen with the source path and the target path; it assumes
        // croppedIconFile was already set by the caller.
        try {
            LogUtil.d("启动gallery去剪辑这个照片");
            Intent intent = new Intent(GalnefenInfoActivity.this, ClipPictureActivity.class);
            intent.putExtra("image_path_original", f.getAbsolutePath());
            // The crop screen writes its output to this path, and uploadIcon later reads from the
            // same path.
            intent.putExtra("image_path_after_crop", croppedIconFile.getAbsolutePath());
            startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
        } catch (Exception e) {
            Toast.makeText(this, AndroidUtil.getString(R.string.clipping_photos_failure),
                    Toast.LENGTH_SHORT).show();
            LogUtil.e("Toast:剪辑图片失败", e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.begin("");
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so no cleanup or toast happens for them.
        if (resultCode == RESULT_OK) {
            try {
                switch (requestCode) {
                    case REQUEST_TAKE_PHOTO:
                        // 调用相机返回
                        CommonUtil.scanFileAsync(this, headIconFile.getAbsolutePath());
                        LogUtil.d("从相机返回");
                        // The old cropped file is deleted so that a leftover image can't be
                        // uploaded if the new crop writes nothing.
                        croppedIconFile =
                                new File(HEAD_ICON_DIC, CROPPED_ICON_FILE);
                        // 删除旧的裁剪图片
                        if (croppedIconFile.exists()) {
                            croppedIconFile.delete();
                        }
                        doCropPhoto(headIconFile);
                        break;
                    case REQUEST_ALBUM_PHOTO:
                        LogUtil.d("从相册返回");
                        croppedIconFile =
                                new File(HEAD_ICON_DIC, CROPPED_ICON_FILE);
                        // 删除旧的裁剪图片
                        if (croppedIconFile.exists()) {
                            croppedIconFile.delete();
                        }
                        String filePath = "";
                        // The picker result is turned into a local path: first through
                        // DocumentsHelper, then from the raw data string, then by copying the
                        // content.
                        Uri uri = data.getData();
                        if (uri != null) {
                          filePath = DocumentsHelper.getPath(this,uri);
                        }
                        if (TextUtils.isEmpty(filePath)) {
                            filePath = data.getDataString();
                            if (!TextUtils.isEmpty(filePath)
                                    && filePath.startsWith("file:///")) {
                                filePath = filePath.replace("file://", "");
                                try {
                                    // If decoding is not supported, the trace is printed and the
                                    // undecoded path is kept.
                                    filePath = URLDecoder.decode(filePath, "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            } else if (!TextUtils.isEmpty(filePath)) {
                                filePath = DocumentsHelper.copyToFile(this, uri,
                                        new File(HEAD_ICON_DIC, "nube_album" + System.currentTimeMillis() + ".jpg"));
                            }
                        }
                        // All three lookups failed, so a toast is shown and no crop starts.
                        if (TextUtils.isEmpty(filePath)) {
                            Toast.makeText(GalnefenInfoActivity.this,
                                    AndroidUtil.getString(R.string.clipping_photos_failure),
                                    Toast.LENGTH_SHORT).show();
                            LogUtil.d("取图失败");
                            break;
                        }
                        doCropPhoto(new File(filePath));
                        break;
                    case PHOTO_PICKED_WITH_DATA:
                        LogUtil.d("裁剪照片 返回");
                        // The crop result carries no data; the image is read from croppedIconFile,
                        // which was set when the photo was picked.
                        uploadIcon();
                        userPictureIv.setVisibility(View.VISIBLE);
                        break;

                    default:
                        break;
                }
            } catch (Exception e) {
                // Any exception in the three cases, such as a null data intent or a null file,
                // shows a single "avatar change failed" toast.
                CommonUtil.showToast(AndroidUtil
                        .getString(R.string.modify_headpic_failure));
                LogUtil.e("修改头像失败", e);
            }
        }
        LogUtil.end("");
    }

    /**
     * 上传头像
     */
    private void uploadIcon() {
        // Reads the file that the crop screen wrote to the fixed cropped path.
        String logoPath = croppedIconFile.getAbsolutePath();
        LogUtil.d("头像本地路径>>>>>>>>>" + logoPath);

        // If Base64 encoding failed above, the request is still sent, just without a logo set.
        MyCardRequest request = new MyCardRequest();

        // 头像
        try {
            String logo = FileUtil.file2Base64(logoPath);
            request.setLogo(logo);
        } catch (Exception e) {
            LogUtil.e("修改头像失败", e);
        }

        // 上传
        APIClient.setLogo(request, new BaseAsyncHttpResponseHandler() {

            @Override
            protected void onPreExecute() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                MyCardResponse response;
                try {
                    response = new Gson().fromJson(content, MyCardResponse.class);
                    ResponseUtil.checkObjResponse(response);
                } catch (Exception e) {
                    LogUtil.e("修改头像失败", e);
                    CommonUtil.showToast(AndroidUtil
                            .getString(R.string.modify_headpic_failure));
                    return;
                }

                // The stored logo is taken from the server reply, not from the local file, so the
                // URI shown is the server's URI.
                if (response.isSuccess()) {
                    CommonUtil.showToast("修改成功");
                    // 更新内存中数据
                    UserUtil.userInfo.setLogo(response.getData().getLogo());
                    // 更新保存中数据
                    UserUtil.saveUserInfo();
                    // 更新展示中的数据
                    ImageLoader.getInstance().displayImage(UserUtil.userInfo.getLogo(), userPictureIv);
                } else {
                    // A server refusal shows the server's own message instead of a fixed text.
                    CommonUtil.showToast(response.getMsg());
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                CommonUtil.showToast(R.string.text_request_fail, GalnefenInfoActivity.this);
            }
        });
    }

    /*
     * 修改用户的性别
     */
    private void modifyUserSex(String gender) {
        // 修改性别
        modifyUser(gender, "", "");
    }

    /**
     * 修改用户规模
     * 
     * @param scale 规模
     */
    private void modifyUserScale(String scale) {
        // 修改规模
        modifyUser("", scale, "");
    }

    /**
     * 修改用户
     * 
     * @param gender 性别
     * @param scale 规模
     * @param nickName 昵称
     */
    private void modifyUser(String gender, String scale, String nickName) {
        // Only non-empty arguments are set, so a sex change leaves scale and name out of the
        // request and the reverse.
        MyCardRequest request = new MyCardRequest();
        if (!TextUtils.isEmpty(gender))
            request.setSex(gender);
        if (!TextUtils.isEmpty(scale))
            request.setScale(scale);
        if (!TextUtils.isEmpty(nickName))
            request.setName(nickName);

        // Network failure shows a toast, and userInfo is left untouched until a successful reply
        // arrives.
        APIClient.updateUserInfo(request, new BaseAsyncHttpResponseHandler() {

            @Override
            protected void onPreExecute() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                LoginResponse response;
                try {
                    response = new Gson().fromJson(content, LoginResponse.class);
                    ResponseUtil.checkObjResponse(response);
                } catch (Exception e) {
                    LogUtil.e("修改个人信息失败", e);
                    CommonUtil.showToast("修改个人信息失败");
                    return;
                }

                // A reply that fails parsing or checking has already returned above; only an
                // explicit success changes local data.
                if (response.isSuccess()) {
                    CommonUtil.showToast("修改成功");
                    // 更新内存中的数据
                    System.out.println(response.getData().getUserInfo().getScale());
                    // Sex, name and scale are all copied from the returned user, so a one-field
                    // change also overwrites the other two with the server's values.
                    UserUtil.userInfo.setSex(response.getData().getUserInfo().getSex());
                    UserUtil.userInfo.setName(response.getData().getUserInfo().getName());
                    UserUtil.userInfo.setScale(response.getData().getUserInfo().getScale());
                    // 更新保存中的数据
                    UserUtil.saveUserInfo();
                    // 更新展示中的数据
                    initdata();
                } else {
                    CommonUtil.showToast(response.getMsg());
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                CommonUtil.showToast(R.string.text_request_fail, GalnefenInfoActivity.this);
            }
        });
    }

    /**
     * These only post messages, so they can be called from any thread; the dialog itself is
     * changed on serviceHadler's thread.
     */
    private void startWaitDialog() {
        serviceHadler.sendEmptyMessage(HANDLER_DIALOG_SHOW);
    }

    private void closeWaitDialog() {
        serviceHadler.sendEmptyMessage(HANDLER_DIALOG_CLOSE);
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that created
     * the activity, which is its main thread.
     */
    Handler serviceHadler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_DIALOG_SHOW:
                    // Repeated show messages reuse the one dialog that exists, so only one wait
                    // dialog is ever made.
                    if (bar == null) {
                        LogUtil.d("正在退出登录中");
                        bar = new CommonWaitDialog(GalnefenInfoActivity.this, AndroidUtil
                                .getString(R.string.login_logout_content));
                    }
                    break;
                case HANDLER_DIALOG_CLOSE:
                    // Close runs clearAnimation and drops the reference; a close with no open
                    // dialog does nothing.
                    if (bar != null) {
                        LogUtil.d("关闭等待对话框");
                        bar.clearAnimation();
                        bar = null;
                    }
                    break;
                case HANDLER_TOAST_LOGOUT:
                    // Runs after setLogout has already called finish, so this toast shows while
                    // the screen is closing.
                    CommonUtil.showToast("退出成功");
                    break;
            }
        }
    };

}
