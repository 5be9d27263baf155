/*
 * Lets the user edit their nickname, gender and avatar, and saves the changes to the server and to
 * local preferences. onCreate restores the avatar file paths, wires the widgets, loads the cached
 * profile and sets up the title bar. The avatar comes from the camera or the gallery, goes through
 * a system crop activity into croppedIconFile, and is then shown in place. The Complete button
 * validates the input and then chains uploadIcon, bindHeadAddress and modifyUserInfo, each
 * starting the next from its success callback and sharing invokeTask, waitDialog and
 * headUrlAddress. Back navigation asks before discarding changes, and a page opened after
 * registration always ends on the main screen.
 */
package com.valmezo.netphone.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.valmezo.shouyiwang.activity.MainFragmentActivity;
import com.valmezo.shouyiwang.base.BaseActivity;
import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.asyncTask.AsyncTasks;
import com.valmezo.netphone.asyncTask.AsyncTasks.ListenerFaliureResult;
import com.valmezo.netphone.asyncTask.AsyncTasks.ListenerResult;
import com.valmezo.shouyiwang.constant.DocumentsHelper;
import com.valmezo.netphone.component.BottomButtonMenu;
import com.valmezo.netphone.component.BottomMenuWindow.MenuClickedListener;
import com.valmezo.shouyiwang.view.CommonDialog;
import com.valmezo.shouyiwang.view.CommonDialog.BtnClickedListener;
import com.valmezo.shouyiwang.view.CommonWaitDialog;
import com.valmezo.shouyiwang.view.RoundCornerImageView;
import com.valmezo.shouyiwang.view.TitleBar;
import com.valmezo.netphone.constant.UrlConstant;
import com.valmezo.netphone.preference.DaoPreference.PrefType;
import com.valmezo.shouyiwang.utils.CommonUtil;
import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.utils.ImageLoadUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifiedUserInfoActivity extends BaseActivity implements OnClickListener {
    /**
     * Request codes for startActivityForResult: camera capture, crop result and gallery pick, all
     * dispatched in onActivityResult.
     */
    private static final int REQUEST_TAKE_PHOTO = 1;
    private static final int PHOTO_PICKED_WITH_DATA = 3;
    private static final int REQUEST_ALBUM_PHOTO_RESLUT = 4;
    private static final String TAG = "ModifiedUserInfoActivity";
    /**
     * Maximum nickname length in UTF-16 chars, read by getEditTextFilter when it builds the
     * SizeFilter.
     */
    private static int MAX_LEN_NICKNAME = 10;
    
    /**
     * Intent extra read in initData; the three keys below are Bundle keys written in
     * onSaveInstanceState and read back in onCreate.
     */
    public static final String IS_TO_REGISTER = "isFromRegister";
    public static final String KEY_FILE_ABSOLUTELY= "key_file_absolutely";
    public static final String KEY_FILE_CROPPEDICON_PATH= "key_file_croppedicon_path";
    public static final String KEY_ICON_CHANGED= "key_icon_changed";
    
    private EditText nickNameEt;
    private RadioGroup radioGroup;
    private RadioButton rbMan;
    private RadioButton rbWoman;
    private TitleBar titleBar;
    private RoundCornerImageView userPictureIv;
    private ImageView userPictureIvDefault;
    private TextView userNameTv;
    private TextView userPhoneTv;
    private AsyncTasks invokeTask;
    /**
     * Target of the camera capture; initHeadIconFile also assigns it when the gallery is chosen,
     * and bindHeadAddress reads its path.
     */
    private File headIconFile; //标识拍照
    /**
     * Output file of the crop activity; whether it exists decides whether submitData uploads an
     * icon before saving the profile.
     */
    private File croppedIconFile=null; //截图标识
    private boolean isFromRegister=false;
    /**
     * Holds the localized R.string.man or R.string.woman text, not an id, so it can be compared
     * directly with the cached USER_SEX value.
     */
    private String manOrWoman;
    /**
     * Set once a cropped image is shown; it makes isDataChanged return true and is saved in the
     * Bundle so it survives recreation.
     */
    private boolean isIconChanged=false;
    /**
     * Filled from the upload response's originalImagePath and then sent by bindHeadAddress.
     */
    private String headUrlAddress="";
    /**
     * Only one dialog exists at a time: startWaitDilog creates it only when null, so the chained
     * requests share the same dialog.
     */
    private CommonWaitDialog waitDialog=null;
    /**
     * Handler message codes: TITLE_RIGHT_BTN draws Complete in title_right_text_color with no
     * listener, UPDATE_TITLE_RIGHT_BTN draws it in white with the submit listener.
     */
    private int TITLE_RIGHT_BTN=1;
    private int UPDATE_TITLE_RIGHT_BTN=2;
    //---------------------------------------
    //内部类
    
    private Handler myHandler=new Handler(){
        // Title bar updates run as queued messages, so those sent from initWidget and initData are
        // handled after onCreate has assigned titleBar in initTopTitle.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==TITLE_RIGHT_BTN){
                // Passing null as the listener leaves the Complete button with no click handler.
                titleBar.setTopRightBtn(true, getResources().getString(R.string.complete), 
                        getResources().getColor(R.color.title_right_text_color), null);
            }
            if(msg.what==UPDATE_TITLE_RIGHT_BTN){
                titleBar.setTopRightBtn(true, getResources().getString(R.string.complete), 
                        getResources().getColor(R.color.color_white), new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        //点击完成按钮，提交用户信息更改
                        
                        logD("修改资料页面，点击 完成 按钮");
                        // Ignores the tap when CommonUtil reports a fast double click, so one tap
                        // cannot start two submissions.
                        if(!CommonUtil.isFastDoubleClick()){
                            // submitData may still do nothing if isCorrectParams rejects the
                            // nickname; the page then stays open.
                            if(isDataChanged()){
                                //用户有修改的内容时
                                submitData();
                            }else{
                                //用户没有修改任何内容
                                if(isFromRegister){
                                    // A page opened after registration has nothing to return to,
                                    // so it opens the main screen before finishing.
                                    startActivity(new Intent(ModifiedUserInfoActivity.this, MainFragmentActivity.class));
                                }
                                finish();
                            }
                            
                            
                        }
                        
                    }
                });
            }
            
        };
        
    };
    
