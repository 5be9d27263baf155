/*
 * Shows one doctor's profile and offers chat or a call to that doctor. The profile arrives as Gson
 * JSON in the intent extra "DOCTORYDETAIL_CONTENT". onCreate binds the views and click handlers
 * once, and onResume re-parses the extra into the doctor field, fills the avatar and texts, and
 * disables both action rows when the doctor's state is not 1. Each action first drops rapid repeat
 * taps, then needs a non-empty nube number and a logged-in user. It rewrites the doctor as a local
 * contact through updateDoctors before opening chat or placing a call, and otherwise opens login
 * or shows a toast. The call choices live in a full-screen popup that is built lazily and reused.
 */
package com.valmezo.netphone.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valmezo.netphone.bean.ContactFriendPo;
import com.valmezo.shouyiwang.view.RoundCornerImageView;
import com.valmezo.netphone.dao.NetPhoneDao;
import com.valmezo.netphone.dao.NetPhoneDaoImpl;
import com.valmezo.netphone.ui.activity.ipcall.OutCallUtil;
import com.valmezo.shouyiwang.utils.CommonUtil;
import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.view.Doctors;
import com.valmezo.shouyiwang.view.ImageLoadUtils;
import com.valmezo.shouyiwang.view.SYWUtils;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

/**
 * 
 * desc   : 医生信息显示界面
 * 
 */
public class DoctoryDetailActivity extends BaseActivity{

	private LinearLayout llVideoConsult;
	private LinearLayout llQuickQuestion;
	private RoundCornerImageView mAvatar;
	private PopupWindow mpopupWindow;
	/**
	 * Replaced by a fresh parse on every onResume and read by all the click handlers, which check
	 * it for null before use.
	 */
	private Doctors doctor;
	/**
	 * Set to this activity in initView so the anonymous listeners can pass it wherever a Context
	 * is needed.
	 */
	private Context con;
	private TextView tvName;
	private TextView tvJobTitle;
	private TextView tvWorkTime;
	private TextView xtvProfile;
	private TextView xtvForte;
	
