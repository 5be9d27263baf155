/*
 * Drives the user's profile card in two layouts chosen by the START_MODE intent extra. Setting
 * mode shows the stored nickname, sex, number, mobile and avatar, and opens editors or dialogs for
 * each row. Register mode collects a nickname, sex and optional avatar, then saves them and always
 * moves on to the main screen. An avatar goes through one chain in both modes: camera or gallery
 * result, then ClipPictureActivity writes croppedIconFile, then uploadIcon posts that file, and
 * the returned path is bound or saved on the account server. The preference store (daoPre) is read
 * on each resume and written after each successful server call, so screens reading those keys stay
 * in step.
 */
package com.valmezo.netphone.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.asyncTask.AsyncTasks;
import com.valmezo.netphone.asyncTask.AsyncTasks.ListenerFaliureResult;
import com.valmezo.netphone.asyncTask.AsyncTasks.ListenerResult;
import com.valmezo.shouyiwang.constant.DocumentsHelper;
import com.valmezo.netphone.component.BottomMenuWindow.MenuClickedListener;
import com.valmezo.shouyiwang.view.CommonDialog;
import com.valmezo.shouyiwang.view.CommonDialog.BtnClickedListener;
import com.valmezo.shouyiwang.view.NetPhoneAlertDialog;
import com.valmezo.shouyiwang.view.TitleBar;
import com.valmezo.shouyiwang.constant.CommonConstant;
import com.valmezo.shouyiwang.constant.UmengEventConstant;
import com.valmezo.netphone.constant.UrlConstant;
import com.valmezo.netphone.preference.DaoPreference;
import com.valmezo.netphone.preference.DaoPreference.PrefType;
import com.valmezo.netphone.ui.activity.NubeContacts.ModifyActivity;
import com.valmezo.shouyiwang.utils.AndroidUtil;
import com.valmezo.shouyiwang.utils.CommonUtil;
import com.valmezo.shouyiwang.utils.LogUtil;
import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.view.ImageLoadUtils;
import com.valmezo.shouyiwang.view.RoundedImageViewSYW;
import com.valmezo.sip.constant.CallManageConstant;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 名片详情页面
 */
public class GalnefenInfoActivity extends BaseActivity implements OnClickListener
{
    /**
     * 用户已经修改的头像临时存储地址
     */
    public static final String HEAD_ICON_DIC = Environment.getExternalStorageDirectory() + File.separator + "shouyiwang" + File.separator + CommonConstant.HEAD_ICON_FOLDER;
    /**
     * Fixed name for the crop output inside HEAD_ICON_DIC, so each new pick deletes and then
     * reuses the same file.
     */
    public static final String CROPPED_ICON_FILE = "cropped_head_icon.jpg";
    /**
     * Static, so it is shared by every instance; showModifyUserIconDialog assigns it and onDestroy
     * dismisses it and clears it.
     */
    public static CommonDialog dialog;
    /**
     * 该界面启动模式
     */
    public static final String START_MODE = "GalnefenInfoActivity.start.mode";
    /**
     * Value passed in the START_MODE extra; any missing extra falls back to setting mode in
     * onCreate.
     */
    public static final int MODE_VALUE_SETTING = 0;
    public static final int MODE_VALUE_REGISTER = 1;
    /**
     * Request codes that let onActivityResult tell the camera, gallery and crop results apart.
     */
    private static final int REQUEST_TAKE_PHOTO = 3;
    private static final int REQUEST_ALBUM_PHOTO = 4;
    private static final int PHOTO_PICKED_WITH_DATA = 5;

