/*
 * Shows the signed-in user's profile (head picture, nickname, sex icon, account number) from the
 * shared preference store, and lets the user edit it. Nickname and gender are edited in a dialog
 * and posted to the passport URL. A new head picture comes from the camera or an image picker; it
 * is cropped by ClipPictureActivity, uploaded, and then its returned path is bound to the account.
 * Each successful server reply writes the preferences first and then calls updateUserView or
 * downloadIcon, which redraw only from those stored values. The invokeTask field is reused for
 * each request, and headIconFile survives recreation through the saved instance state.
 */
package com.valmezo.netphone.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.asyncTask.AsyncTasks;
import com.valmezo.netphone.asyncTask.AsyncTasks.ListenerFaliureResult;
import com.valmezo.netphone.asyncTask.AsyncTasks.ListenerResult;
import com.valmezo.shouyiwang.constant.DocumentsHelper;
import com.valmezo.netphone.component.BottomButtonMenu;
import com.valmezo.shouyiwang.view.CommonDialog;
import com.valmezo.shouyiwang.view.CommonDialog.BtnClickedListener;
import com.valmezo.shouyiwang.view.CommonWaitDialog;
import com.valmezo.shouyiwang.view.RoundCornerImageView;
import com.valmezo.shouyiwang.constant.CommonConstant;
import com.valmezo.netphone.constant.UrlConstant;
import com.valmezo.netphone.preference.DaoPreference;
import com.valmezo.netphone.preference.DaoPreference.PrefType;
import com.valmezo.netphone.ui.activity.PopDialogActivity.MenuInfo;
import com.valmezo.shouyiwang.utils.AndroidUtil;
import com.valmezo.shouyiwang.utils.CommonUtil;
import com.valmezo.shouyiwang.utils.LogUtil;
import com.valmezo.shouyiwang.utils.NetWorkUtil;
import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.activity.AboutChannelFoneActivity;
import com.valmezo.shouyiwang.activity.ClipPictureActivity;
import com.valmezo.shouyiwang.activity.MainFragmentActivity;
import com.valmezo.shouyiwang.base.BaseFragment;
import com.valmezo.shouyiwang.utils.ImageLoadUtils;
import com.valmezo.sip.constant.CallManageConstant;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click listener for every profile row and icon, and as the touch listener
 * for the default icon's press effect.
 */
public class SettingFragment extends BaseFragment implements OnClickListener ,OnTouchListener,OnCheckedChangeListener{
	private TextView ltAboutLayout;
	private TextView ltFeedbackLayout;

	public static final String DEFAULT_PRIVATE_SETTING = "1";
	public static final String RECIVE_STRANGER_PHONE_ON = "1";
	public static final String RECIVE_STRANGER_PHONE_OFF = "0";

	private RoundCornerImageView userPictureIv;
	private TextView userNameTv;
	private TextView userPhoneTv;
	private ImageView setImageView;
	private TextView setting;
	private ImageView userPictureIvDefault;
	private CommonWaitDialog waitDialog = null;
	boolean isShowConfirmDialog = true;
	/*
	 * 修改昵称 弹框
	 * */
	private EditText nickNameEt;
	private RadioGroup radioGroup;
	private RadioButton rbMan;
	private RadioButton rbWoman;
	private Button btn_cancel;
	private Button btn_confirm;
	private AsyncTasks invokeTask;
	/**
	 * Upper bound in characters applied by getEditTextFilter to the nickname field;
	 * isCorrectParams checks only the lower bound.
	 */
	private static int MAX_LEN_NICKNAME = 10;
	private String manOrWoman;
	private ImageView iv_delete;
	
	
    /**
     * Static, so it refers to whichever dialog (picture chooser or info editor) was opened last by
     * any instance; code sets it to null after dismissing so later lifecycle callbacks skip an
     * already-closed dialog.
     */
    public static CommonDialog dialog;
 
	/**
	 * Resolved once when the class loads; camera photos, album copies and the cropped icon are all
	 * written under this directory.
	 */
	public static final String HEAD_ICON_DIC = Environment.getExternalStorageDirectory()+File.separator+"shouyiwang"+File.separator+CommonConstant.HEAD_ICON_FOLDER ;
	/**
	 * First holds the directory to create, then the camera's output file; its path is saved in
	 * onSaveInstanceState and restored in onCreate so a recreated fragment still finds the photo
	 * when the camera result arrives.
	 */
	private File headIconFile;
	/**
	 * Set from the upload reply and read by bindHeadAddress, which stores it as the head URL once
	 * binding succeeds.
	 */
	private String originalImagePath = null;
	/**
	 * Destination of the crop step; deleted before each new crop and again once the upload
	 * callback finishes, whether it succeeds or fails.
	 */
	private File croppedIconFile = null;
	/**
	 * Camera and album results both lead to a crop, and the crop result (PHOTO_PICKED_WITH_DATA)
	 * leads to the upload.
	 */
	private static final int REQUEST_TAKE_PHOTO = 3;// 拍照
	private static final int REQUEST_ALBUM_PHOTO = 4;// 相册
	private static final int PHOTO_PICKED_WITH_DATA = 5;// 剪切
	/**
	 * Default radius only; initWidget overwrites this shared static from a dimension resource
	 * before it is applied.
	 */
	public static int HALF_WIDTH_OF_ROUND_IMAGE = 46;
	/**
	 * Width and height in pixels requested from the crop action, with a 1:1 aspect.
	 */
	public static final int PIC_CROP_SIZE = 480;
	public static final String CROPPED_ICON_FILE = "cropped_head_icon.jpg";