//------------------------------------------------------------------------------------
//重写生命周期相关的方法
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before initWidget, because every findViewById below needs the
        // inflated layout.
        super.onCreate(savedInstanceState);
        logBegin();
        logD("settingfragment onCreate");
        setContentView(R.layout.modified_user_info_layout);
        //如果headIconFile 或者 croppedIconFile 为空，需要从bundle中获取
        if(savedInstanceState!=null){
            String path=savedInstanceState.getString(KEY_FILE_ABSOLUTELY);
            String croppedIconPath=savedInstanceState.getString(KEY_FILE_CROPPEDICON_PATH);
            if(!TextUtils.isEmpty(path)){
                headIconFile=new File(path);
            }
            if(!TextUtils.isEmpty(croppedIconPath)){
                croppedIconFile=new File(croppedIconPath);
            }
            isIconChanged=savedInstanceState.getBoolean(KEY_ICON_CHANGED);
        }
        
        // Order matters: the widgets and their listeners come first, then initData fills them,
        // which fires the text and radio listeners. initTopTitle then queues TITLE_RIGHT_BTN last,
        // so Complete starts with no listener.
        initWidget();
        initData();
        initTopTitle();
        // Fills the header name, number and avatar from the cached preferences.
        updateUIData();
        
        logEnd();
    }
    
    

    @Override
    protected void onResume() {
        logBegin();
        super.onResume();
        logEnd();
    }

    
    