    /**
     * Fixed once in onCreate; the layout, title bar, widget setup, resume refresh and every server
     * callback branch on it.
     */
    private int mode = MODE_VALUE_SETTING;
    // 昵称
    private TextView nicknameTv;
    // 牛蛙号
    private TextView nubeTv;
    private RoundedImageViewSYW headicon = null;
    private TextView nubeNumberTv = null;
    private EditText nickNameEt = null;
    private ImageView editDelBtn = null;
    private RadioGroup radioGroup = null;
    private Button submitBtn = null;
    /**
     * Default sex sent on submit if the radio group is never changed; the radio listener
     * overwrites it with the localized string resource.
     */
    private String sexString = "男";
    /**
     * Captured from the input on submit, so the upload callback can still send it after the
     * request returns.
     */
    private String nicknameString = "";
    // 手机号码
    private TextView mobileTv;
    // 性别
    private ImageView sexIv;
    // 头像
    private RoundedImageViewSYW userPictureIv;
    private RelativeLayout headicon_ly = null;
    private RelativeLayout nickname_ly = null;
    private RelativeLayout sex_ly = null;
    private RelativeLayout nube_ly = null;
    private RelativeLayout mobile_ly = null;
    private RelativeLayout changepwd_ly = null;
    private Button exitBtn;
    private DaoPreference daoPre = null;
    /**
     * 昵称输入框监听：过滤表情符号并限制长度
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        // Cursor position and full text from before the latest edit, used to roll back a rejected
        // input.
        private int mCursorPos;// 光标位置
        private String inputAfterText;
        private boolean resetText = false; // 避免递归调用

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Skips recording during the rollback's own setText, so the saved snapshot stays the
            // text from before the bad input.
            if (!resetText) {
                mCursorPos = nickNameEt.getSelectionEnd();
                inputAfterText = s.toString();
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The setText calls below fire this watcher again; on that nested call resetText is
            // true, so checks are skipped and the flag is cleared, stopping the recursion.
            if (!resetText) {
                if (!TextUtils.isEmpty(s.toString())) {
                    // Any char outside the accepted set rejects the whole edit. For example, a
                    // pasted emoji arrives as two surrogate chars in 0xD800–0xDFFF, which match no
                    // accepted range.
                    if (containsEmoji(s.toString())) {
                        showErrorToast();
                        resetText = true;
                        // 是表情符号就将文本还原为输入表情符号之前的内容
                        nickNameEt.setText(inputAfterText);
                        // Restores the cursor to where it was before the rejected edit; the
                        // restored text is the same length it had at that time.
                        nickNameEt.setSelection(mCursorPos);
                    } else if (CommonUtil.getStringLength(s.toString()) > 20) {
                        LogUtil.d("长度超过20个字符，不允许输入");
                        // Over 20 as measured by CommonUtil.getStringLength, the text is cut to
                        // fit by getSubStringByMaxLength, and the cursor goes to the end of the
                        // kept part.
                        resetText = true;
                        String sub = CommonUtil.getSubStringByMaxLength(nickNameEt.getText().toString(), 20);
                        nickNameEt.setText(sub);
                        nickNameEt.setSelection(sub.length());
                    }
                }
            } else {
                // Reached only on the nested call made by this watcher's own setText.
                resetText = false;
            }

            // Runs on every change, including after a rollback, so submit is enabled only while
            // the trimmed nickname is non-empty; spaces alone keep it disabled.
            String text = nickNameEt.getText().toString().trim();

            if (TextUtils.isEmpty(text)) {
                submitBtn.setEnabled(false);
            } else {
                submitBtn.setEnabled(true);
            }

        }

        private void showErrorToast() {
            Toast.makeText(GalnefenInfoActivity.this, "昵称格式无效", Toast.LENGTH_SHORT).show();
            LogUtil.d("昵称格式无效");
        }

        // Returns true on the first char that isEmojiCharacter rejects; an empty string returns
        // false.
        public boolean containsEmoji(String source) {
            int len = source.length();
            for (int i = 0; i < len; i++) {
                char codePoint = source.charAt(i);
                if (!isEmojiCharacter(codePoint)) {
                    // 如果不能匹配,则该字符是Emoji表情
                    return true;
                }
            }
            return false;
        }

        // True means the char is accepted: NUL, tab, LF, CR, or 0x20–0xD7FF, or 0xE000–0xFFFD. A
        // Java char cannot exceed 0xFFFF, so the last range never matches, and every surrogate
        // char is rejected.
        private boolean isEmojiCharacter(char codePoint) {
            return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) || (codePoint == 0xD)
                    || ((codePoint >= 0x20) && (codePoint <= 0xD7FF))
                    || ((codePoint >= 0xE000) && (codePoint <= 0xFFFD))
                    || ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
        }

        // Accepts only one or more ASCII letters, digits or CJK chars in U+4E00–U+9FA5; an empty
        // string does not match.
        private boolean isLegal(String c) {
            // 正则表达，除了数字字符串，英文字符串和汉字，其他一律不允许输入
            Pattern pattern = Pattern.compile("[a-zA-Z0-9\u4E00-\u9FA5]+");
            Matcher matcher = pattern.matcher(c);
            return matcher.matches();
        }
    };
    // 拍照保存的头像文件
    private File headIconFile;
    // 上传到file服务器返回的图片地址
    private String originalImagePath = null;
    /**
     * Target of the crop step. It is set in onActivityResult before cropping, checked on submit
     * and in the register preview, and deleted and nulled by delCroppedIcon after an upload ends.
     */
    private File croppedIconFile = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Restores the camera output path, because the camera result can arrive after this
        // activity has been rebuilt and onActivityResult reads headIconFile.
        if (savedInstanceState != null) {
            String savedHeadIconPath = savedInstanceState.getString("GalnefenInfoActivity.head.icon.file");
            if (savedHeadIconPath != null) {
                headIconFile = new File(savedHeadIconPath);
            }
        }
        // The mode must be known before setContentView, because the two layouts hold different
        // views and only the matching init method may look them up.
        mode = this.getIntent().getIntExtra(START_MODE, MODE_VALUE_SETTING);
        if (this.mode == MODE_VALUE_REGISTER) {
            setContentView(R.layout.galnefen_modify_info_layout);
        } else {
            setContentView(R.layout.galnefen_user_info_card);
        }

