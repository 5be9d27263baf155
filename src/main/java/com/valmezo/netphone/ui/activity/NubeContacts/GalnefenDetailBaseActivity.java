/*
 * Shared screen base for the number-detail and stranger-detail pages: it inflates one layout,
 * looks up the header, number rows, action buttons and service layouts, and routes their clicks,
 * while subclasses supply the data and the behaviour. onCreate calls the subclass's initData
 * before initView, so the view fields are not yet assigned while initData runs. updateViewByData
 * runs on every onResume, after the views exist. Clicks on back and more go to onBack and
 * showMore, and every other registered view reaches onClick(int) by its id. At most one wait
 * dialog is kept in waitDialog, and it is dropped in onStop.
 */
package com.valmezo.netphone.ui.activity.NubeContacts;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valmezo.shouyiwang.view.CommonWaitDialog;
import com.valmezo.shouyiwang.view.RoundCornerImageView;
import com.valmezo.shouyiwang.base.BaseActivity;
import com.valmezo.shouyiwang.utils.LogUtil;
import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.utils.ImageLoadUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * 功能：数安号码详情界面基Activity，用于数安号码和陌生人的界面展示
 * 注意：此类是抽象类，主要功能是抽取数安号码和陌生人的详情界面的显示布局，并不需要完成数据的绑定即业务逻辑实现
 * 		子类完成数据绑定与业务逻辑的实现
 */
public abstract class GalnefenDetailBaseActivity extends BaseActivity implements View.OnClickListener{
	
	protected ImageView mBackBtn;//返回按钮
	protected ImageView mMoreBtn;//更多按钮
	protected RoundCornerImageView mContactHeadImage;//联系人头像
	protected TextView mStarTagText;//星标朋友标识
	protected TextView mContactNoteNameText;//数安号码的标签名
	protected TextView mContactNicknameText;//数安号码的姓名
	
	protected RelativeLayout mContactNubeNumberLayout;//联系人数安号码
	protected TextView mContactNubeNumberText;//联系人数安号码
	protected TextView mNubeNumberTitleText;
	
	protected RelativeLayout mContactMobileNumberLayout;//联系人手机号码
	protected TextView mContactMobileNumberText;//手机号码
	
	protected TextView mContactStrangerText;//对应的陌生人的手机号码
	
	protected TextView mAlertNumberText;//成为数安朋友后再最底部提示后台电话
	
	// 添加朋友、发送短信
	protected RelativeLayout mContactFriendLayout;//联系人添加朋友+发送短信的布局
	protected Button mAddFriendBtn;//添加朋友按钮
	protected Button mSendMessageBtn;//发送短信按钮
	protected Button mSendPicMessageBtn;//发送图片按钮
	protected Button mSendVcardMessageBtn;//发送名片按钮
	protected Button mSendVideoMessageBtn;//发送视频按钮
	
	protected RelativeLayout mContactStrangerLayout;//陌生人布局
	//家政服务
	protected RelativeLayout mHouseKeepingLayout;//家政服务布局
	protected Button mHouseKeepingBtn;//家政服务按钮
	//会议管家
	protected Button mMeettingBtn;//创建会议按钮
	