	private BottomButtonMenu bottomMenu = null;
	private DaoPreference daoPre=null;
	/**
	 * Message codes for myHandler: 1 greys out and disables the dialog's confirm button, 2
	 * re-enables it in black.
	 */
	private int TITLE_RIGHT_BTN = 1;
	private int UPDATE_TITLE_RIGHT_BTN = 2;
	// 切换修改信息弹框确认按钮的可用状态
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == TITLE_RIGHT_BTN) {
				btn_confirm.setEnabled(false);
				btn_confirm.setTextColor(getResources().getColor(R.color.color_gray));
			}
			if (msg.what == UPDATE_TITLE_RIGHT_BTN) {
				btn_confirm.setEnabled(true);
				btn_confirm.setTextColor(getResources().getColor(R.color.color_black));
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		logBegin();
		super.onCreate(savedInstanceState);
		this.daoPre=NetPhoneApplication.getPreference();
		// Restores the camera output path written by onSaveInstanceState; a missing or empty value
		// leaves headIconFile as it was.
		if (null != savedInstanceState) {
			String path = savedInstanceState.getString("key_file_absolutely");
			LogUtil.d("图片路径：" + path);
			if (!TextUtils.isEmpty(path)) {
				headIconFile = new File(path);
			}
		}
		logEnd();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		logBegin();
		super.onCreateView(inflater, container, savedInstanceState);
		// Not attached to container here; the fragment manager attaches the returned view.
		// initWidget must bind the views before regeistClickEvents sets listeners on them.
		View view = inflater.inflate(R.layout.user_info_common, container, false);
		initWidget(view);
		regeistClickEvents();
		logEnd();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		logBegin();
		super.onActivityCreated(savedInstanceState);
		getTitleBar().setTitle("我");
		logEnd();
	}

	private void showModifyUserIconDialog() {
		// Chooser built on the special layout; the title, operation row and both divider lines are
		// hidden so only the two action buttons remain.
		dialog = new CommonDialog(getActivity(), getActivity()
				.getLocalClassName(), 300);
		dialog.addSpecialView(R.layout.me_modify_user_photo);
		dialog.setCanceledOnTouchOutside(true);
		TextView titleView = (TextView) dialog.getContentView().findViewById(
				com.galnefen.p2p.R.id.tv_title);
		titleView.setVisibility(View.GONE);
		LinearLayout operation_layout = (LinearLayout) dialog.getContentView()
				.findViewById(com.galnefen.p2p.R.id.operation_layout);
		operation_layout.setVisibility(View.GONE);
		View line2View = dialog.getContentView()
				.findViewById(com.galnefen.p2p.R.id.line2);
		line2View.setVisibility(View.GONE);
		
		View line1View = dialog.getContentView()
				.findViewById(com.galnefen.p2p.R.id.line1);
		line1View.setVisibility(View.GONE);
		
		// The buttons are looked up after showDialog; each one dismisses the dialog and clears the
		// static field before its action completes.
		dialog.showDialog();
		Button btn1 = (Button) dialog.getContentView().findViewById(
				com.galnefen.p2p.R.id.button1);
		btn1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				logD("SettingFragment 调用系统拍照");
				getPicFromCapture();
				dialog.dismiss();
				dialog = null;
			}
		});
		Button btn2 = (Button) dialog.getContentView().findViewById(
				com.galnefen.p2p.R.id.button2);
		btn2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				logD("SettingFragment 调用系统相册");
				// Any image provider may answer, so the result can be a content or file URI;
				// REQUEST_ALBUM_PHOTO handling resolves both.
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, REQUEST_ALBUM_PHOTO);
				dialog.dismiss();
				dialog = null;
			}
		});
	}
	
	private void showModifyInfoDialog() {
		dialog = new CommonDialog(getActivity(), getActivity()
				.getLocalClassName(), 300);
		dialog.addView(R.layout.setting_modify_info_layout);
		dialog.setTitle(R.string.modify_selfInfo_dialog_title);
		// Order matters: initSetWidget binds the fields that initData then fills in.
		initSetWidget(dialog);
		initData();
		dialog.setPositiveButton(new BtnClickedListener() {

			@Override
			public void onBtnClicked() {
				// Double taps are ignored, and an unchanged name and gender send nothing;
				// otherwise submitData validates before posting.
				if (!CommonUtil.isFastDoubleClick()) {
					if(isDataChanged()){
						submitData();
					}
				}
			}

		}, R.string.is_change_login_number_yes);

		dialog.setCancleButton(new BtnClickedListener() {

			@Override
			public void onBtnClicked() {
				// Only the static reference is cleared here; no request is made.
				dialog = null;
			}
		}, R.string.is_change_login_number_no);

		dialog.showDialog();

	}
	
	private void initSetWidget(CommonDialog dialog) {
		btn_cancel=(Button) dialog.getContentView().findViewById(com.galnefen.p2p.R.id.cancel_btn);
		btn_confirm = (Button) dialog.getContentView().findViewById(com.galnefen.p2p.R.id.confirm_btn);
		nickNameEt = (EditText) dialog.getContentView().findViewById(R.id.et_nickname);
		radioGroup = (RadioGroup) dialog.getContentView().findViewById(R.id.radio_group);
		rbMan = (RadioButton) dialog.getContentView().findViewById(R.id.btn_man);
		rbWoman = (RadioButton) dialog.getContentView().findViewById(R.id.btn_woman);
		// Maps the checked radio id to the localized man/woman string, which is compared with the
		// stored sex and sent to the server as is; checking a button from code (as initData does)
		// also fires this.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.btn_man:
					manOrWoman = AndroidUtil.getString(R.string.man);
					break;
				case R.id.btn_woman:
					manOrWoman = AndroidUtil.getString(R.string.woman);
					break;
				default:
					break;
				}
			}
		});
		
		iv_delete = (ImageView) dialog.getContentView().findViewById(com.galnefen.p2p.R.id.iv_delete3);
		iv_delete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing the text fires the watcher below, which then hides this delete icon.
				nickNameEt.setText(null);
			}
		});
		
		nickNameEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// The delete icon is visible only while the nickname field holds text.
			@Override
			public void afterTextChanged(Editable s) {
				if(TextUtils.isEmpty(s.toString())){
					iv_delete.setVisibility(View.GONE);
				}else{
					iv_delete.setVisibility(View.VISIBLE);
				}
				
			}
		});
	}
	public static InputFilter[] getEditTextFilter() {
		// Counts room left after the edit: with mMax 10, dest "abcdefgh" (8 chars), nothing
		// replaced and "xyz" typed, keep = 10 - 8 = 2, so "xy" is inserted; keep <= 0 rejects the
		// input with "", and keep at least as large as the insertion returns null to accept it
		// unchanged.
		class SizeFilter implements InputFilter {

			private int mMax;

			public SizeFilter(int max) {
				mMax = max;
			}

			public CharSequence filter(CharSequence source,
					int start, int end, Spanned dest, int dstart,
					int dend) {
				int keep = mMax - (dest.length() - (dend - dstart));
				if (keep <= 0) {
					return "";
				} else if (keep >= end - start) {
					return null; // keep original
				} else {
					return source.subSequence(start, start + keep);
				}
			}
		}
		// A new filter array is built on each call; it is used in initData when the dialog opens.
		return new InputFilter[] { new SizeFilter(MAX_LEN_NICKNAME) };
	}
	
	private void initData() {
		// 初始化数据
		nickNameEt.setText(NetPhoneApplication.getPreference().getKeyValue(PrefType.USER_NICKNAME, ""));
		String nickNameE = NetPhoneApplication.getPreference().getKeyValue(PrefType.USER_NICKNAME, "");
		if (!TextUtils.isEmpty(nickNameE)) {
			// Puts the cursor after the existing nickname so typing appends.
			nickNameEt.setSelection(nickNameE.length());
		}
		nickNameEt.setFilters(getEditTextFilter());// 设置长度限制
		final Timer timer = new Timer();
		// After a 300 ms delay on the Timer's thread, asks the input method to show the keyboard
		// for the nickname field, then cancels the timer so its thread ends.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) nickNameEt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(nickNameEt, 0);
				timer.cancel();
			}
		}, 300);
		String sexValue = NetPhoneApplication.getPreference().getKeyValue(PrefType.USER_SEX, "");
		// A stored value equal to the localized "man" checks man, and any other non-empty value
		// checks woman; with no stored value the dialog defaults to man. manOrWoman is set
		// explicitly because the saved string may not come from a radio click.
		if (!TextUtils.isEmpty(sexValue)) {
			manOrWoman = sexValue;
			if (AndroidUtil.getString(R.string.man).equals(manOrWoman)) {
				rbMan.setChecked(true);
				rbWoman.setChecked(false);
			} else{
				rbWoman.setChecked(true);
				rbMan.setChecked(false);
			}
		}else {
			manOrWoman = AndroidUtil.getString(R.string.man);
			rbMan.setChecked(true);
		}
	}
	
	private void submitData() {
		if (isCorrectParams()) {
			// Sends the field text and the current radio choice only after every validation check
			// passes.
			modifyUserInfo(nickNameEt.getText().toString(), manOrWoman);
		}
	}
	
	private void modifyUserInfo(final String nickName, final String gender) {
		// The wait dialog is closed in every callback path, and also here when exeuteTask returns
		// false.
		startWaitDilog(AndroidUtil.getString(R.string.modified_user_info_wait_dialog));
		String accessToken = NetPhoneApplication.getPreference().getKeyValue(PrefType.LOGIN_ACCESSTOKENID, "");
			invokeTask = new AsyncTasks(UrlConstant.getCommUrl(PrefType.KEY_BAIKU_PASSPORT_URL),
					GetInterfaceParams.getUserInfoParams(accessToken, nickName, gender, ""),
					AndroidUtil.getString(R.string.modified_user_info_wait_dialog), getActivity(), false, false, "-201");
			invokeTask.setListenerResult(new AsyncTasks.ListenerResult() {
				@Override
				public void getResluts(String reslut) {
					LogUtil.d("修改用户信息接口返回"+reslut);
					closeWaitDilog();
					try {
						JSONObject json = new JSONObject(reslut);
						// Preferences are written only on status "0", and updateUserView then
						// redraws from them; any other status shows the server's message instead.
						if ("0".equals(json.getString("status"))) {
							NetPhoneApplication.getPreference().setKeyValue(PrefType.USER_SEX, gender);
							NetPhoneApplication.getPreference().setKeyValue(PrefType.USER_NICKNAME, nickName);
							CommonUtil.showToast(AndroidUtil.getString(R.string.modified_user_info_success));
							updateUserView();
						}else {
							closeWaitDilog();
							CommonUtil.showToast(json.getString("message"));
						}
					} catch (Exception e) {
						closeWaitDilog();
						logE("修改用户信息失败", e);
					}
				}
			});
			invokeTask.setListenerFaliureResult(new ListenerFaliureResult() {

				@Override
				public void getResluts(String msg, boolean alerted) {
					closeWaitDilog();
					// When alerted is true a message was already shown, so no second toast is
					// added.
					if (!alerted) {
						CommonUtil.showToast(AndroidUtil
								.getString(R.string.modified_user_info_fail));
					}
				}
			});
			boolean exeuteHttp = invokeTask.exeuteTask();
			if (!exeuteHttp) {
				closeWaitDilog();
			}
		
	}
	
	private boolean isCorrectParams() {
		// Checks run in order and the first failure shows its toast: non-empty, at least 2
		// characters, only ASCII letters, digits, underscore or CJK ideographs U+4E00–U+9FA5, then
		// network up. For example "a" fails length and "ab-c" fails the character set.
		boolean isCorrect = false;
		String nickName = nickNameEt.getText().toString();
		if (TextUtils.isEmpty(nickName)) {
			CommonUtil.showToast(R.string.nick_name_not_empty, getActivity());
			return isCorrect;
		}
		if (nickName.length() < 2) {
			CommonUtil.showToast(R.string.nick_name_at_least_two, getActivity());
			return isCorrect;
		}
		if (!nickName.matches("^[a-zA-Z0-9_\u4e00-\u9fa5]*$")) {
			CommonUtil.showToast(R.string.nick_name_contains_illeag_char, getActivity());
			return isCorrect;
		}
		if (!NetWorkUtil.isNetworkConnected(getActivity())) {
			CommonUtil.showToast("网络连接不可用，请稍后重试");
			return isCorrect;
		}
		isCorrect = true;
		return isCorrect;
	}
	
	private boolean isDataChanged() {
		boolean flag;
		String dName,dSex,nowName,nowSex;
		dName = NetPhoneApplication.getPreference().getKeyValue(PrefType.USER_NICKNAME, "");
		// The stored sex defaults to localized "man", the same default initData selects, so a user
		// with no saved sex who keeps man selected and the same name counts as unchanged.
		dSex  = NetPhoneApplication.getPreference().getKeyValue(PrefType.USER_SEX, AndroidUtil.getString(R.string.man));
		nowName = nickNameEt.getText().toString();
		nowSex  = manOrWoman;
		if(dName.equals(nowName)&&dSex.equals(nowSex)){
			flag = false;
		}else {
			flag = true;
		}
		return flag;
	}
	
	
	
	@Override
	public void onResume() {
		logBegin();
		super.onResume();
		// Drops any bottom menu still referenced when the fragment comes back.
		if(bottomMenu!=null){
			bottomMenu.dismiss();
			bottomMenu=null;
		}
		// Both calls load the stored head URL into userPictureIv; updateUserView also refreshes
		// the name, sex icon and account number.
		downloadIcon();
		updateUserView();
		// 触发图片重新计算圆形
		userPictureIv.invalidate();
		logEnd();
	}
   
	@Override
    public void onHiddenChanged(boolean hidden) {
		logBegin("SettingFragment onHiddenChanged hidden="+hidden);
        super.onHiddenChanged(hidden);
    	logD("SettingFragment onHiddenChanged hidden="+hidden);
		// Switching visibility closes any open menu or dialog so it does not stay over another
		// tab.
		if(bottomMenu!=null){
			bottomMenu.dismiss();
			bottomMenu=null;
		}
		if(dialog!=null){
			dialog.dismiss();
			dialog=null;
		}
		logEnd();
    }
	
	@Override
	public void onPause() {
		logBegin();
		super.onPause();
		logEnd();
	}
    
	@Override
    public void onStop(){
		super.onStop();
    	logBegin();
    	logEnd();
    }
    
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		logBegin();
		logEnd();
	}

	@Override
    public void onDestroy() {
		logBegin();
		// Dismisses a dialog still held by the static field before the fragment goes away.
		if(dialog!=null){
			dialog.dismiss();
			dialog=null;
		}
    	super.onDestroy();
    	logEnd();
    }
    
	private void initWidget(View view){
		setImageView = (ImageView) view.findViewById(R.id.iv_user_modify_info);
		
		
		setting = (TextView) view.findViewById(R.id.setting_ly_set);
		ltFeedbackLayout = (TextView) view.findViewById(R.id.lt_feedback);
		userPictureIv = (RoundCornerImageView) view.findViewById(R.id.bg_setting_user_icon);
		// The round radius is read from the dimension resource here and stored in the shared
		// static before it is applied.
		userPictureIv.setTag(false);// 用来判断按压时是否为该view
		HALF_WIDTH_OF_ROUND_IMAGE = (int) (getActivity().getResources().getDimension(R.dimen.setting_icon_half));
		userPictureIv.setRound(HALF_WIDTH_OF_ROUND_IMAGE);

		userPictureIvDefault = (ImageView) view.findViewById(R.id.bg_setting_user_icon_default);
		// Shows the sex-based default head until a real image is loaded.
		userPictureIv.setImageResource(CommonUtil.getHeadIdBySex(daoPre.getKeyValue(
				PrefType.USER_SEX, AndroidUtil.getString(R.string.man))));
		
		userNameTv = (TextView) view.findViewById(R.id.tv_user_name);
		userPhoneTv = (TextView) view.findViewById(R.id.tv_user_phone);
		// Touch is registered only on the default icon, which is why onTouch may cast its view to
		// ImageView.
		userPictureIvDefault.setOnTouchListener(this);
		ltAboutLayout = (TextView) view.findViewById(R.id.lt_about_ly);
		
		// May start a profile request, so daoPre must already be set in onCreate.
		updateUIData();
	}
	
	
	private void regeistClickEvents(){
		// Every row and icon routes to onClick, which switches on the view id.
		setting.setOnClickListener(this);
		setImageView.setOnClickListener(this);
		userPictureIv.setOnClickListener(this);
		userPictureIvDefault.setOnClickListener(this);
		ltFeedbackLayout.setOnClickListener(this);
		ltAboutLayout.setOnClickListener(this);
	}
	
	
	private void initUserInfoData(){
		// Runs only with a network connection; without one nothing is requested and the view keeps
		// the stored values.
		if(NetWorkUtil.isNetworkConnected(NetPhoneApplication.getContext())){
		AsyncTasks task = new AsyncTasks(UrlConstant.getCommUrl(PrefType.KEY_BAIKU_PASSPORT_URL),
					GetInterfaceParams.getUserInfoParams(daoPre.getKeyValue(PrefType.LOGIN_ACCESSTOKENID,"")),
					AndroidUtil.getString(R.string.query_user_info), this.getActivity(),true, false, "-201");
		task.setShowAlertMsg(false);
		
		task.setListenerResult(new ListenerResult() {

			@Override
			public void getResluts(String reslut) {
				try {
					LogUtil.d("查询用户信息："+reslut);
					JSONObject json = new JSONObject(reslut);
					// On status "0" all profile fields are copied into preferences before the view
					// and icon are refreshed; optString gives an empty string for a missing key,
					// so absent fields overwrite stored ones with empty values.
					if("0".equals(json.optString("status"))) {
						logD("接口调用成功");
						json = json.getJSONObject("userInfo");
						if(json!=null) {
							daoPre.setKeyValue(PrefType.USER_EMAIL, json.optString("mail"));
							daoPre.setKeyValue(PrefType.USER_NICKNAME, json.optString("nickname"));
							daoPre.setKeyValue(PrefType.USER_SEX, json.optString("gender"));
							daoPre.setKeyValue(PrefType.USER_HEAD_ICON_URL, json.optString("headUrl"));
							daoPre.setKeyValue(PrefType.USER_INFO_GET_SUCC, "true");
							String mobileString = json.optString("mobile");
							daoPre.setKeyValue(PrefType.LOGIN_MOBILE, mobileString);
						} 
						updateUserView();
						downloadIcon();
					} else {
						// A non-zero status is reported to analytics with the error key prefix and
						// raw reply, and the view is redrawn from the values already stored.
						String errorMsg = CommonConstant.UMENG_KEY_ERROR_PASSPORT + " " + reslut;
						MobclickAgent.reportError(getActivity(), errorMsg);
						updateUserView();
						CommonUtil.showToast(json.optString("message"));
						logD("接口调用失败，Toast 显示出错信息："+json.optString("message"));
					}
				} catch (Exception e) {
					updateUserView();
					LogUtil.e("查询用户信息失败", e);
				}
			}
		});
		task.setListenerFaliureResult(new ListenerFaliureResult() {

			@Override
			public void getResluts(String msg, boolean alerted) {
				// On request failure only the stored values are shown again.
				updateUserView();
			}
		});
		task.exeuteTask();	
		}
	}
	
	
	private void updateUIData(){
		String nickName =  daoPre.getKeyValue(PrefType.USER_NICKNAME, " ");
		String headUrl = daoPre.getKeyValue(PrefType.USER_HEAD_ICON_URL, "");
		// Asks the server for the profile when either the stored nickname or the stored head URL
		// reads as empty.
		if(TextUtils.isEmpty(nickName) || TextUtils.isEmpty(headUrl)){
			initUserInfoData();
		}
	}
	
	private void updateUserView(){
		if (getActivity() != null) {
			// Sent whenever an activity is attached, even if it is finishing; the view updates
			// below are skipped once it is finishing.
			getActivity().sendBroadcast(new Intent(CallManageConstant.SET_OFFLINE_INFO));
		}
		if(getActivity() != null && !getActivity().isFinishing()){
			String nickName =  daoPre.getKeyValue(PrefType.USER_NICKNAME, "");
			final String sex = daoPre.getKeyValue(PrefType.USER_SEX, "");
			String headUrl = daoPre.getKeyValue(PrefType.USER_HEAD_ICON_URL, "");
			String phoneText;
			int userDefaultHeadUrl = CommonUtil.getHeadIdBySex(daoPre.getKeyValue(PrefType.USER_SEX, AndroidUtil.getString(R.string.man)));
			
			
			// The sex-based default head is used while loading, for an empty URL and on failure;
			// the image is cached in memory and on disk and decoded as RGB_565.
			DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(userDefaultHeadUrl)
					.showImageOnFail(userDefaultHeadUrl).showImageOnLoading(userDefaultHeadUrl)
					.resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisc(true)
					.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Config.RGB_565).build();
			ImageLoadUtils.loadImage(headUrl, userPictureIv, options);
			
			// Only the exact localized woman or man strings choose a sex drawable; any other value
			// leaves the current drawable unchanged.
			if (AndroidUtil.getString(R.string.woman).equals(sex)) {
				userNameTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sex_female, 0);
			} else if(AndroidUtil.getString(R.string.man).equals(sex)) {
				userNameTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sex_male, 0);
			} 
			
			if (TextUtils.isEmpty(nickName)) {
				userNameTv.setText(R.string.setting_name_default);
			}else {
				// Once getWordCount passes 12 the name is cut to its first 6 characters plus
				// "...", so it fits the row.
				if (CommonUtil.getWordCount(nickName) > 12) {
					nickName = nickName.substring(0, 6) + "...";
				}
				userNameTv.setText(nickName);
			}
			
			// 此处显示的是用户的账号
			phoneText = daoPre.getKeyValue(PrefType.LOGIN_NUBENUMBER, "");
			userPhoneTv.setText(AndroidUtil.getString(R.string.setting_phone)+phoneText);
		}
	}
	
	private void downloadIcon() {
		if(getActivity() != null && !getActivity().isFinishing()){
			String headUrl = daoPre.getKeyValue(PrefType.USER_HEAD_ICON_URL, "");
			logD("settingfragment " + headUrl);
			int userDefaultHeadUrl = CommonUtil.getHeadIdBySex(daoPre.getKeyValue(PrefType.USER_SEX, AndroidUtil.getString(R.string.man)));
			// Sets the default head first so an earlier picture is not left showing while the new
			// URL loads.
			userPictureIv.setImageResource(userDefaultHeadUrl);
			DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(userDefaultHeadUrl)
					.showImageOnFail(userDefaultHeadUrl).showImageOnLoading(userDefaultHeadUrl)
					.resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisc(true)
					.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Config.RGB_565).build();
			ImageLoadUtils.loadImage(headUrl, userPictureIv, options);
		}
	}
	
	
	
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Darkens the icon by 20 on press and restores it on release; returning false lets the
		// click still reach onClick.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			CommonUtil.changeLight((ImageView) view, -20);
			break;
		case MotionEvent.ACTION_UP:
			CommonUtil.changeLight((ImageView) view, 0);
			break;
		default:
			break;
		}
		return false;
	}


	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}
	@Override
	public void onClick(View v) {
		// Clicks are ignored during a fast double click, and while this fragment is not the
		// current one in MainFragmentActivity.
		if (!CommonUtil.isFastDoubleClick()) {
			// in the main screen, only while its tab shows this fragment (any other host shows it)
			if (getActivity() instanceof MainFragmentActivity
					&& !MainFragmentActivity.isCurrentFragment(SettingFragment.class.getName())) {
				return;
			}
			// The user icon and the default icon both open the same picture chooser.
			switch (v.getId()) {
			case R.id.bg_setting_user_icon:
				logD("点击 用户头像");
				showModifyUserIconDialog();
				break;
			case R.id.setting_ly_set:
				Intent setIntent = new Intent(getActivity(),SettingSetActivity.class);
				getActivity().startActivity(setIntent);
				break;
			case R.id.bg_setting_user_icon_default:
				logD("点击 用户头像缺省");
				showModifyUserIconDialog();
				break;
			case R.id.iv_user_modify_info:
				showModifyInfoDialog();
				break;
			case R.id.lt_about_ly:
				logD("点击 关于butel选项");
				Intent aboutIntent = new Intent(getActivity(), AboutChannelFoneActivity.class);
				getActivity().startActivity(aboutIntent);
				break;
			case R.id.lt_feedback:
				logD("点击 意见反馈 选项");
							
				// The popup's items go through PopDialogActivity's static setter and not through
				// the intent, so setMenuInfo is called before the activity starts; the third item
				// has no click listener.
				List<MenuInfo> menuinfo = new ArrayList<MenuInfo>();

				MenuInfo item = new MenuInfo(0, "Item string 1",
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Toast.makeText(getActivity(), "haha", 0)
										.show();
							}
						});
				menuinfo.add(item);

				MenuInfo item1 = new MenuInfo(R.drawable.back_icon,
						"Item string 2", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Toast.makeText(getActivity(), "haha", 0)
										.show();
							}
						});
				menuinfo.add(item1);

				MenuInfo item2 = new MenuInfo(0, "Item string 3", null);
				menuinfo.add(item2);
				PopDialogActivity.setMenuInfo(menuinfo);
				startActivity(new Intent(getActivity(), PopDialogActivity.class));
				break;
			default:
				break;
			}
		}
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		logBegin();
		super.onActivityResult(requestCode, resultCode, data);
			// Only RESULT_OK is handled; a cancelled camera, picker or crop changes nothing.
			if (resultCode == Activity.RESULT_OK) {
				try {
					switch (requestCode) {
					case REQUEST_TAKE_PHOTO: {
						// Relies on headIconFile set by initHeadIconFile or restored in onCreate.
						// The scan makes the new photo visible to the media store before cropping.
						CommonUtil.scanFileAsync(getActivity(), headIconFile.getAbsolutePath());
						logD("从相机返回");
						croppedIconFile = new File(HEAD_ICON_DIC, CROPPED_ICON_FILE);
						if (croppedIconFile.exists()) {
							croppedIconFile.delete();
						}
						doCropPhoto(headIconFile);
						break;
					}
					case REQUEST_ALBUM_PHOTO: {
						logD("从相册返回");
						// The crop target has a fixed name, so a leftover from a previous crop is
						// deleted first.
						croppedIconFile = new File(HEAD_ICON_DIC, CROPPED_ICON_FILE);
						if (croppedIconFile.exists()) {
							croppedIconFile.delete();
						}
						String filePath = "";
						Uri uri = data.getData();
						if (uri != null) {
							filePath = DocumentsHelper.getPath(getActivity(), uri);
						}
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
								filePath = DocumentsHelper.copyToFile(getActivity(), uri,
										new File(HEAD_ICON_DIC, "nube_album" + System.currentTimeMillis() + ".jpg"));
							}
						}
						// With no usable path, a crop-failure toast is shown and the crop is
						// skipped.
						if (TextUtils.isEmpty(filePath)) {
							Toast.makeText(getActivity(), AndroidUtil.getString(R.string.clipping_photos_failure), 0).show();
							logD("取图失败");
							break;
						}
						File pickedIconFile = new File(filePath);
						doCropPhoto(pickedIconFile);
						break;
					}
					case PHOTO_PICKED_WITH_DATA: {
						
						logD("裁剪照片 返回");
						// The cropped file is written by ClipPictureActivity to croppedIconFile;
						// uploadIcon sends it and later deletes it.
						uploadIcon();
						userPictureIv.setVisibility(View.VISIBLE);
						break;
					}
					default:
						break;
					}
				} catch (Exception e) {
					// Any exception from the steps above, such as a null headIconFile or null
					// data, ends here as a head-picture failure toast.
					CommonUtil.showToast(AndroidUtil.getString(R.string.modify_headpic_failure));
					logE("修改头像失败", e);
				}
			}
		logEnd();
	}
	
	
	
	//保存图片到指定路径
	public static void saveMyBitmap(File file, Bitmap mBitmap) {  
        
        // Creates the file if missing (its parent directory must already exist), then writes the
        // bitmap as PNG; the quality value has no effect for PNG. If the stream cannot be opened
        // the method returns without writing, and flush or close errors are only printed.
        try {  
        	if(!file.exists()) {
        		file.createNewFile();
        	}
        		
        } catch (IOException e) {  
            e.printStackTrace();  
        }  
        FileOutputStream fOut = null;  
        try {  
            fOut = new FileOutputStream(file);  
        } catch (FileNotFoundException e) {  
            e.printStackTrace();  
            return;
        }  
        mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);  
        try {  
            fOut.flush();  
        } catch (IOException e) {  
            e.printStackTrace();  
        }  
        try {  
            fOut.close();  
        } catch (IOException e) {  
            e.printStackTrace();  
        }  
    }  
	
	//裁剪
	private android.content.Intent getCropImageIntent(Uri photoUri) {
		logD("从系统拍照返回  进入图片裁剪");
		// Asks a crop activity for a square 480×480 JPEG written to croppedIconFile instead of
		// returned as data, so croppedIconFile must be set before this is called.
		android.content.Intent intent = new android.content.Intent(
				"com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", PIC_CROP_SIZE);
		intent.putExtra("outputY", PIC_CROP_SIZE);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(croppedIconFile));
		intent.putExtra("outputFormat",Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		return intent;
	}

	
	private void getPicFromCapture() {
		// Needs mounted external storage because the photo is written under HEAD_ICON_DIC;
		// otherwise only a toast is shown.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {// 判断外部存储是否可用
			initHeadIconFile();
			android.content.Intent intent = new android.content.Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// EXTRA_OUTPUT makes the camera save the full image to headIconFile, which
			// onActivityResult then crops.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(headIconFile));
			logD("调用系统的拍照功能");
			startActivityForResult(intent, REQUEST_TAKE_PHOTO);
		} else {
			CommonUtil.showToast(R.string.check_sd_card, getActivity());
			logD("Toast:没有发现sd卡，请检查sd卡安装是否正确");
		}
	}
	
	private void initHeadIconFile() {
		try {
			// The same variable first holds the directory so mkdirs can create it, then the
			// timestamped nube_photo file that the camera will write.
			headIconFile = new File(HEAD_ICON_DIC);
			if (!headIconFile.exists()) {
				headIconFile.mkdirs();
			}
			headIconFile = new File(HEAD_ICON_DIC, "nube_photo" + System.currentTimeMillis() + ".jpg");
		} catch (Exception e) {
			logE("initHeadIconFile Exception:" , e);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		logBegin();
		super.onSaveInstanceState(outState);
		// Saved under the key read back in onCreate; nothing is saved when no capture file has
		// been chosen yet.
		if (headIconFile != null && !TextUtils.isEmpty(headIconFile.getAbsolutePath())) {
			outState.putString("key_file_absolutely", headIconFile.getAbsolutePath());
		}
		logEnd();
	}

	private void uploadIcon() {
		// croppedIconFile is not kept in the saved state, so after recreation it is rebuilt from
		// the same fixed name that doCropPhoto wrote to.
		if (croppedIconFile == null) {
			croppedIconFile = new File(HEAD_ICON_DIC, CROPPED_ICON_FILE);
		}
		
		invokeTask = new AsyncTasks(UrlConstant.getCommUrl(PrefType.FILE_UPLOAD_SERVER_URL), GetInterfaceParams.getFileUploadParams(croppedIconFile), AndroidUtil
				.getString(R.string.modify_user_info_upload_picture), getActivity(), true, true);
		invokeTask.setShowAlertMsg(false);
		invokeTask.setListenerResult(new ListenerResult() {
			@Override
			public void getResluts(String reslut) {
				try {
					JSONObject resp = new JSONObject(reslut);
					// A missing or null "ok" is only logged. "1" stores the returned path and
					// starts the binding step; any other value does nothing further.
					if (resp.isNull("ok")) {
						logD("上传图片失败" + reslut);
					} else {
						if ("1".equals(resp.optString("ok"))) {
							CommonUtil.showToast(R.string.upload_picture_success, getActivity());
							LogUtil.d("上传图片返回的信息："+reslut);
							originalImagePath = resp.optString("originalImagePath");
							bindHeadAddress();
						}
					}
				} catch (JSONException e) {
					logE("上传图片失败", e);
				}
				// The local crop file is removed after the reply whatever the outcome; the failure
				// listener below does the same.
				delCroppedIcon();
			}
		});
		invokeTask.setListenerFaliureResult(new ListenerFaliureResult() {
			@Override
			public void getResluts(String msg, boolean alerted) {
				if (!alerted) {
					CommonUtil.showToast(AndroidUtil.getString(R.string.modify_headpic_failure));
					logD("Toast:修改头像失败");
				}
				delCroppedIcon();
			}
		});
		invokeTask.exeuteTask();
	}

	private void delCroppedIcon() {
		if (croppedIconFile != null && croppedIconFile.exists()) {
			croppedIconFile.delete();
		}
	}
	
	private void bindHeadAddress() {
		String accessToken = daoPre.getKeyValue(PrefType.LOGIN_ACCESSTOKENID, "");
		// Second step of the picture change: only the picture path is sent, and nickname and
		// gender go as empty strings.
		invokeTask = new AsyncTasks(UrlConstant.getCommUrl(PrefType.KEY_BAIKU_PASSPORT_URL),
				GetInterfaceParams.getUserInfoParams(accessToken,"","",originalImagePath),
				AndroidUtil.getString(R.string.modify_user_info_bind_picture), getActivity(),true, false, "-201");
		invokeTask.setShowAlertMsg(false);
		invokeTask.setListenerResult(new ListenerResult() {
			@Override
			public void getResluts(String reslut) {
				LogUtil.d("绑定图片接口返回参数"+reslut);
				try {
					JSONObject resp = new JSONObject(reslut);
					// Only on status "0" is the path stored as the head URL; downloadIcon then
					// loads it into the icon.
					if ("0".equals(resp.optString("status"))) {
						LogUtil.d("绑定图片成功");
						NetPhoneApplication.getPreference().setKeyValue(PrefType.USER_HEAD_ICON_URL, originalImagePath);
						downloadIcon();
					} else {
						LogUtil.d("绑定图片异常"+resp.optString("message"));
				}} catch (JSONException e) {
					logE("绑定图片异常", e );
				}
			}
		});
		invokeTask.setListenerFaliureResult(new ListenerFaliureResult() {
			@Override
			public void getResluts(String msg, boolean alerted) {
				if (!alerted) {
				CommonUtil.showToast(AndroidUtil.getString(R.string.modify_headpic_failure));
				logD("Toast:修改头像失败");
				}
			}
		});
		invokeTask.exeuteTask();
	}

	
	protected void doCropPhoto(File f) {
		try {
			logD("启动gallery去剪辑这个照片");
			Intent intent = new Intent(getActivity(), ClipPictureActivity.class);
			// Both paths go to ClipPictureActivity, which writes the crop to croppedIconFile; its
			// result returns as PHOTO_PICKED_WITH_DATA. Both callers set croppedIconFile before
			// calling this.
			intent.putExtra("image_path_original", f.getAbsolutePath());
			intent.putExtra("image_path_after_crop", croppedIconFile.getAbsolutePath());
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (Exception e) {
			Toast.makeText(getActivity(), AndroidUtil.getString(R.string.clipping_photos_failure), 0).show();
			logE("Toast:剪辑图片失败", e);
		}
	}


	private void startWaitDilog(String alertMsg) {
		// Keeps the existing dialog and its message if one is already open.
		if(waitDialog == null) {
			waitDialog = new CommonWaitDialog(getActivity(),alertMsg);
		}
	}
	private void closeWaitDilog() {
		// The null check makes repeated closes harmless; modifyUserInfo may call this twice in one
		// reply.
		if(waitDialog != null) {
			waitDialog.clearAnimation();
			waitDialog = null;
		}
	}

}