// ---------------------------------------------------------------------------------
//自定义方法
    
    private void initWidget(){
        nickNameEt=(EditText)findViewById(R.id.et_nickname);
        radioGroup=( RadioGroup)findViewById(R.id.radio_group);
        rbMan=(RadioButton)findViewById(R.id.btn_man);
        rbWoman=(RadioButton)findViewById(R.id.btn_woman);
        
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {  
            
            @Override  
            public void onCheckedChanged(RadioGroup group, int checkedId) {  
                
                // Every check change sends UPDATE_TITLE_RIGHT_BTN, even when initData restores the
                // stored value, so the button is re-armed. Whether a save is really needed is
                // checked later with isDataChanged.
                myHandler.sendEmptyMessage(UPDATE_TITLE_RIGHT_BTN);
                    
                // Ids other than the two buttons leave manOrWoman unchanged.
                switch(checkedId){  
                    case R.id.btn_man:  
                        logD("性别：男");
                        manOrWoman=getResources().getString(R.string.man);
                        break;  
                    case R.id.btn_woman:  
                        logD("性别：女");
                        manOrWoman=getResources().getString(R.string.woman);
                        break;  
                }  
                
            }  
        });
        userPictureIv=(RoundCornerImageView)findViewById(R.id.bg_setting_user_icon);
        // The corner radius comes from SettingFragment, so this avatar is drawn the same way as
        // there.
        userPictureIv.setRound(SettingFragment.HALF_WIDTH_OF_ROUND_IMAGE);
        userPictureIvDefault=(ImageView)findViewById(R.id.bg_setting_user_icon_default);
        // Both the round image and the default image go to this.onClick, which opens the avatar
        // menu.
        userPictureIvDefault.setOnClickListener(this);
        userPictureIv.setOnClickListener(this);
        userNameTv=(TextView)findViewById(R.id.tv_user_name);
        userPhoneTv=(TextView)findViewById(R.id.tv_user_phone);
        
        ((ImageView)this.findViewById(com.galnefen.p2p.R.id.iv_delete3)).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                //点击输入框后的清空按钮，清空输入框内容
                logD("清空 昵称 内容");
               // Clearing the text fires afterTextChanged with an empty value, which hides this
               // button and queues TITLE_RIGHT_BTN.
               nickNameEt.setText(null);
               
            }
        });
        nickNameEt.addTextChangedListener(new TextWatcher(){
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
            }
            
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { 
                
                
            }
              
            @Override
            
            public void afterTextChanged(Editable s) {
                //当输入框中有内容时，才会显示清空按钮，否则一直隐藏
                
                
                if(TextUtils.isEmpty(s.toString())){
                    ((ImageView)ModifiedUserInfoActivity.this.findViewById(com.galnefen.p2p.R.id.iv_delete3)).setVisibility(View.GONE);
                    // With an empty nickname Complete gets no listener, so an empty name cannot be
                    // submitted from the title bar.
                    myHandler.sendEmptyMessage(TITLE_RIGHT_BTN);
                    
                }
                else{
                    
                    ((ImageView)ModifiedUserInfoActivity.this.findViewById(com.galnefen.p2p.R.id.iv_delete3)).setVisibility(View.VISIBLE);
                    // Any non-empty text arms Complete, even if it equals the cached name.
                    myHandler.sendEmptyMessage(UPDATE_TITLE_RIGHT_BTN);
                }
            }
              
          });
        
    }
    
    /**
     * Sets the title and a back handler that chooses among four outcomes: changes plus
     * registration, changes alone, registration alone, or neither.
     */
    private void initTopTitle(){
        titleBar=getTitleBar();
        titleBar.setTitle(" 修改资料");
        titleBar.setBackground(android.R.color.transparent);
        //点击返回按钮时，区分要不要进行弹出框提示，以及跳转到主页面还是返回上一个页面
        titleBar.setBack(null, new OnClickListener() {
            
            @Override
            public void onClick(View v) {
               logD("点击页面 返回 按钮");
                //判断是否需要弹出框提示,以及跳转到哪个页面
               if(isFromRegister){
                    if(isDataChanged()){
                        //用户有修改的内容时,弹出是否放弃修改的对话框，放弃后会跳转到主页面
                        showAbandonDialog();
                    }else{
                        //用户没有修改任何内容，跳转到主页面
                        startActivity(new Intent(ModifiedUserInfoActivity.this, MainFragmentActivity.class));
                        finish();
                    }
                }else{
                    if(isDataChanged()){
                        //用户有修改的内容时,弹出是否放弃修改的对话框
                        showAbandonDialog();
                    }else{
                        //用户没有修改任何内容，返回上一个页面
                        finish();
                    }
                }
                    
                
                
                
            }
        });
        //初始化 完成按钮不能点
        myHandler.sendEmptyMessage(TITLE_RIGHT_BTN);
        
        
    }
    
    private void updateUIData(){
        // The default here is a single space, which TextUtils.isEmpty does not treat as empty, so
        // with no cached name the header shows that space.
        String nickName=NetPhoneApplication.getPreference().getKeyValue(PrefType.USER_NICKNAME,
                " ");
        String number=NetPhoneApplication.getPreference().getKeyValue(PrefType.LOGIN_NUBENUMBER,
                "");
        if(TextUtils.isEmpty(nickName)){
            userNameTv.setText("");
        }else{
            userNameTv.setText(nickName);
        }
        if(TextUtils.isEmpty(number)){
            userPhoneTv.setText("");
        }else{
            // Only a non-empty number gets the label prefix; otherwise the line is blank.
            userPhoneTv.setText("视讯号 ： " + number);
        }
        
        downloadIcon();
        
    }
    /**
     * Builds a new one-element filter array on each call, holding only the length filter.
     */
    public static InputFilter[] getEditTextFilter() {
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new SizeFilter(MAX_LEN_NICKNAME);
        return FilterArray;
    }
    //带长度限制的拦截器
    static class SizeFilter implements InputFilter {

      private int mMax;

      public SizeFilter(int max) {
          mMax = max;
      }

      /**
       * keep is the room left once the replaced range is freed. Example: mMax 10, dest "abcdefgh"
       * (8), inserting "xyz" at the cursor (dend-dstart 0) gives keep 2 and returns "xy". With 10
       * chars already present keep is 0 and "" rejects the input; a null return keeps the source
       * unchanged.
       */
      public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
              int keep=mMax-(dest.length() - (dend - dstart));
              if(keep<=0){
                  return "";
              }else if(keep>=end-start){
                  return null;
              }else{
                 return source.subSequence(start, start+keep) ;
              }
      }
    }

    /**
     * Reads the registration flag, then loads the cached nickname and gender into the widgets;
     * both setText and setChecked fire the listeners from initWidget.
     */
    private void initData() {
        if(getIntent()!=null){
            // Without the extra, isFromRegister keeps its false default.
            if(getIntent().hasExtra(IS_TO_REGISTER)){
                isFromRegister=getIntent().getBooleanExtra(IS_TO_REGISTER, false);
                if(isFromRegister){
                    logD("settingfragment 注册成功跳转到修改资料");
                }else{
                    logD("settingfragment 设置跳转到修改资料");
                }
            }
        }
        //获取缓存到的用户昵称信息
        String nickNameE=NetPhoneApplication.getPreference().getKeyValue(PrefType.USER_NICKNAME,
                "");
        nickNameEt.setText(NetPhoneApplication.getPreference().getKeyValue(PrefType.USER_NICKNAME,
                ""));
        if(!TextUtils.isEmpty(nickNameE)){
            // Moves the cursor to the end of the restored name.
            nickNameEt.setSelection(nickNameE.length());
        }
        // The filter is set after setText, so it limits later edits but does not trim the cached
        // nickname.
        nickNameEt.setFilters(getEditTextFilter());
        //获取缓存到的用户性别信息
        String sexValue=NetPhoneApplication.getPreference().getKeyValue(PrefType.USER_SEX,
                "");
        // Any stored value other than the man string selects the woman button.
        if(!TextUtils.isEmpty(sexValue)){
            manOrWoman=sexValue;
            if(getResources().getString(R.string.man).equals(manOrWoman)){
                rbMan.setChecked(true);
                rbWoman.setChecked(false);
            }else{
                rbWoman.setChecked(true);
                rbMan.setChecked(false);
            }
            
        }else{
            //默认值
            manOrWoman=getResources().getString(R.string.man);
            rbMan.setChecked(true);
        }
        
    }
    
    
    /**
     * Loads the avatar from the cached USER_HEAD_ICON_URL; with no URL the round image is hidden.
     */
    private void downloadIcon(){
        String url=NetPhoneApplication.getPreference().getKeyValue(PrefType.USER_HEAD_ICON_URL,
                "");
        logD("绑定图片成功3"+url);
        if(!TextUtils.isEmpty(url)){
            userPictureIv.setVisibility(View.VISIBLE);
            // One placeholder is used for empty, failed and loading states. Caching in memory and
            // on disk avoids a new download each time the page opens, and RGB_565 takes 2 bytes
            // per pixel instead of 4.
            DisplayImageOptions options=new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.empty_photo)
            .showImageOnFail(R.drawable.empty_photo)
            .showImageOnLoading(R.drawable.empty_photo)
            .resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisc(true)
            .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
            .build();
            ImageLoadUtils.loadImage(url, userPictureIv, options);
        }else{
            userPictureIv.setVisibility(View.GONE);
        }
    }
    

    @Override
    protected void onPause() {
        super.onPause();
        logBegin();
        
    
        logEnd();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        logBegin();
        
        // Drops the wait dialog and the task reference before the optional cleanup below.
        closeWaitDilog();
        invokeTask=null;
        // The cropped file is temporary and is removed when the page is destroyed, whether or not
        // it was uploaded; a page recreated after a configuration change keeps it.
        if(!isChangingConfigurations()){
            delCroppedIcon();
        }
        
        logEnd();
    }

    
    @Override
    public void onClick(View v) {
        // Both avatar views share one case and open the same menu.
        switch(v.getId()){
        case R.id.bg_setting_user_icon:
        case R.id.bg_setting_user_icon_default:
            logD("点击头像，进入头像修改");
            popModifidPicDialog();
            break;
        }
        
    }

    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try{
            // Cancelled or failed results are ignored and leave every file and flag as they were.
            if(resultCode==RESULT_OK){
                Bitmap selectImage = null; // 用户选择的图片
                // Gallery path: resolve a real file path from the returned Uri, then crop that
                // file.
                if(requestCode==REQUEST_ALBUM_PHOTO_RESLUT){
                    // Deletes any earlier crop output and picks a fresh name, because the crop
                    // intent writes into croppedIconFile.
                    initCroppedIcon();
                    String filePath="";
                    /**
                     * 获取图片路径
                     */
                    Uri uri = data.getData();
                    if (uri != null) {
                        filePath = DocumentsHelper.getPath(this, uri);
                    }
                    // Fallback when DocumentsHelper gives no path: the raw data string is tried
                    // next.
                    if (TextUtils.isEmpty(filePath)) {
                        filePath = data.getDataString();
                        if (!TextUtils.isEmpty(filePath) && filePath.startsWith("file:///")) {
                            filePath = filePath.replace("file://", "");
                            try {
                                filePath = URLDecoder.decode(filePath, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        } else if (!TextUtils.isEmpty(filePath)) {
                            // Other non-empty strings, such as content URIs, are copied into a
                            // timestamped file in HEAD_ICON_DIC; the returned value is used as the
                            // path.
                            filePath = DocumentsHelper.copyToFile(this, uri,
                                    new File(SettingFragment.HEAD_ICON_DIC, "nube_album" + System.currentTimeMillis() + ".jpg"));
                        }
                    }
                    if(TextUtils.isEmpty(filePath)){
                        // A duration of 0 is Toast.LENGTH_SHORT; cropping is skipped when no path
                        // was found.
                        Toast.makeText(this, "剪裁图片失败", 0).show();
                        logD("Toast：剪裁图片失败");
                    }else{
                        doCropPhoto(new File(filePath));  
                    }
                    
                }
                
                // Camera path: the camera wrote into headIconFile through EXTRA_OUTPUT, so that
                // file is cropped rather than anything in data.
                if(requestCode==REQUEST_TAKE_PHOTO){
                    initCroppedIcon();
                    doCropPhoto(headIconFile);   
                    
                    
                }else if(requestCode==PHOTO_PICKED_WITH_DATA){
                    // Crop finished: selectImage is always null here, so the bitmap shown comes
                    // only from croppedIconFile.
                    saveLocalFile(data,selectImage);
                }
                
                // Runs for every successful result, so the round image becomes visible even when
                // it was hidden for lack of a URL.
                userPictureIv.setVisibility(View.VISIBLE);
            }
                
        }catch(Exception e){
            // Any exception, such as a null data intent on the gallery path, is logged and
            // swallowed, leaving the page as it was.
            logE( "修改头像失败",e);
            
        }
    }
    
    /**
     * Clears the previous crop and names a new output file made of a millisecond count followed by
     * cropped_head_icon.jpg.
     */
    private void initCroppedIcon(){
        if(croppedIconFile!=null&&croppedIconFile.exists()){
            croppedIconFile.delete();
        }
        croppedIconFile=new File(SettingFragment.HEAD_ICON_DIC, System.currentTimeMillis()+"cropped_head_icon.jpg");
    }
    
    /**
     * Compares the current name and gender with the cached ones, and adds whether a new icon was
     * shown. Example: cached name "Tom", no cached gender, field "Tom", manOrWoman man gives
     * false, because the gender default is also man.
     */
    private boolean isDataChanged(){
        //判断当前编辑框的内容
        String dName=NetPhoneApplication.getPreference().getKeyValue(PrefType.USER_NICKNAME,
                "");
        String dSex=NetPhoneApplication.getPreference().getKeyValue(PrefType.USER_SEX,
                getResources().getString(R.string.man));
        String nowName=nickNameEt.getText().toString();
        String nowSex=manOrWoman;
        
        return (!dName.equals(nowName) || !dSex.equals(nowSex))
                 ||isIconChanged ;
    }
    
    /**
     * Shows the cropped image; if the file is missing, the bitmap stays null and the image is
     * cleared.
     */
    private void saveLocalFile(Intent data,Bitmap selectImage) {
        Bitmap bitmap=selectImage;
        if(croppedIconFile!=null&&croppedIconFile.exists()){
            bitmap = BitmapFactory.decodeFile(croppedIconFile.getAbsolutePath());
        }
        userPictureIv.setImageBitmap(bitmap);
        // Stays true until the page ends, so isDataChanged keeps reporting a change after a new
        // icon.
        isIconChanged=true;
        
        //更改右上角按钮为可点击状态
        myHandler.sendEmptyMessage(UPDATE_TITLE_RIGHT_BTN);
    };

    
    /**
     * Opens a two-item bottom menu: take a photo, or pick an image from the gallery.
     */
    private void popModifidPicDialog(){
        
        BottomButtonMenu bottomMenu=new BottomButtonMenu(this);
        bottomMenu.addButtonFirst(new MenuClickedListener() {
            
            @Override
            public void onMenuClicked() {
                logD("拍照 更改头像");
                getPicFromCapture();
            }
        }, "拍照");
        bottomMenu.addButtonSecond(new MenuClickedListener() {
            
            @Override
            public void onMenuClicked() {
                logD("从图库中选择图片 更改头像");
                
                /**
                 * 设置类型、设置图片格式
                 */
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                // The image picker only returns a Uri; onActivityResult turns it into a file and
                // crops it.
                startActivityForResult(intent,REQUEST_ALBUM_PHOTO_RESLUT);
                // Besides naming a file, this creates HEAD_ICON_DIC if needed; the gallery copy
                // and the crop output are written there.
                initHeadIconFile();
            }
        },"从手机相册选择");
        bottomMenu.show();
        logD("修改资料页面：显示修改头像列表");
    }
    
    /**
     * Asks whether to discard the changes; the positive button leaves the same way the no-change
     * back path does.
     */
    private void showAbandonDialog() {
        CommonDialog abandon = new CommonDialog(this, getLocalClassName(), 300);
        abandon.setMessage(R.string.abandon_modify_msg);
        abandon.setPositiveButton(new BtnClickedListener() {

            @Override
            public void onBtnClicked() {
                if(isFromRegister){
                    startActivity(new Intent(ModifiedUserInfoActivity.this, MainFragmentActivity.class));
                }
                finish();
            }
        }, R.string.is_change_login_number_yes);
        // The cancel button has no listener, so the user stays on the page with the edits kept.
        abandon.setCancleButton(null, R.string.is_change_login_number_no);
        abandon.showDialog();
        logD("Dialog:显示是否放弃修改对话框");
    }
    
    /**
     * A back press with unsaved changes is consumed and shows the dialog instead. Without changes,
     * a page opened after registration first opens the main screen, and the key is still passed to
     * super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK && isDataChanged()) {
            showAbandonDialog();
            result=true;
        }else{
            if(keyCode == KeyEvent.KEYCODE_BACK && isFromRegister){
                startActivity(new Intent(this,MainFragmentActivity.class));
                finish();
            }
            result=super.onKeyDown(keyCode, event);
        }
        return result;
    }
    /*************************************************************************************/
    /*
     * 拍照设置头像
     */        
    private void getPicFromCapture() {
        // The capture needs mounted external storage, since its output file is created under
        // HEAD_ICON_DIC.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            
            initHeadIconFile();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // With EXTRA_OUTPUT the camera writes the full image to the file, which is why the
            // result handler reads headIconFile and not the returned intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(headIconFile));
            startActivityForResult(intent, REQUEST_TAKE_PHOTO);
        } else {
            CommonUtil.showToast(R.string.check_sd_card,ModifiedUserInfoActivity.this);
            logD("Toast:没有发现sd卡，请检查sd卡安装是否正确");
        }        
    }
    /**
     * 为拍照生成图片文件名
     */
    private void initHeadIconFile() {
        // headIconFile first points at the directory only to create it, then is reassigned to the
        // real target "nube_photo" plus a millisecond count plus ".jpg".
        headIconFile = new File(SettingFragment.HEAD_ICON_DIC);
        if (!headIconFile.exists()) {
            headIconFile.mkdirs();
        }
        headIconFile = new File(SettingFragment.HEAD_ICON_DIC,
                "nube_photo" + System.currentTimeMillis() + ".jpg");
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves both file paths and the icon flag so onCreate can restore them if the page is
        // recreated while the camera or crop activity is in front.
        super.onSaveInstanceState(outState);
        logBegin();
        //保存图片文件路径，供页面重建时恢复
        if(headIconFile!=null&&!TextUtils.isEmpty(headIconFile.getAbsolutePath())){
            outState.putString(KEY_FILE_ABSOLUTELY, headIconFile.getAbsolutePath());
        }
        if(croppedIconFile!=null&&!TextUtils.isEmpty(croppedIconFile.getAbsolutePath())){
            outState.putString(KEY_FILE_CROPPEDICON_PATH, croppedIconFile.getAbsolutePath());
        }
        outState.putBoolean(KEY_ICON_CHANGED, isIconChanged);
        
        
        logEnd();
    }
  /********************************************************************/
  /*
   * 实现剪切功能
   */
    protected void doCropPhoto(File f) {
        // Any failure to start the crop activity, such as no activity handling the action, shows a
        // short toast instead of crashing.
        try {
          Intent intent = getCropImageIntent(Uri.fromFile(f));
          startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
        } catch (Exception e) {
            Toast.makeText(this, "失败", 0).show();
            logE("Toast:启动gallery剪辑照片失败",e);
          
        }
    }
    /*
     * 获取剪贴图片的Intent
    */
    private Intent getCropImageIntent(Uri photoUri) {
      // Asks for a square 480 by 480 JPEG crop. With return-data false the result is written to
      // croppedIconFile rather than sent back as a bitmap in the intent.
      Intent intent = new Intent("com.android.camera.action.CROP");
      intent.setDataAndType(photoUri, "image/*");
      intent.putExtra("crop", "true");
      intent.putExtra("aspectX", 1);
      intent.putExtra("aspectY", 1);
      intent.putExtra("outputX", 480);
      intent.putExtra("outputY", 480);
      intent.putExtra("return-data", false);
      intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(croppedIconFile));
      intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
      intent.putExtra("noFaceDetection", true);    
      return intent;
    }  
    
    /**
     * Validation runs first; the network chain starts only for a valid nickname.
     */
    private void submitData(){
     
        if(isCorrectParams()){
            
            // The cropped file is deleted only once its URL is bound, so a second submit after a
            // failed upload or bind uploads it again.
            if(croppedIconFile!=null&&croppedIconFile.exists()){
                //上传头像
                uploadIcon();
            }else{
                // Without a new icon only the nickname and gender are sent.
                modifyUserInfo(nickNameEt.getText().toString(),manOrWoman);
            }
            
            
        }
    }
    /*************************************************************************************/
    /*
     * 上传头像
     */
    private void uploadIcon() {
        startWaitDilog("正在保存用户资料");
        
        invokeTask=new AsyncTasks(UrlConstant.getCommUrl(PrefType.FILE_UPLOAD_SERVER_URL),
                GetInterfaceParams.getFileUploadParams(croppedIconFile),
                getResources().getString(R.string.modify_user_info_upload_picture),
                this,false,false);
        invokeTask.setListenerResult(new ListenerResult() {
            
            @Override
            public void getResluts(String reslut) {
                try {
                    JSONObject resp=new JSONObject(reslut);
                    
                    // Success needs an "ok" field equal to "1"; any other reply closes the dialog
                    // and logs the response.
                    if(!resp.isNull("ok")&&"1".equals(resp.optString("ok"))){
                        logD("上传图片返回的信息："+reslut);
                        
                        // getString throws if originalImagePath is absent, which falls into the
                        // JSONException branch below.
                        String originalImagePath=resp.getString("originalImagePath");
                        headUrlAddress=originalImagePath;
                        bindHeadAddress();
                        
                        
                    }else{
                        closeWaitDilog();
                        logD("上传图片失败"+reslut);
                    }
                } catch (JSONException e) {
                    closeWaitDilog();
                    logE("上传图片失败", e);
                }
                
            }
        });
        
        invokeTask.setListenerFaliureResult(new ListenerFaliureResult() {
            
            @Override
            public void getResluts(String msg, boolean alerted) {
                closeWaitDilog();
                // A toast is shown only when the task has not already alerted the user itself.
                if(!alerted){
                    CommonUtil.showToast("上传图片失败");
                    logD("Toast:上传图片失败");
                }
                
            }
        });
        // A false return means no callback will close the dialog, so it is closed here.
        boolean exeuteHttp=invokeTask.exeuteTask();
        if(!exeuteHttp){
            closeWaitDilog();
        }
    }
    
    private void delCroppedIcon(){
        if(croppedIconFile!=null&&croppedIconFile.exists()){
            croppedIconFile.delete();
        }
    }
    
    
 /**************************************************************/
    
    private void bindHeadAddress(){
        startWaitDilog("正在保存用户资料");
        String accessToken=NetPhoneApplication.getPreference().getKeyValue(PrefType.LOGIN_ACCESSTOKENID,
                "");
        invokeTask=new AsyncTasks(UrlConstant.getCommUrl(PrefType.KEY_BAIKU_PASSPORT_URL),
                GetInterfaceParams.getUserInfoParams(accessToken,"","",headUrlAddress),
                getResources().getString(R.string.modify_user_info_bind_picture),
                this,false,false,"-201");
        invokeTask.setListenerResult(new ListenerResult() {
            
            @Override
            public void getResluts(String reslut) {
                logD("绑定图片接口返回参数"+reslut);
                try {
                    JSONObject resp=new JSONObject(reslut);
                    // A status of "0" means the bind succeeded; any other status shows the
                    // server's message and stops the chain.
                    if("0".equals(resp.getString("status"))){
                        logD("绑定图片成功");
                        logD("绑定图片成功4"+headUrlAddress);
                        CommonUtil.scanFileAsync(ModifiedUserInfoActivity.this,headIconFile.getAbsolutePath());
                        logD("modifiedUserInfoActivity 上传图片原图url:" + headUrlAddress);
                        //缓存原图地址，用于获取图片
                        NetPhoneApplication.getPreference().setKeyValue(PrefType.USER_HEAD_ICON_URL, headUrlAddress);
                        // The icon is saved; from here on it is referenced only through headUrlAddress.
                        delCroppedIcon();
                        // Continues the chain with the current field values; the shared wait
                        // dialog stays open.
                        modifyUserInfo(nickNameEt.getText().toString(),manOrWoman);
                        
                    }else{
                        closeWaitDilog();
                        CommonUtil.showToast(resp.getString("message"));
                        logD("绑定图片异常"+resp.getString("message"));
                    }
                } catch (JSONException e) {
                    closeWaitDilog();
                    logE("绑定图片异常", e);
                }
            }
        });
        
        invokeTask.setListenerFaliureResult(new ListenerFaliureResult() {
            
            @Override
            public void getResluts(String msg, boolean alerted) {
                closeWaitDilog();
                if(!alerted){
                    CommonUtil.showToast("绑定图片失败");
                    logD("Toast:绑定图片失败");
                }
            }
        });
        boolean exeuteHttp=invokeTask.exeuteTask();
        if(!exeuteHttp){
            closeWaitDilog();
        }
        
    }
    
    