	/**
	 * Only binds views and listeners; data is loaded in onResume, so the listeners set here act on
	 * whichever doctor the latest resume parsed.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		logBegin();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctorydetail);
		initView();
		logEnd();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		logBegin();
		// Runs on every resume, so the views are refilled from the intent each time the activity
		// comes back to the foreground.
		initData();
		logEnd();
	}
	
	private void initView() {
		con = this;
		mAvatar = (RoundCornerImageView)findViewById(R.id.personal_avatar_iv);
		int imgWidth = (int)this.getResources().getDimension(R.dimen.galnefen_contact_head_width);
		// The corner radius is half the configured width, which makes a square avatar circular;
		// for example a width of 80px gives a radius of 40.
		mAvatar.setRound(imgWidth/2);
		tvName = (TextView) findViewById(R.id.tv_name);
		tvJobTitle = (TextView) findViewById(R.id.tv_jobtitle);
		llVideoConsult = (LinearLayout) findViewById(R.id.ll_videoconsult);
		llQuickQuestion = (LinearLayout) findViewById(R.id.ll_quickquestion);
		tvWorkTime = (TextView) findViewById(R.id.tv_worktime);
		xtvProfile = (TextView) findViewById(R.id.tv_profile);
		xtvForte = (TextView) findViewById(R.id.tv_forte);
		
		//返回
		ImageView ivGoBack = (ImageView) findViewById(R.id.galnefen_contact_back);
		ivGoBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DoctoryDetailActivity.this.finish();
			}
		});
		//视频咨询
		llVideoConsult.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A tap that follows the previous one too closely, as SYWUtils judges it, is
				// ignored so the popup is not opened twice.
				if (SYWUtils.isFastDoubleClick()) {
					return;
				}
				MobclickAgent.onEvent(con, "00041");
				showPopMenu();
			}
		});
		//快速提问
		llQuickQuestion.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (SYWUtils.isFastDoubleClick()) {
					return;
				}
				Log.d("点击快速提问", "进入聊天界面");
				// Chat needs the doctor's nube number, and without one a toast is shown; a user
				// who is not logged in is sent to LoginActivity with tab index -1 instead.
				if (doctor != null && !TextUtils.isEmpty(doctor.getNubeNumber())) {
					if(MainFragmentActivity.isLogined()){
						// The local contact record is rewritten before chat opens, so it carries
						// the doctor's current name, avatar, gender, state and mobile number.
						updateDoctors();
						MobclickAgent.onEvent(con, "00045");
						goToChatActivity();
					}else{
						Intent iLogin = new Intent(con,LoginActivity.class);
						iLogin.putExtra(MainFragmentActivity.TAB_INDICATOR_INDEX, -1);
						startActivity(iLogin);
					}
				}else{
					CommonUtil.showToast(con.getResources().getString(R.string.tips_no_nubenumber));
				}
				
				
			}
		});
		
	}
	
	/**
	 * 初始化数据
	 */
	public void initData() {
		String content = getIntent().getStringExtra("DOCTORYDETAIL_CONTENT");
		Gson gson = new Gson();
		// Gson maps the extra's JSON onto a new Doctors instance, replacing the one from any
		// earlier resume.
		doctor = gson.fromJson(content, Doctors.class);
		// The gender picks the placeholder that is shown while loading, on a failed load and for
		// an empty URL.
		int userDefaultHeadUrl = getDoctorDefaultImageId(doctor.getGender());
		// Images are cached in memory and on disc and decoded as RGB_565 at two bytes per pixel;
		// the view is reset before each load so an earlier avatar does not linger.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(userDefaultHeadUrl)
		.showImageOnFail(userDefaultHeadUrl)
		.showImageOnLoading(userDefaultHeadUrl)
		.resetViewBeforeLoading(true).cacheInMemory(true)
		.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		
		ImageLoadUtils.loadImage(doctor.getIconURL(), mAvatar, options);
		// An empty field leaves the view's existing text in place, except the work time, which is
		// cleared.
		if (!TextUtils.isEmpty(doctor.getNickName())) {
			tvName.setText(doctor.getNickName());
		}
		if (!TextUtils.isEmpty(doctor.getJobTitle())) {
			tvJobTitle.setText(doctor.getJobTitle());
		}
		
		if (!TextUtils.isEmpty(doctor.getWorktime())) {
			tvWorkTime.setText(doctor.getWorktime());
		}else{
			tvWorkTime.setText("");
		}
		if (!TextUtils.isEmpty(doctor.getProfile())) {
			xtvProfile.setText(doctor.getProfile());
		}
		
		if (!TextUtils.isEmpty(doctor.getForte())) {
			xtvForte.setText(doctor.getForte());
		}
		
		// Any state other than 1 disables both the chat row and the video-consult row, and nothing
		// here enables them again, so they stay disabled while this activity lives.
		if (doctor != null && doctor.getState() != 1) {
			llVideoConsult.setEnabled(false);
			llQuickQuestion.setEnabled(false);
		}
		
	}
	
	/**
	 * 更新医生信息
	 */
	private void updateDoctors() {
		// Replaces rather than edits: the contact with this nube number is deleted, then a new
		// record built from the doctor is inserted. Gender is stored as text, so 2 becomes "2",
		// and the doctor's state goes in as the online flag.
		Log.e("updateDoctors", "更新医生信息");
		ContactFriendPo cfp = new ContactFriendPo();
		cfp.setNickname(doctor.getNickName());
		cfp.setNubeNumber(doctor.getNubeNumber());
		cfp.setHeadUrl(doctor.getIconURL());
		cfp.setSex(doctor.getGender() + "");
		cfp.setIsOnline(doctor.getState());
		cfp.setNumber(doctor.getMobileNumber());
		
		NetPhoneDao npd = new NetPhoneDaoImpl(con);
		npd.deleteLinkman(doctor.getNubeNumber());
		Log.e("updateDoctors", "删除"+doctor.getNickName()+"医生成功");
		npd.insertLinkman(cfp);
		Log.e("updateDoctors", "插入医生成功");
		
	}
	
	/**
	 * 跳转到聊天界面
	 */
	private void goToChatActivity() {
		if (doctor != null) {
			// The chat screen gets the doctor's nube number and nickname, plus the fixed values 3
			// for frame type, 1 for conversation type and -1 for the tab index.
			Intent i = new Intent(this, ChatActivity.class);
			i.putExtra("key_notice_frame_type", 3);
			i.putExtra("key_conversation_type", 1);
			i.putExtra("key_conversation_nubes", doctor.getNubeNumber());
			i.putExtra("key_conversation_shortname", doctor.getNickName());
			i.putExtra(MainFragmentActivity.TAB_INDICATOR_INDEX, -1);
			 startActivity(i);
		}
	}