	/**
	 * Non-null only while a dialog started by showWaitDialog is active; hideWaitDialog sets it
	 * back to null.
	 */
	protected CommonWaitDialog waitDialog;//等待对话框
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		logBegin();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.galnefen_contact_detail);
		//获取应用传送的数据
		this.initData();
		this.initView();
		logEnd();
	}
	
	/**
	 * 功能：初始化获取从其它应用传送的信息
	 */
	protected abstract void initData();
	
	/**
	 * 功能：初始化控件，注册控件监听事件
	 */
	private void initView(){
		mContactHeadImage = (RoundCornerImageView) findViewById(R.id.galnefen_contact_head_image);//联系人头像
		// The round value is half the head-width dimension, truncated to int; for example, a width
		// of 96px gives 48.
		mContactHeadImage.setRound((int) (getResources().getDimension(R.dimen.galnefen_contact_head_width)/2));
		// The head image has no case of its own in onClick(View), so its taps reach the subclass
		// through onClick(int).
		mContactHeadImage.setOnClickListener(this);
		mStarTagText = (TextView) findViewById(R.id.galnefen_star_tag);//星标朋友标识
		mContactNoteNameText = (TextView) findViewById(R.id.galnefen_contact_note_name);//数安号码的标签名
		mContactNicknameText = (TextView) findViewById(R.id.galnefen_contact_nickname);//数安号码的姓名
		
		mNubeNumberTitleText = (TextView) findViewById(R.id.galnefen_nubenumber_title);//联系人数安号码的标题
		mContactNubeNumberText = (TextView) findViewById(R.id.galnefen_contact_nubenumber);//联系人数安号码
		mContactMobileNumberText = (TextView) findViewById(R.id.galnefen_contact_mobilenumber);//联系人手机号码
		mContactStrangerText = (TextView) findViewById(R.id.galnefen_contact_stranger_text);//对应的陌生人手机号码
		mAlertNumberText = (TextView) findViewById(R.id.galnefen_alert_info_number);//成为数安朋友后再最底部提示后台电话
		
		mContactNubeNumberLayout = (RelativeLayout) findViewById(R.id.galnefen_contact_nubenumber_layout);
		mContactNubeNumberLayout.setOnClickListener(this);
		mContactMobileNumberLayout = (RelativeLayout) findViewById(R.id.galnefen_contact_mobilenumber_layout);
		mContactMobileNumberLayout.setOnClickListener(this);
		
		// 添加朋友、发送短信
		mContactFriendLayout = (RelativeLayout) findViewById(R.id.galnefen_contact_friend_layout);//联系人添加朋友+发送短信的布局
		
		// These layouts are only looked up here and get no click listener.
		mContactStrangerLayout = (RelativeLayout) findViewById(R.id.galnefen_contact_stranger_layout);//陌生人布局
		//家政服务
		mHouseKeepingLayout = (RelativeLayout) findViewById(R.id.galnefen_contact_galnefen_layout);
		
		mAddFriendBtn = (Button) findViewById(R.id.galnefen_add_friend_btn);//添加朋友按钮
		mAddFriendBtn.setOnClickListener(this);
		
		mSendMessageBtn = (Button) findViewById(R.id.galnefen_send_message_btn);//发送短信按钮
		mSendMessageBtn.setOnClickListener(this);
		
		mSendPicMessageBtn = (Button) findViewById(R.id.galnefen_send_pic_btn);//发送图片按钮
		mSendPicMessageBtn.setOnClickListener(this);
		
		mSendVcardMessageBtn = (Button) findViewById(R.id.galnefen_send_vcard_btn);//发送名片按钮
		mSendVcardMessageBtn.setOnClickListener(this);
		
		mSendVideoMessageBtn = (Button) findViewById(R.id.galnefen_send_video_btn);//发送视频按钮
		mSendVideoMessageBtn.setOnClickListener(this);
		
		//添加会议按钮
		mMeettingBtn = (Button) findViewById(R.id.galnefen_meetting_btn);//创建会议按钮
		mMeettingBtn.setOnClickListener(this);
		
		//家政服务
		mHouseKeepingBtn = (Button) findViewById(R.id.galnefen_house_keeping_btn);//家政服务按钮
		mHouseKeepingBtn.setOnClickListener(this);
		
		//返回按钮
		mBackBtn = (ImageView) findViewById(R.id.galnefen_contact_back);
		mBackBtn.setOnClickListener(this);
		//更多按钮
		mMoreBtn = (ImageView) findViewById(R.id.galnefen_contact_more);
		mMoreBtn.setOnClickListener(this);
		
	}
	
	/**
	 * 功能：根据头像url地址加载头像
	 * @param headUrl url地址
	 * @param defaultImageID 默认头像资源id
	 */
	protected void loadHeadImage(String headUrl,int defaultImageID){
		// The default resource is shown for an empty URL, while loading and on failure.
		// resetViewBeforeLoading clears the previous head first, and RGB_565 stores 2 bytes per
		// pixel with no alpha.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(defaultImageID)
		.showImageOnFail(defaultImageID)
		.showImageOnLoading(defaultImageID)
		.resetViewBeforeLoading(true)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		ImageLoadUtils.loadImage(headUrl, mContactHeadImage, options);
		
	}
	/**
	 * 功能：显示数安号码所扩号码的电话类型图标
	 * @param nube 要显示号码的数安号码
	 */
	protected void showDeviceTypeImage(String nube){
		Drawable drawable=this.getResources().getDrawable(GalnefenOvell.getNubeIconId(nube));  
		// setCompoundDrawables draws with the drawable's own bounds, which start empty, so they
		// are set to its minimum size first or the icon would not show.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
	    // The icon goes on the right of the number text, and any left, top or bottom drawable is
	    // cleared.
	    mContactNubeNumberText.setCompoundDrawables(null,null,drawable,null);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//根据获得数据更新界面显示
		this.updateViewByData();
	}
	/**
	 * 功能：根据获得的用户等数据更新界面显示的逻辑
	 */
	protected abstract void updateViewByData();
	
	protected void showToast(String info) {
        Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
        LogUtil.d(info);
    }
	
	@Override
	protected void onStop() {
		super.onStop();
		// Hiding the dialog here stops its animation when the screen leaves view, even if the
		// subclass never hid it.
		this.hideWaitDialog();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isConsumed = false;
		// The back key is always consumed and handed to onBack, so the default finish does not
		// happen unless the subclass does it there.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBack();
			isConsumed = true;
		} else {
			isConsumed = super.onKeyDown(keyCode, event);
		}
		return isConsumed;
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.galnefen_contact_back:
			this.onBack();
			break;
		case R.id.galnefen_contact_more:
			this.showMore();
			break;
		default:
			// Any other id, such as the action buttons, the number rows and the head image, is
			// passed on to the subclass as an int.
			this.onClick(v.getId());
			break;
		}
	}
	
	protected abstract void onBack();
	
	protected abstract void showMore();
	
	protected abstract void onClick(int viewId);
	
	protected void showWaitDialog(String showString){
		LogUtil.d(showString);
		// A second call while a dialog exists does nothing, so the dialog keeps the text from the
		// first call.
		if(waitDialog == null){
			waitDialog = new CommonWaitDialog(this,showString);
			waitDialog.startAnimation();
		}
		
	}
	protected void hideWaitDialog(){
		LogUtil.d("");
		if(waitDialog != null){
			// Clearing the reference lets the next showWaitDialog create a fresh dialog.
			waitDialog.clearAnimation();
			waitDialog = null;
		}
	}
	
	

}