/***********************************************************************************/
    
    private void modifyUserInfo(final String nickName, final String gender) {
        startWaitDilog("正在保存用户资料");
        String accessToken=NetPhoneApplication.getPreference().getKeyValue(PrefType.LOGIN_ACCESSTOKENID,
                "");
        invokeTask=new AsyncTasks(UrlConstant.getCommUrl(PrefType.KEY_BAIKU_PASSPORT_URL),
                GetInterfaceParams.getUserInfoParams(accessToken,nickName,gender,""),
                getResources().getString(R.string.modified_user_info_wait_dialog),
                this,false,false,"-201");
        invokeTask.setListenerResult(new ListenerResult() {
            
            @Override
            public void getResluts(String reslut) {
                logD("修改用户信息接口返回" + reslut);
                
                // The dialog is closed before the response is parsed, so every outcome below
                // starts with it gone.
                closeWaitDilog();
                try {
                    JSONObject json=new JSONObject(reslut);
                    if("0".equals(json.getString("status"))){
                        //信息修改成功
                        //缓存到本地
                        NetPhoneApplication.getPreference().setKeyValue(PrefType.USER_SEX, gender);
                        NetPhoneApplication.getPreference().setKeyValue(PrefType.USER_NICKNAME, nickName);
                        
                        CommonUtil.showToast(R.string.modified_user_info_success,ModifiedUserInfoActivity.this);
                        logD("Toast:保存用户资料成功");
                        // On success the page always finishes; on failure only a page opened after
                        // registration leaves for the main screen, while others stay open so the
                        // user can retry.
                        if(isFromRegister){
                            startActivity(new Intent(ModifiedUserInfoActivity.this, MainFragmentActivity.class));
                        }
                        finish();
                    }else{
                        closeWaitDilog();
                        CommonUtil.showToast(json.getString("message"));
                        logD("Toast:修改用户资料失败，显示出错信息"+json.getString("message"));
                        if(isFromRegister){
                            startActivity(new Intent(ModifiedUserInfoActivity.this, MainFragmentActivity.class));
                            finish();
                        }
                    }
                } catch (Exception e) {
                    closeWaitDilog();
                    // A parse failure is treated like a server error for the registration flow and
                    // still moves to the main screen.
                    if(isFromRegister){
                        startActivity(new Intent(ModifiedUserInfoActivity.this, MainFragmentActivity.class));
                        finish();
                    }
                    logE("修改用户信息失败",e);
                }
                
                
            }
        });
        
        invokeTask.setListenerFaliureResult(new ListenerFaliureResult() {
            
            @Override
            public void getResluts(String msg, boolean alerted) {
                closeWaitDilog();
                if(!alerted){
                    CommonUtil.showToast("修改用户信息失败");
                    logD("Toast:修改用户信息失败");
                }
                // On a transport failure a page opened after registration still moves on to the
                // main screen.
                if(isFromRegister){
                    startActivity(new Intent(ModifiedUserInfoActivity.this, MainFragmentActivity.class));
                    finish();
                }
                
            }
        });
        // A false return means no callback will close the dialog, so it is closed here.
        boolean exeuteHttp=invokeTask.exeuteTask();
        if(!exeuteHttp){
            closeWaitDilog();
        }
    }
    
    //验证数据格式合法性
    private boolean isCorrectParams(){
        boolean flag=false;
        String nickName=nickNameEt.getText().toString();
        if(TextUtils.isEmpty(nickName)){
            CommonUtil.showToast(R.string.nick_name_not_empty,this);
            logD("Toast：昵称不能为空");
        }else if(nickName.length()<2){
            CommonUtil.showToast(R.string.nick_name_at_least_two,this);
            logD("Toast：昵称长度至少为2位");
        }else if(!nickName.matches("^[a-zA-Z0-9_\u4e00-\u9fa5]*$")){
            CommonUtil.showToast(R.string.nick_name_contains_illeag_char,this);
            logD("Toast：昵称中含有非法字符");
            
        }else{
            flag=true;
        }
        return flag;
    }
    
    /**
     * Reuses an open dialog, so in a chained save the first caller's message is kept.
     */
    private void startWaitDilog(String alertMsg){
        if(waitDialog==null){
            waitDialog=new CommonWaitDialog(this, alertMsg);
        }
    }
    /**
     * Clearing the reference lets the next startWaitDilog create a new dialog.
     */
    private void closeWaitDilog(){
        if(waitDialog!=null){
            waitDialog.clearAnimation();
            waitDialog=null;
        }
    }
}
