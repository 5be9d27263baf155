/*
 * Shows one doctor's profile and lets the user open a chat, or start a video or voice call, with
 * that doctor. The doctor arrives as JSON in the launching intent and is drawn by setViewData,
 * which also saves it to SharedPreferences. queryDoctorDetail then refreshes it from the server.
 * Each action handler first calls setDoctorData, which re-reads the saved doctor, before it uses
 * the account fields. The static dDoctorId, dVideoId and dName fields are shared by every instance
 * of this activity. A broadcast receiver triggers a new server query when doctors are refreshed or
 * go offline.
 */
package com.valmezo.shouyiwang.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valmezo.shouyiwang.NetPhoneApplication;
import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.UserUtil;
import com.valmezo.shouyiwang.constant.UmengEventConstant;
import com.valmezo.shouyiwang.base.BaseActivity;
import com.valmezo.shouyiwang.chat.ChatActivity;
import com.valmezo.shouyiwang.communication.galnefen.OutCallUtil;
import com.valmezo.shouyiwang.data.DoctorsData;
import com.valmezo.shouyiwang.http.APIClient;
import com.valmezo.shouyiwang.http.BaseAsyncHttpResponseHandler;
import com.valmezo.shouyiwang.http.ResponseUtil;
import com.valmezo.shouyiwang.http.request.DoctorDetailRequest;
import com.valmezo.shouyiwang.http.response.DoctorDetailResponse;
import com.valmezo.shouyiwang.utils.CommonUtil;
import com.valmezo.shouyiwang.utils.ImageLoadUtils;
import com.valmezo.shouyiwang.utils.LogUtil;
import com.valmezo.shouyiwang.utils.NetWorkUtil;
import com.valmezo.shouyiwang.utils.SYWUtils;
import com.valmezo.shouyiwang.utils.SharedPreferencesUtils;
import com.valmezo.shouyiwang.view.RoundCornerImageView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

public class DoctoryDetailActivity extends BaseActivity{