	/**
	 * 获取特定的默认图标
	 */
	public static int getDoctorDefaultImageId(int gender) {
		// Gender 2 selects the woman placeholder, and every other value, 0 and 1 included, falls
		// back to the man placeholder.
		int headId = R.drawable.contact_head_default_man;
		if(gender == 2){
			headId = R.drawable.contact_head_default_woman;
		}
		return headId;
	}
	
	/**
	 * 显示 视频咨询对应的 pop
	 */
	private void showPopMenu() {
		// 一个自定义的布局，作为显示的内容
		final View view = View.inflate(getApplicationContext(),
				R.layout.popup_menu_vedio_consult, null);
		// A new content view with new listeners is inflated on every call, while the PopupWindow
		// itself is kept and only receives the new view.
		LinearLayout tvVedio = (LinearLayout) view.findViewById(R.id.ll_vedio);
		LinearLayout tvVoice = (LinearLayout) view.findViewById(R.id.ll_voice);
		LinearLayout tvCancel = (LinearLayout) view.findViewById(R.id.ll_cancel);
		//视频拨打
		tvVedio.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (SYWUtils.isFastDoubleClick()) {
					return;
				}
				MobclickAgent.onEvent(con, "00040");
				if (doctor != null && !TextUtils.isEmpty(doctor.getNubeNumber())) {
					if(MainFragmentActivity.isLogined()){
						updateDoctors();
						MobclickAgent.onEvent(con, "00042");
						// This row passes 102 and the next row passes 101; apart from that, both
						// follow the same nube-number and login checks as quick question.
						OutCallUtil.makeNormalCall(DoctoryDetailActivity.this, doctor.getNubeNumber(),
								102);
					}else{
						Intent iLogin = new Intent(con,LoginActivity.class);
						iLogin.putExtra(MainFragmentActivity.TAB_INDICATOR_INDEX, -1);
						startActivity(iLogin);
					}
				}else{
					CommonUtil.showToast(con.getResources().getString(R.string.tips_no_nubenumber));
				}
			}
		});
		
		//语音拨打
		tvVoice.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (SYWUtils.isFastDoubleClick()) {
					return;
				}
				if (doctor != null && !TextUtils.isEmpty(doctor.getNubeNumber())) {
					if(MainFragmentActivity.isLogined()){
						updateDoctors();
						MobclickAgent.onEvent(con, "00043");
						OutCallUtil.makeNormalCall(DoctoryDetailActivity.this, doctor.getNubeNumber(),
								101);
					}else{
						Intent iLogin = new Intent(con,LoginActivity.class);
						iLogin.putExtra(MainFragmentActivity.TAB_INDICATOR_INDEX, -1);
						startActivity(iLogin);
					}
				}else{
					CommonUtil.showToast(con.getResources().getString(R.string.tips_no_nubenumber));
				}
			}
		});
		//取消
		tvCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (SYWUtils.isFastDoubleClick()) {
					return;
				}
				MobclickAgent.onEvent(con, "00044");
				dismissPopupWindow();
			}
		});
		// Taps on the root view that no menu row consumes dismiss the popup.
		view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (SYWUtils.isFastDoubleClick()) {
					return;
				}
				dismissPopupWindow();
			}
		});
		
		// The backdrop fades in while the inner panel slides up from the bottom, and both
		// animations restart on each show.
		view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_doctordetail));
		LinearLayout ll_popup = (LinearLayout)view.findViewById(R.id.ll_popup);
		ll_popup.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_bottom_in_doctordetail));

		// Created once and then reused; a non-null background is what lets a PopupWindow close
		// itself on an outside touch or Back on older Android versions.
		if (mpopupWindow == null) {
			mpopupWindow = new PopupWindow(this);
			mpopupWindow.setWidth(LayoutParams.MATCH_PARENT);
			mpopupWindow.setHeight(LayoutParams.MATCH_PARENT);
			mpopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mpopupWindow.setFocusable(true);
			mpopupWindow.setOutsideTouchable(true);
		}
		mpopupWindow.setContentView(view);
		// The video-consult row serves only as the anchor for the window token; at MATCH_PARENT
		// size with bottom gravity and zero offsets the popup covers the screen.
		mpopupWindow.showAtLocation(llVideoConsult, Gravity.BOTTOM, 0, 0);
		mpopupWindow.update();
	}
	
	/**隐藏弹出窗口*/
	public void dismissPopupWindow() {
		// Does nothing if the popup was never created.
		if (mpopupWindow != null) {
			mpopupWindow.dismiss();
		}
	}
}