        daoPre = NetPhoneApplication.getPreference();
        initTitleBar();
        if (this.mode == MODE_VALUE_REGISTER) {
            initWidgetRegisterMode();
        } else {
            initWidgetSettingMode();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Resume also runs after each returned activity result, so the register preview shows a
        // fresh crop, and setting mode shows values that ModifyActivity changed.
        if (this.mode == MODE_VALUE_REGISTER) {
            updateDataRegMode();
        } else {
            updateUserInfo();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saved only after a capture path was made; onCreate reads it under the same key.
        if (headIconFile != null) {
            outState.putString("GalnefenInfoActivity.head.icon.file", headIconFile.getAbsolutePath());
        }
    }

    @Override
    protected void onPause()
    {

        super.onPause();
    }

    @Override
    public void onBackPressed()
    {
        // In register mode back does nothing, so the user leaves only through submit, which always
        // ends in entryMainPage.
        if (this.mode != MODE_VALUE_REGISTER) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        // Closes the avatar dialog if it is still open, then clears the shared static field.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroy();
    }

    private void entryMainPage()
    {
        Intent intent = new Intent(getBaseContext(), MainFragmentActivity.class);
        // Opens the main screen on tab index 1; callers finish this activity right after.
        intent.putExtra(MainFragmentActivity.TAB_INDICATOR_INDEX, 1);
        startActivity(intent);
    }

    private void initTitleBar()
    {
        TitleBar titleBar = this.getTitleBar();
        if (this.mode == MODE_VALUE_REGISTER) {
            // INVISIBLE rather than GONE keeps the title bar layout while hiding the way back in
            // register mode.
            titleBar.getBackBtn().setVisibility(View.INVISIBLE);
            titleBar.setTitle("设置资料");
        } else {
            titleBar.enableBack();
            titleBar.setTitle("我的名片");
        }

    }

    private void initWidgetRegisterMode()
    {
        // 牛蛙头像
        headicon = (RoundedImageViewSYW) findViewById(R.id.personal_avatar_iv);

        // 牛蛙号
        nubeNumberTv = (TextView) findViewById(R.id.nubeNumber);

        // 昵称
        nickNameEt = (EditText) findViewById(R.id.et_nickname);

        // 昵称编辑删除
        editDelBtn = (ImageView) findViewById(com.galnefen.p2p.R.id.iv_delete3);

        // 性别选择
        radioGroup = (RadioGroup) findViewById(R.id.radio_group);

        // 提交按键
        submitBtn = (Button) findViewById(R.id.submit);

        headicon.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                MobclickAgent.onEvent(GalnefenInfoActivity.this, UmengEventConstant.EVENT_SETTING_HEADICON);
                showModifyUserIconDialog();
            }
        });
        editDelBtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                nickNameEt.setText("");
            }
        });

        // 性别的选择
        radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                switch (checkedId) {
                    case R.id.btn_man:
                        logD("性别：男");
                        // Stores the localized resource string, the same value updateUserInfo and
                        // saveUserInfo2Server compare against.
                        sexString = getResources().getString(R.string.man);
                        break;

                    case R.id.btn_woman:
                        logD("性别：女");
                        sexString = getResources().getString(R.string.woman);
                        break;

                    default:
                        break;
                }

            }
        });
        // Added after the submit button is found, because the watcher toggles submitBtn.
        nickNameEt.addTextChangedListener(mTextWatcher);

        // 提交按钮
        submitBtn.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                MobclickAgent.onEvent(GalnefenInfoActivity.this, UmengEventConstant.EVENT_INFO_SUBMIT);
                // The nickname is saved to a field because, when an avatar exists, the save call
                // happens later in the upload callback.
                nicknameString = nickNameEt.getText().toString().trim();
                // A crop that never finished leaves croppedIconFile pointing at a deleted file, so
                // exists() decides whether an avatar is sent; without one, an empty head URL is
                // sent and saveUserInfo2Server skips storing it.
                if (null != croppedIconFile && croppedIconFile.exists()) {
                    uploadIcon();
                } else {
                    saveUserInfo2Server(nicknameString, sexString, "");
                }
            }
        });

        // Sets the first state before any typing, since the watcher only fires on changes.
        if (TextUtils.isEmpty(nickNameEt.getText())) {
            submitBtn.setEnabled(false);
        } else {
            submitBtn.setEnabled(true);
        }

    }

    private void updateDataRegMode()
    {
        // Register mode shows only the account number from preferences; the other fields come from
        // user input.
        String number = daoPre.getKeyValue(PrefType.LOGIN_NUBENUMBER, "");
        nubeNumberTv.setText(number);
        // Shows the freshly cropped image after the crop returns; nothing is uploaded until
        // submit.
        if (null != croppedIconFile && croppedIconFile.exists()) {
            Drawable drawable = Drawable.createFromPath(croppedIconFile.getAbsolutePath());
            headicon.setImageDrawable(drawable);
        }
    }

    /**
     * 初始化控件 —— 设置模式
     */
    private void initWidgetSettingMode()
    {
        headicon_ly = (RelativeLayout) findViewById(R.id.me_info_layout);
        nickname_ly = (RelativeLayout) findViewById(R.id.nickname_layout);
        sex_ly = (RelativeLayout) findViewById(R.id.sex_layout);
        nube_ly = (RelativeLayout) findViewById(R.id.nebu_layout);
        mobile_ly = (RelativeLayout) findViewById(R.id.mobile_layout);
        changepwd_ly = (RelativeLayout) findViewById(R.id.changepwd_layout);

        userPictureIv = (RoundedImageViewSYW) headicon_ly.findViewById(R.id.personal_avatar_iv);
        sexIv = (ImageView) sex_ly.findViewById(R.id.sex);
        nicknameTv = (TextView) nickname_ly.findViewById(R.id.nickname);
        nubeTv = (TextView) nube_ly.findViewById(R.id.nube);
        mobileTv = (TextView) mobile_ly.findViewById(R.id.mobile);
        exitBtn = (Button) findViewById(R.id.exit);

        // Each row routes to onClick(View), which dispatches on the view id.
        headicon_ly.setOnClickListener(this);
        nickname_ly.setOnClickListener(this);
        sex_ly.setOnClickListener(this);
        nube_ly.setOnClickListener(this);
        mobile_ly.setOnClickListener(this);
        changepwd_ly.setOnClickListener(this);
        exitBtn.setOnClickListener(this);

    }

    /**
     * 刷新用户信息
     */
    private void updateUserInfo()
    {
        // Every field falls back to an empty string, and each empty text field is made INVISIBLE
        // rather than showing blank text.
        String nube = daoPre.getKeyValue(PrefType.LOGIN_NUBENUMBER, "");
        String nickName = daoPre.getKeyValue(PrefType.USER_NICKNAME, "");
        String sex = daoPre.getKeyValue(PrefType.USER_SEX, "");
        String mobile = daoPre.getKeyValue(PrefType.LOGIN_MOBILE, "");
        String headUrl = daoPre.getKeyValue(PrefType.USER_HEAD_ICON_URL, "");

        // The default avatar comes from the stored sex, with the male string used when none is
        // stored; it shows while loading, on failure and for an empty URL.
        int userDefaultHeadUrl = CommonUtil.getHeadIdBySex(daoPre.getKeyValue(PrefType.USER_SEX, AndroidUtil.getString(R.string.man)));
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(userDefaultHeadUrl)
                .showImageOnFail(userDefaultHeadUrl).showImageOnLoading(userDefaultHeadUrl).resetViewBeforeLoading(true)
                .cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        ImageLoadUtils.loadImage(headUrl, userPictureIv, options);

        if (TextUtils.isEmpty(nickName)) {
            nicknameTv.setVisibility(View.INVISIBLE);
        } else {
            nicknameTv.setVisibility(View.VISIBLE);
            nicknameTv.setText(nickName);
        }
        // Only the two localized values change the icon; any other stored value leaves the
        // layout's default image.
        if (AndroidUtil.getString(R.string.woman).equals(sex)) {
            sexIv.setImageResource(R.drawable.sex_female);
        } else if (AndroidUtil.getString(R.string.man).equals(sex)) {
            sexIv.setImageResource(R.drawable.sex_male);
        }

        if (TextUtils.isEmpty(nube)) {
            nubeTv.setVisibility(View.INVISIBLE);
        } else {
            nubeTv.setVisibility(View.VISIBLE);
            nubeTv.setText(nube);
        }

        if (TextUtils.isEmpty(mobile)) {
            mobileTv.setVisibility(View.INVISIBLE);
        } else {
            mobileTv.setVisibility(View.VISIBLE);
            mobileTv.setText(mobile);
        }
    }

    @Override
    public void onClick(View arg0)
    {
        int id = arg0.getId();
        switch (id) {
            case R.id.changepwd_layout:// 修改密码
                MobclickAgent.onEvent(GalnefenInfoActivity.this, UmengEventConstant.EVENT_SETTING_MODIFYPASSWORD);
                Intent intent = new Intent(this, ModifyActivity.class);
                // ModifyActivity gets type 2 from the password row; the nickname row below passes
                // type 1 with the current nickname as VALUE.
                intent.putExtra("key_of_type", 2);
                startActivity(intent);
                break;
            case R.id.me_info_layout:
                MobclickAgent.onEvent(GalnefenInfoActivity.this, UmengEventConstant.EVENT_SETTING_HEADICON);
                showModifyUserIconDialog();// 修改头像
                break;
            case R.id.nickname_layout:
                MobclickAgent.onEvent(GalnefenInfoActivity.this, UmengEventConstant.EVENT_SETTING_NICKNAME);
                String nickName = daoPre.getKeyValue(PrefType.USER_NICKNAME, "");

                Intent intent2 = new Intent(this, ModifyActivity.class);
                intent2.putExtra("key_of_type", 1);
                intent2.putExtra("VALUE", nickName);
                startActivity(intent2);
                break;
            case R.id.sex_layout:
                MobclickAgent.onEvent(GalnefenInfoActivity.this, UmengEventConstant.EVENT_SETTING_SEX);
                showChangeSexDialog();
                break;
            case R.id.nebu_layout:// 我的牛蛙号
                MobclickAgent.onEvent(GalnefenInfoActivity.this, UmengEventConstant.EVENT_SETTING_NUBEINFO);
                Intent intent3 = new Intent(this, GalnefenAccountActivity.class);
                startActivity(intent3);
                break;
            case R.id.exit:// 退出系统
                MobclickAgent.onEvent(GalnefenInfoActivity.this, UmengEventConstant.EVENT_SETTING_MODIFYPASSWORD);
                logOffDialog();
                break;
            default:
                break;
        }
    }

    /**
     * 退出系统对话框
     */
    private void logOffDialog()
    {
        // Uses a local dialog rather than the static field, so onDestroy does not dismiss this
        // one.
        CommonDialog dialog = new CommonDialog(this, this.getLocalClassName(), 301);
        dialog.setTitle(R.string.exit_dialog_title);
        dialog.setMessage(R.string.is_change_login_number);
        dialog.setPositiveButton(new BtnClickedListener() {
            @Override
            public void onBtnClicked()
            {
                // When the stored flag is the string "true", log-off is refused with a toast and
                // the session stays.
                String isPhoneCallRunning = daoPre.getKeyValue(PrefType.PHONE_CALL_RUNNING, "false");
                if ("true".equals(isPhoneCallRunning)) {
                    CommonUtil.showToast(AndroidUtil.getString(R.string.login_off_tips));
                }
                else {
                    // Broadcasts the exit action before NetPhoneApplication.logOff, so receivers
                    // learn of it before the session is cleared; then the main screen opens on tab
                    // index 3.
                    Intent broadcast_exit = new Intent(CallManageConstant.ACTION_EXIT_APP_ING);
                    sendBroadcast(broadcast_exit);
                    NetPhoneApplication.logOff();
                    logD("SettingFragment 退出登陆");
                    Intent login_intent = new Intent();
                    login_intent.setClass(getBaseContext(), MainFragmentActivity.class);
                    login_intent.putExtra(MainFragmentActivity.TAB_INDICATOR_INDEX, 3);
                    startActivity(login_intent);
                }
            }
        }, R.string.me_set_exit);
        dialog.setCancleButton(new BtnClickedListener() {
            @Override
            public void onBtnClicked()
            {

            }
        }, R.string.is_change_login_number_no);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog)
            {

            }
        });
        dialog.showDialog();
    }

    /**
     * 修改性别（弹出对话框）
     */
    private void showChangeSexDialog()
    {
        // Each choice sends the literal string to modifyUserSex; the icon is updated only if that
        // string equals the localized man or woman resource.
        NetPhoneAlertDialog menuDlg = new NetPhoneAlertDialog(this);
        menuDlg.addButtonFirst(new MenuClickedListener() {
            public void onMenuClicked()
            {
                modifyUserSex("男");
            }
        }, "男", R.drawable.sex_male);
        menuDlg.addButtonSecond(new MenuClickedListener() {
            public void onMenuClicked()
            {
                modifyUserSex("女");
            }
        }, "女", R.drawable.sex_female);
        menuDlg.show();
    }

    /**
     * 修改头像（弹出对话框）
     */
    private void showModifyUserIconDialog()
    {
        // Replaces the static dialog, so onDestroy dismisses the newest one; the hidden title,
        // operation bar and divider lines leave only the two buttons.
        dialog = new CommonDialog(this, this.getLocalClassName(), 300);
        dialog.addSpecialView(R.layout.me_modify_user_photo);
        dialog.setCanceledOnTouchOutside(true);
        TextView titleView = (TextView) dialog.getContentView().findViewById(com.galnefen.p2p.R.id.tv_title);
        titleView.setVisibility(View.GONE);
        LinearLayout operation_layout = (LinearLayout) dialog.getContentView().findViewById(com.galnefen.p2p.R.id.operation_layout);
        operation_layout.setVisibility(View.GONE);
        View view = dialog.getContentView().findViewById(com.galnefen.p2p.R.id.line2);
        view.setVisibility(View.GONE);

        View view2 = dialog.getContentView().findViewById(com.galnefen.p2p.R.id.line1);
        view2.setVisibility(View.GONE);
        // The buttons are wired after showDialog, and each dismisses the dialog after starting its
        // intent.
        dialog.showDialog();

        Button btn1 = (Button) dialog.getContentView().findViewById(com.galnefen.p2p.R.id.button1);
        btn1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                logD("SettingFragment 调用系统拍照");
                getPicFromCapture();
                dialog.dismiss();
            }
        });

        Button btn2 = (Button) dialog.getContentView().findViewById(com.galnefen.p2p.R.id.button2);
        btn2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                logD("SettingFragment 调用系统相册");
                // Any app that can return an image may answer; the result comes back as
                // REQUEST_ALBUM_PHOTO with a URI.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_ALBUM_PHOTO);
                dialog.dismiss();
            }
        });
    }

    /**
     * 调用系统，启动摄像头拍照
     */
    private void getPicFromCapture()
    {
        String storageState = Environment.getExternalStorageState();
        // Without mounted external storage there is nowhere to write the capture, so only a toast
        // is shown.
        if (storageState.equals(Environment.MEDIA_MOUNTED)) {
            initHeadIconFile();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT makes the camera write the full image to headIconFile, which the
            // REQUEST_TAKE_PHOTO branch reads.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(headIconFile));
            logD("调用系统的拍照功能");
            startActivityForResult(intent, REQUEST_TAKE_PHOTO);

        } else {
            CommonUtil.showToast(R.string.check_sd_card, this);
            logD("Toast:没有发现sd卡，请检查sd卡安装是否正确");
        }
    }

    /**
     * 初始化头像保存图片
     */
    private void initHeadIconFile()
    {
        try {
            // headIconFile briefly holds the folder so mkdirs can create it; it is then replaced
            // by the real file path.
            headIconFile = new File(HEAD_ICON_DIC);

            if (!headIconFile.exists()) {
                headIconFile.mkdirs();
            }
            // A current-millis suffix gives each capture its own name, so earlier photos are not
            // overwritten.
            headIconFile = new File(HEAD_ICON_DIC, "nube_photo" + System.currentTimeMillis() + ".jpg");
        } catch (Exception e) {
            logE("initHeadIconFile Exception:", e);
        }
    }

    /**
     * Hands the source path and the fixed crop target to ClipPictureActivity, whose result returns
     * as PHOTO_PICKED_WITH_DATA; a null croppedIconFile throws here and shows the failure toast.
     */
    protected void doCropPhoto(File f)
    {
        try {
            logD("启动gallery去剪辑这个照片");
            Intent intent = new Intent(this, ClipPictureActivity.class);
            intent.putExtra("image_path_original", f.getAbsolutePath());
            // The crop result goes to croppedIconFile, so callers must set it, and delete any old
            // file, before calling this.
            intent.putExtra("image_path_after_crop", croppedIconFile.getAbsolutePath());
            startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
        } catch (Exception e) {
            Toast.makeText(this, AndroidUtil.getString(R.string.clipping_photos_failure), Toast.LENGTH_SHORT).show();
            logE("Toast:剪辑图片失败", e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        logBegin();
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled or failed results are ignored, leaving croppedIconFile and headIconFile as they
        // were.
        if (resultCode == Activity.RESULT_OK)
            switch (requestCode) {
                case REQUEST_TAKE_PHOTO:// 相机返回
                    try {
                        // Asks the media scanner to index the new photo; the crop then reads the
                        // same file.
                        CommonUtil.scanFileAsync(this, headIconFile.getAbsolutePath());
                        logD("从相机返回");
                        // An old crop is deleted first, so exists() later proves that this crop
                        // really wrote the file.
                        croppedIconFile = new File(HEAD_ICON_DIC, CROPPED_ICON_FILE);
                        if (croppedIconFile.exists()) {
                            croppedIconFile.delete();
                        }
                        doCropPhoto(headIconFile);
                    } catch (Exception e) {
                        CommonUtil.showToast(AndroidUtil.getString(R.string.modify_headpic_failure));
                        logE("修改头像失败", e);
                    }
                    break;
                case REQUEST_ALBUM_PHOTO:// 相册返回
                    try {
                        logD("从相册返回");
                        croppedIconFile = new File(HEAD_ICON_DIC, CROPPED_ICON_FILE);
                        if (croppedIconFile.exists()) {
                            croppedIconFile.delete();
                        }
                        String filePath = "";
                        // A null data intent throws here and lands in the catch, which shows the
                        // failure toast.
                        Uri uri = data.getData();
                        if (uri != null) {
                            filePath = DocumentsHelper.getPath(this, uri);
                        }
                        // When DocumentsHelper.getPath gives no path, the raw data string is tried
                        // as a fallback.
                        if (TextUtils.isEmpty(filePath)) {
                            filePath = data.getDataString();
                            if (!TextUtils.isEmpty(filePath)) {
                                if (filePath.startsWith("file:///")) {
                                    filePath = filePath.replace("file://", "");
                                    try {
                                        filePath = URLDecoder.decode(filePath, "UTF-8");
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // Non-file URIs are copied into a new timestamped file in the
                                    // head icon folder, and that copy is cropped.
                                    filePath = DocumentsHelper.copyToFile(this, uri,
                                            new File(HEAD_ICON_DIC, "nube_album" + System.currentTimeMillis() + ".jpg"));
                                }
                            }
                        }
                        // With no usable path the crop is skipped; break leaves the switch, and
                        // logEnd still runs.
                        if (TextUtils.isEmpty(filePath)) {
                            Toast.makeText(this, AndroidUtil.getString(R.string.clipping_photos_failure),
                                    Toast.LENGTH_SHORT).show();
                            logD("取图失败");
                            break;
                        }
                        doCropPhoto(new File(filePath));
                    } catch (Exception e) {
                        CommonUtil.showToast(AndroidUtil.getString(R.string.modify_headpic_failure));
                        logE("修改头像失败", e);
                    }
                    break;
                case PHOTO_PICKED_WITH_DATA:// 裁剪照片 返回
                    try {
                        logD("裁剪照片 返回");
                        // Setting mode uploads at once. Register mode waits, and updateDataRegMode
                        // shows the crop until submit.
                        if (mode != MODE_VALUE_REGISTER) {
                            uploadIcon();
                            userPictureIv.setVisibility(View.VISIBLE);
                        }

                    } catch (Exception e) {
                        CommonUtil.showToast(AndroidUtil.getString(R.string.modify_headpic_failure));
                        logE("修改头像失败", e);
                    }
                    break;
            }
        logEnd();
    }

    private void uploadIcon()
    {
        // The request sends the cropped file to the file server; both listeners below end by
        // deleting that file.
        AsyncTasks invokeTask = new AsyncTasks(UrlConstant.getCommUrl(PrefType.FILE_UPLOAD_SERVER_URL),
                GetInterfaceParams.getFileUploadParams(croppedIconFile),
                AndroidUtil.getString(R.string.modify_user_info_upload_picture), this, true, true);
        invokeTask.setShowAlertMsg(false);
        invokeTask.setListenerResult(new ListenerResult() {

            @Override
            public void getResluts(String reslut)
            {
                JSONObject resp;
                try {
                    resp = new JSONObject(reslut);
                    // Success requires an "ok" key equal to "1"; a missing key, another value or
                    // bad JSON is treated as a failure.
                    if (!resp.isNull("ok")) {
                        if ("1".equals(resp.optString("ok"))) {
                            CommonUtil.showToast(R.string.upload_picture_success, GalnefenInfoActivity.this);
                            LogUtil.d("上传图片返回的信息：" + reslut);
                            originalImagePath = resp.optString("originalImagePath");
                            // Register mode passes the image path on with the saved nickname and
                            // sex; setting mode only binds the avatar.
                            if (mode == MODE_VALUE_REGISTER) {
                                saveUserInfo2Server(nicknameString, sexString, originalImagePath);
                            } else {
                                bindHeadAddress();
                            }

                        } else {
                            // In register mode each failure still saves nickname and sex with an
                            // empty head URL, so registration always goes on.
                            if (mode == MODE_VALUE_REGISTER) {
                                saveUserInfo2Server(nicknameString, sexString, "");
                            }
                        }
                    } else {
                        logD("上传图片失败" + reslut);
                        if (mode == MODE_VALUE_REGISTER) {
                            saveUserInfo2Server(nicknameString, sexString, "");
                        }
                    }
                } catch (JSONException e) {
                    logE("上传图片失败", e);
                    if (mode == MODE_VALUE_REGISTER) {
                        saveUserInfo2Server(nicknameString, sexString, "");
                    }
                }
                // Runs on every success path, so the next pick starts from an empty target.
                delCroppedIcon();
            }
        });

        invokeTask.setListenerFaliureResult(new ListenerFaliureResult() {
            @Override
            public void getResluts(String msg, boolean alerted)
            {
                // The toast is shown only when AsyncTasks did not already alert the user.
                if (!alerted) {
                    CommonUtil.showToast(AndroidUtil.getString(R.string.modify_headpic_failure));
                    logD("Toast:修改头像失败");
                }
                // Keeps the register flow moving even when the transfer itself fails.
                if (mode == MODE_VALUE_REGISTER) {
                    saveUserInfo2Server(nicknameString, sexString, "");
                }
                delCroppedIcon();
            }
        });

        invokeTask.exeuteTask();
    }

    private void delCroppedIcon()
    {
        // Nulls the field only when the file existed, so after a failed crop the field may still
        // point at a missing file.
        if (null != croppedIconFile && croppedIconFile.exists()) {
            croppedIconFile.delete();
            croppedIconFile = null;
        }
    }

    /**
     * 绑定文件服务器返回的图片地址
     */
    private void bindHeadAddress()
    {
        // Sends only the image path, with empty nickname and sex, so the server changes just the
        // avatar.
        String accessToken = daoPre.getKeyValue(PrefType.LOGIN_ACCESSTOKENID, "");
        AsyncTasks invokeTask = new AsyncTasks(UrlConstant.getCommUrl(PrefType.KEY_BAIKU_PASSPORT_URL),
                GetInterfaceParams.getUserInfoParams(accessToken, "", "", originalImagePath),
                AndroidUtil.getString(R.string.modify_user_info_bind_picture), this, true, false, "-201");
        invokeTask.setShowAlertMsg(false);
        invokeTask.setListenerResult(new ListenerResult() {

            @Override
            public void getResluts(String reslut)
            {
                JSONObject resp;
                LogUtil.d("绑定图片接口返回参数" + reslut);
                try {
                    resp = new JSONObject(reslut);
                    // Status "0" means success; the URL is stored first, because downloadIcon
                    // reads it back from preferences.
                    if ("0".equals(resp.optString("status"))) {
                        LogUtil.d("绑定图片成功");
                        NetPhoneApplication.getPreference().setKeyValue(PrefType.USER_HEAD_ICON_URL,
                                originalImagePath);
                        // Reloads the avatar view from the new URL.
                        downloadIcon();
                    } else {
                        LogUtil.d("绑定图片异常" + resp.optString("message"));
                        CommonUtil.showToast(AndroidUtil.getString(R.string.modify_headpic_failure));
                    }
                } catch (JSONException e) {
                    logE("绑定图片异常", e);
                    CommonUtil.showToast(AndroidUtil.getString(R.string.modify_headpic_failure));
                }

            }
        });

        invokeTask.setListenerFaliureResult(new ListenerFaliureResult() {
            @Override
            public void getResluts(String msg, boolean alerted)
            {
                if (!alerted) {
                    CommonUtil.showToast(AndroidUtil.getString(R.string.modify_headpic_failure));
                    logD("Toast:修改头像失败");
                }
            }
        });

        invokeTask.exeuteTask();
    }

    /**
     * 下载头像
     */
    private void downloadIcon()
    {
        // Skipped while the activity is finishing, since the image view would no longer be shown.
        if (!isFinishing()) {
            String headUrl = daoPre.getKeyValue(PrefType.USER_HEAD_ICON_URL, "");

            logD("settingfragment " + headUrl);
            // Same default-image rules as updateUserInfo: fallback by stored sex, with the male
            // string when unset.
            int userDefaultHeadUrl = CommonUtil.getHeadIdBySex(daoPre.getKeyValue(PrefType.USER_SEX,
                    AndroidUtil.getString(R.string.man)));
            if (!TextUtils.isEmpty(headUrl)) {
                LogUtil.d("根据url" + headUrl + "解析头像图片");
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageForEmptyUri(userDefaultHeadUrl).showImageOnFail(userDefaultHeadUrl)
                        .showImageOnLoading(userDefaultHeadUrl).resetViewBeforeLoading(true).cacheInMemory(true)
                        .cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
                        .bitmapConfig(Bitmap.Config.RGB_565).build();
                ImageLoadUtils.loadImage(headUrl, userPictureIv, options);
            }
        }
    }

    /**
     * 保存用户的资料到百库服务器 注册模式调用
     */
    private void saveUserInfo2Server(final String nickname, final String gender, final String headUrl)
    {
        // Sends all three fields; empty strings are sent for values the caller has none of.
        String accessToken = daoPre.getKeyValue(PrefType.LOGIN_ACCESSTOKENID, "");
        AsyncTasks invokeTask = new AsyncTasks(UrlConstant.getCommUrl(PrefType.KEY_BAIKU_PASSPORT_URL),
                GetInterfaceParams.getUserInfoParams(accessToken, nickname, gender, headUrl),
                AndroidUtil.getString(R.string.modify_user_info_bind_picture), this, true, false, "-201");
        invokeTask.setShowAlertMsg(false);
        invokeTask.setListenerResult(new ListenerResult() {

            @Override
            public void getResluts(String reslut)
            {
                JSONObject resp;
                LogUtil.d("保存用户资料接口返回参数" + reslut);
                try {
                    resp = new JSONObject(reslut);
                    // On status "0" only non-empty fields are stored, so an empty head URL keeps
                    // the stored avatar URL.
                    if ("0".equals(resp.optString("status"))) {
                        LogUtil.d("保存用户资料成功");
                        CommonUtil.showToast(AndroidUtil.getString(R.string.modified_user_info_success));
                        if (!TextUtils.isEmpty(gender)) {
                            NetPhoneApplication.getPreference().setKeyValue(PrefType.USER_SEX, gender);
                        }

                        if (!TextUtils.isEmpty(headUrl)) {
                            NetPhoneApplication.getPreference().setKeyValue(PrefType.USER_HEAD_ICON_URL, headUrl);
                        }

                        if (!TextUtils.isEmpty(nickname)) {
                            NetPhoneApplication.getPreference().setKeyValue(PrefType.USER_NICKNAME, nickname);
                        }
                        // In register mode every outcome ends here or in the failure branches with
                        // entryMainPage and finish; setting mode updates sexIv instead.
                        if (mode == MODE_VALUE_REGISTER) {
                            entryMainPage();
                            finish();
                        } else {
                            if (AndroidUtil.getString(R.string.woman).equals(gender)) {
                                sexIv.setImageResource(R.drawable.sex_female);
                            } else if (AndroidUtil.getString(R.string.man).equals(gender)) {
                                sexIv.setImageResource(R.drawable.sex_male);
                            }
                        }
                    } else {// 失败
                        LogUtil.d("保存用户资料接口异常" + resp.optString("message"));
                        CommonUtil.showToast(AndroidUtil.getString(R.string.modify_headpic_failure));
                        // Even after a rejected save, register mode moves on to the main screen
                        // and closes.
                        if (mode == MODE_VALUE_REGISTER) {
                            entryMainPage();
                            finish();
                        }
                    }
                } catch (JSONException e) {
                    logE("保存用户资料接口异常", e);
                    CommonUtil.showToast(AndroidUtil.getString(R.string.modified_user_info_fail));
                    if (mode == MODE_VALUE_REGISTER) {
                        entryMainPage();
                        finish();
                    }

                }

            }
        });

        invokeTask.setListenerFaliureResult(new ListenerFaliureResult() {
            @Override
            public void getResluts(String msg, boolean alerted)
            {
                if (!alerted) {
                    CommonUtil.showToast(AndroidUtil.getString(R.string.modified_user_info_fail));
                    logD("Toast:保存用户资料接口失败");
                }
                // A transport failure in register mode also goes to the main screen, so the user
                // never stays on this page after submit.
                if (mode == MODE_VALUE_REGISTER) {
                    entryMainPage();
                    finish();
                }
            }
        });

        invokeTask.exeuteTask();
    }

    /**
     * 修改用户的性别信息
     */
    private void modifyUserSex(final String gender)
    {
        // Sends only the gender, with empty nickname and head URL, so the server changes just the
        // sex.
        String accessToken = NetPhoneApplication.getPreference().getKeyValue(PrefType.LOGIN_ACCESSTOKENID, "");
        AsyncTasks invokeTask = new AsyncTasks(UrlConstant.getCommUrl(PrefType.KEY_BAIKU_PASSPORT_URL),
                GetInterfaceParams.getUserInfoParams(accessToken, "", gender, ""),
                AndroidUtil.getString(R.string.modified_user_info_wait_dialog), this, true, true, "-201");
        invokeTask.setListenerResult(new ListenerResult() {

            @Override
            public void getResluts(String reslut)
            {
                JSONObject json;
                LogUtil.d("修改用户信息接口返回" + reslut);
                try {
                    json = new JSONObject(reslut);
                    // getString throws on a missing key, which lands in the catch below and is
                    // only logged, with no toast.
                    if ("0".equals(json.getString("status"))) {
                        NetPhoneApplication.getPreference().setKeyValue(PrefType.USER_SEX, gender);
                        CommonUtil.showToast(AndroidUtil.getString(R.string.modified_user_info_success));
                        if (AndroidUtil.getString(R.string.woman).equals(gender)) {
                            sexIv.setImageResource(R.drawable.sex_female);
                        } else if (AndroidUtil.getString(R.string.man).equals(gender)) {
                            sexIv.setImageResource(R.drawable.sex_male);
                        }
                    } else {
                        // On a non-zero status the server's own message is shown, and the stored
                        // sex is left unchanged.
                        CommonUtil.showToast(json.getString("message"));
                    }
                } catch (Exception e) {
                    logE("修改用户信息失败", e);
                }
            }
        });

        invokeTask.setListenerFaliureResult(new ListenerFaliureResult() {
            @Override
            public void getResluts(String msg, boolean alerted)
            {
                if (!alerted) {
                    CommonUtil.showToast(AndroidUtil.getString(R.string.modified_user_info_fail));
                }
            }
        });

        invokeTask.exeuteTask();

    }

}