	/**
	 * The activity itself, set in initView, used as the context for toasts, analytics, intents and
	 * receiver registration; onCreate runs before onResume, so it is assigned before
	 * registerReceiver uses it.
	 */
	private Context con;
	private RoundCornerImageView mAvatar ;
	private TextView tvName ;
	private LinearLayout llVideoConsult ;
	private LinearLayout llQuickQuestion;
	private TextView tvJobTitle ;
	private TextView tvWorkTime ;
	private TextView xtvProfile ;
	private TextView xtvForte ;
	private PopupWindow mpopupWindow;
	private LinearLayout ll_popup;
	/**
	 * Static, so the value outlives one instance; it is overwritten only when setDoctorData parses
	 * a non-null doctor from preferences.
	 */
	private static String dDoctorId;
	private static String dVideoId;
	private String dOpenFireAccount;
	private static String dName;
	/**
	 * Passed on to the chat and call screens; filled only by setDoctorData.
	 */
	public String logo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtil.begin("");
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, because initView finds every view by id.
		setContentView(R.layout.activity_doctorydetail);
		initView();
		LogUtil.end("");
	}
	
	@Override
	protected void onResume() {	
		super.onResume();
		LogUtil.begin("");
		// The receiver is registered on every resume but removed only in onDestroy.
		registerReceiver();
		// On first start this is the second query, because initData already queried during
		// onCreate; later resumes refresh the doctor each time the screen returns.
		queryDoctorDetail();
		LogUtil.end("");
	}
	@Override
	protected void onDestroy() {
		LogUtil.begin("");
		super.onDestroy();
    	// unregisterReceiver nulls the field afterwards, so its null check skips any repeated
    	// call.
    	unregisterReceiver();
    	LogUtil.end("");
	}

	private void initView() {
		LogUtil.begin("");
		
		con = this;
		
		//医院专家 头像
		mAvatar  = (RoundCornerImageView) findViewById(R.id.personal_avatar_iv);
		// The radius is half the head width dimension; for example, a width of 96px gives a radius
		// of 48, so a square avatar of that width is drawn as a circle.
		mAvatar.setRound((int) (getResources().getDimension(R.dimen.galnefen_contact_head_width)/2));
		
		//医生姓名
		tvName = (TextView) findViewById(R.id.tv_name);
		
		//医生职称
		tvJobTitle = (TextView) findViewById(R.id.tv_jobtitle);
		
		//视频会诊
		llVideoConsult = (LinearLayout) findViewById(R.id.ll_videoconsult);
		
		//快速提问
		llQuickQuestion = (LinearLayout) findViewById(R.id.ll_quickquestion);
		
		//工作时间
		tvWorkTime = (TextView) findViewById(R.id.tv_worktime);
		
		//专家简介
		xtvProfile = (TextView) findViewById(R.id.tv_profile);
		
		//擅长项目
		xtvForte = (TextView) findViewById(R.id.tv_forte);
		
		//通用返回键
		ImageView ivGoBack = (ImageView) findViewById(R.id.galnefen_contact_back);
		ivGoBack.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				DoctoryDetailActivity.this.finish();
			}
		});
		//点击视频会诊按钮
		llVideoConsult.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Rapid repeated taps are filtered out so the menu is not opened twice.
				if(!SYWUtils.isFastDoubleClick()){
					MobclickAgent.onEvent(con, UmengEventConstant.EVENT_DOCTORS_VIDEOCONSULT);
					showPopMenu();
				}
			}
		});

		//点击快速提问按钮
		llQuickQuestion.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(!SYWUtils.isFastDoubleClick()){
					LogUtil.d("点击快速提问","进入聊天界面");
		    		//读取缓存的医生信息
		    		setDoctorData();
					// The setDoctorData call just above reloads dOpenFireAccount from the doctor
					// last saved by setViewData, not from the intent.
					if(!TextUtils.isEmpty(dOpenFireAccount)){//openfireaccount不为空
						// Without a login the user is sent to LoginActivity instead, and must tap
						// again after logging in.
						if(UserUtil.hasLogin()){
							MobclickAgent.onEvent(con, UmengEventConstant.EVENT_DOCTORS_QUICKQUESTION);
							startActivity(ChatActivity.getIntent(DoctoryDetailActivity.this, dOpenFireAccount, dName, logo));	
						}else{
							Intent iLogin = new Intent(con, LoginActivity.class);
							iLogin.putExtra(MainFragmentActivity.TAB_INDICATOR_INDEX, -1);//不指定跳到哪个模块
							startActivity(iLogin);
						}
						
					}else{
						CommonUtil.showToast(con.getResources().getString(R.string.tips_no_im_number));
					}					
				}
			}
		});
		
		initData();
		LogUtil.end("");
	};

	public void initData() {
		LogUtil.begin("");
		//读取界面数据
		String content = getIntent().getStringExtra("DOCTORYDETAIL_CONTENT");
		
		// Gson gives null when the extra is missing; setViewData then returns early, and
		// queryDoctorDetail works from whatever doctor is already saved in preferences.
		DoctorsData doctor = new Gson().fromJson(content,DoctorsData.class);
		// setViewData saves this doctor, so it has to run before queryDoctorDetail, which reads
		// the doctor id back from preferences.
		setViewData(doctor);
		queryDoctorDetail();
		LogUtil.end("");
	}
	
	/**
	 * 医生信息缓存
	 */
	private void setDoctorData() {
		LogUtil.begin("");
		// The content is the JSON of the doctor last saved by setViewData.
		String content = SharedPreferencesUtils.getSaveDoctor(con);
		if(!TextUtils.isEmpty(content)){
			LogUtil.d("DoctoryDetailActivity--->getDoctorData",content);
			DoctorsData doctor = new Gson().fromJson(content,DoctorsData.class);
			// If parsing yields null, the fields keep their previous values.
			if(doctor!=null){//若doctor不为空
				dOpenFireAccount = doctor.getOpenFireAccount();
				dName=doctor.getName();
				dDoctorId = doctor.getDoctorId();
				dVideoId		 =doctor.getVideoId();
				logo =doctor.getLogo();
			}
		}
		LogUtil.end("");
	}
	
	
	
	//根据在线状态获取默认图片
	/**
	 * @param status
	 * @return
	 */
	public int getDefaultIconByLine(String status) {
		LogUtil.begin("");
    	// For example, status "0" or " 0 " gives the gray head, while null, "" or "1" keep the
    	// colored one.
    	int iconid = R.drawable.contact_head_default_color;
    	if(!TextUtils.isEmpty(status)){
			if(status.trim().equals("0"))
				iconid = R.drawable.contact_head_default_gray;
		}   	
    	LogUtil.end("");
    	return iconid;
	}
	
	/**
	 * @param doctor
	 */
	private void setViewData(DoctorsData doctor) {
		LogUtil.begin("");
		// A null doctor leaves the views and the saved doctor unchanged.
		if(doctor==null){
			LogUtil.end("");
			return;
		}
		//显示头像
		String logopath = doctor.getLogo()==null ? "" : doctor.getLogo().trim();
		int userDefaultHeadUrl = getDefaultIconByLine(doctor.getStatus());
		if(TextUtils.isEmpty(logopath)){
			mAvatar.setImageResource(userDefaultHeadUrl);
		}else {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
	        .showImageForEmptyUri(userDefaultHeadUrl)
	        .showImageOnFail(userDefaultHeadUrl)	// 加载出错才执行的
	        .showImageOnLoading(userDefaultHeadUrl) 
	        .resetViewBeforeLoading(true)
	        .cacheInMemory(true)
	        .cacheOnDisc(true)
	        .imageScaleType(ImageScaleType.EXACTLY)
	        .bitmapConfig(Bitmap.Config.RGB_565) // 使用RGB_565意味着不使用透明度
	        .build();
			ImageLoadUtils.loadImage(logopath, mAvatar, options);
		}	
		// Every doctor drawn here, whether from the intent or the server, becomes the saved doctor
		// that later setDoctorData calls read.
		SharedPreferencesUtils.saveDoctor(this, doctor);
	    //显示名字
		if(!TextUtils.isEmpty(doctor.getName())){
			tvName.setText(doctor.getName());
		}
		//显示职称
		if(!TextUtils.isEmpty(doctor.getJobTitle())){
			tvJobTitle.setText(doctor.getJobTitle());
		}		
		//工作时间
		if(!TextUtils.isEmpty(doctor.getWorktime())){
			tvWorkTime.setText(doctor.getWorktime());
		}else{
			tvWorkTime.setText("");
		}	
		//专家简介
		if(!TextUtils.isEmpty(doctor.getRemark())){
			xtvProfile.setText(doctor.getRemark());
		}		
		//擅长领域
		if(!TextUtils.isEmpty(doctor.getGoodAt())){
			xtvForte.setText(doctor.getGoodAt());
		}	
		
		
		//判断是否是离线用户，如果离线不让他点击  医生的在线状态  0：离线
		if(doctor!=null&&doctor.getStatus()!=null&&doctor.getStatus().trim().equals("0")){
			llVideoConsult.setEnabled(false);
			llQuickQuestion.setEnabled(false);
		}else{
			llVideoConsult.setEnabled(true);
			llQuickQuestion.setEnabled(true);
		}
		
		// Closes the call menu if it is open whenever data is redrawn, for example after an
		// offline broadcast causes a new query.
		dismissPopupWindow();
		
		LogUtil.end("");
	}
	/**
	 * 函数的功能描述： 查询医生详情
	 */
	private void queryDoctorDetail(){
		LogUtil.begin("");
		// Without a network nothing is requested; the screen keeps its current data and a toast is
		// shown.
		if (NetWorkUtil.isNetworkConnected(con)) {
			// The id is taken from the saved doctor, not from the intent.
			setDoctorData();
			
			if(!TextUtils.isEmpty(dDoctorId)){
				DoctorDetailRequest request = new DoctorDetailRequest();
				request.setDoctorId(dDoctorId);
				APIClient.queryDoctorDetail(request, new BaseAsyncHttpResponseHandler() {

					@Override
					protected void onPreExecute() {
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						DoctorDetailResponse response ;
						try{
							
						    // An exception from parsing or from checkObjResponse ends handling
						    // with a toast, and the view is left as it was.
						    response = new Gson().fromJson(content,
							DoctorDetailResponse.class);
						    ResponseUtil.checkObjResponse(response);
						}catch (Exception e) {
							CommonUtil.showToast("后台数据异常");
							return;
						}
						// Only a successful response that carries data redraws the view; otherwise
						// the server's message is shown as a toast.
						if (response.isSuccess() && response.getData() != null) {
							DoctorsData doctor = response.getData();
							setViewData(doctor);	
						}else{
							CommonUtil.showToast(response.getMsg());
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						// On a network failure the view stays as it was and a generic failure
						// toast is shown.
						CommonUtil.showToast(R.string.text_request_fail,con);
					}

					@Override
					public void onFinish() {
					}
				});
			}else{
				CommonUtil.showToast("医生编号为空");
			}
		}else{
			CommonUtil.showToast("网络异常");
		}
		LogUtil.end("");

	}
	
	/**
	 * 显示弹出菜单
	 */
	private void showPopMenu() {
		LogUtil.begin("");
		// A new menu view is inflated and given new listeners on every call; the PopupWindow
		// object itself is reused.
		View view = View.inflate(getApplicationContext(), R.layout.popup_menu_vedio_consult, null);
		//视频
	    LinearLayout tvVedio = (LinearLayout) view.findViewById(R.id.ll_vedio);

	    //语音
	    LinearLayout tvVoice = (LinearLayout) view.findViewById(R.id.ll_voice);

	    //取消
	    LinearLayout tvCancel = (LinearLayout) view.findViewById(R.id.ll_cancel);
	    
	    
	    tvVedio.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(!SYWUtils.isFastDoubleClick()){
				    // This tracking event is logged on every non-double tap, before the account
				    // and login checks.
				    MobclickAgent.onEvent(con, "00040");
					setDoctorData();	
					
					// dVideoId is the call target; without it only a toast is shown.
					if(!TextUtils.isEmpty(dVideoId)){//如果存在视频账号
						
						if(UserUtil.hasLogin()){
							MobclickAgent.onEvent(con, UmengEventConstant.EVENT_DOCTORS_VIDEOCONSULT_VEDIO);
							// When canCall is false, setSDKLogin is called and the user is asked
							// to retry; the call itself is not queued.
							if(NetPhoneApplication.p2pAgentMgr.canCall()){
								// CT_SIP_AV here and CT_SIP_AUDIO in the voice handler are the only
								// difference between a video call and a voice call.
								OutCallUtil.makeNormalCall(DoctoryDetailActivity.this, dVideoId,OutCallUtil.CT_SIP_AV, dName,dDoctorId,dOpenFireAccount,logo);
							}
							else{
								NetPhoneApplication.setSDKLogin();
								CommonUtil.showToast("建立连接失败，请稍后再试");
							}
							
						}else{						
							Intent iLogin = new Intent(con, LoginActivity.class);
							iLogin.putExtra(MainFragmentActivity.TAB_INDICATOR_INDEX, -1);//不指定跳到哪个模块
							startActivity(iLogin);
						}						
					}else{
						CommonUtil.showToast(con.getResources().getString(R.string.tips_no_nubenumber));
					}
				     
					
				}
				}
		});
	    //点击语音按钮
	    tvVoice.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(!SYWUtils.isFastDoubleClick()){
					setDoctorData();	
					// The voice path mirrors the video path, with the same account check, login
					// redirect and connection fallback.
					if(!TextUtils.isEmpty(dVideoId)){//如果存在视频账号
						if(UserUtil.hasLogin()){
							MobclickAgent.onEvent(con, UmengEventConstant.EVENT_DOCTORS_VIDEOCONSULT_VOICE);
							if(NetPhoneApplication.p2pAgentMgr.canCall()){
								OutCallUtil.makeNormalCall(DoctoryDetailActivity.this, dVideoId,OutCallUtil.CT_SIP_AUDIO, dName,dDoctorId,dOpenFireAccount, logo);
							}
							else{
								NetPhoneApplication.setSDKLogin();
								CommonUtil.showToast("建立连接失败，请稍后再试");	
								}
							
						}else{
							Intent iLogin = new Intent(con, LoginActivity.class);
							iLogin.putExtra(MainFragmentActivity.TAB_INDICATOR_INDEX, -1);//不指定跳到哪个模块
							startActivity(iLogin);
						}	
					}else{
						CommonUtil.showToast(con.getResources().getString(R.string.tips_no_nubenumber));
					}
					
				}
			}
		});

	    tvCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {				
				if(!SYWUtils.isFastDoubleClick()){
					MobclickAgent.onEvent(con, UmengEventConstant.EVENT_DOCTORS_VIDEOCONSULT_CANCEL);
					dismissPopupWindow();
				}
			}
		});
	    

		// Tapping the menu's root view, outside the option rows, closes the menu.
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!SYWUtils.isFastDoubleClick())
					dismissPopupWindow();
				
			}
		});
		  //获取动画资源文件
		view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_doctordetail));
		//获取布局
		ll_popup = (LinearLayout)view.findViewById(R.id.ll_popup);
		ll_popup.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_bottom_in_doctordetail));		
		// 设置弹出菜单
		if(mpopupWindow==null){
			mpopupWindow= new PopupWindow(DoctoryDetailActivity.this);
			mpopupWindow.setWidth(LayoutParams.MATCH_PARENT);
			mpopupWindow.setHeight(LayoutParams.MATCH_PARENT);
			// The window fills the screen, takes focus and reacts to outside touches, with a
			// background drawable set.
			mpopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mpopupWindow.setFocusable(true);
			mpopupWindow.setOutsideTouchable(true);
		}
		mpopupWindow.setContentView(view);

		// 显示窗口
		mpopupWindow.showAtLocation(llVideoConsult, Gravity.BOTTOM,0, 0); // 设置layout在PopupWindow中显示的位置

		mpopupWindow.update();

		
		LogUtil.end("");
	}
	
	/**
	 * 函数的功能描述：  关闭popupwindows 页面
	 */
	public void dismissPopupWindow() {
		LogUtil.begin("");
		// Does nothing before the first showPopMenu, because the window is only created there.
		if(mpopupWindow != null){
			
			// The exit animation is started on the panel just before the window is dismissed.
			if(ll_popup!=null)
				ll_popup.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_bottom_out_doctordetail));
			
			mpopupWindow.dismiss();
			
		}
		LogUtil.end("");
	}
	
	/**
	 * 函数的功能描述： 注册广播
	 */
	private void registerReceiver() {
		LogUtil.begin("");
		IntentFilter filter = new IntentFilter();
		//更新医生信息
		filter.addAction("action_doctors_refresh");
		//医生离线
    	filter.addAction("action_galnefen_doctor_offline");
    	
		// Registered on the activity context, the same context unregisterReceiver uses.
		con.registerReceiver(brDoctorDetail, filter);
		LogUtil.end("");
	}
	/**
	 * 函数的功能描述： 注销广播
	 */
	private void unregisterReceiver() {
		LogUtil.begin("");
		if (brDoctorDetail != null) {
			LogUtil.d("unregisterReceiver");
			con.unregisterReceiver(brDoctorDetail);
			brDoctorDetail = null;
		}
		LogUtil.end("");
	}
	
	
	private BroadcastReceiver brDoctorDetail = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.begin("");
			// Both actions run the same query; setViewData then updates the button state from the
			// new status.
			if(intent.getAction().equals("action_doctors_refresh"))
			{
				queryDoctorDetail();
			}
			else if(intent.getAction().equals("action_galnefen_doctor_offline"))
			{
				queryDoctorDetail();
			}
			LogUtil.end("");
		}
	};
}
