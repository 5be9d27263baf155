/*
 * Shows the "Me" tab: the user's name and avatar, plus rows leading to profile, past cases,
 * settings, feedback and About. onCreateView inflates the layout, binds widgets, then registers
 * this fragment as the click listener for each row. onResume reloads name and avatar from the
 * static UserUtil.userInfo. Clicks are debounced and ignored unless MainFragmentActivity reports
 * this fragment as current. Profile and past cases require a login with an unchanged password;
 * otherwise they open LoginActivity with tab index 3.
 */
package com.valmezo.shouyiwang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.UserUtil;
import com.valmezo.shouyiwang.base.BaseFragment;
import com.valmezo.shouyiwang.constant.UmengEventConstant;
import com.valmezo.shouyiwang.model.UserInfo;
import com.valmezo.shouyiwang.utils.CommonUtil;
import com.valmezo.shouyiwang.utils.LogUtil;
import com.valmezo.shouyiwang.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

public class GalnefenSettingFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener {
	private CircleImageView userPictureIv;
	private TextView userNameTv;
	private RelativeLayout selfinfo_ly = null;
	private TextView help = null;
	private TextView setting = null;
	private TextView pastcase = null;
	private TextView about = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogUtil.begin("");
		super.onCreate(savedInstanceState);
		LogUtil.end("");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtil.begin("");
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.galnefen_user_info_common,
				container, false);
		// Must come before regeistClickEvents, which attaches listeners to the fields assigned
		// here; reversing them would dereference null views.
		initWidget(view);
		regeistClickEvents();
		LogUtil.end("");
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		LogUtil.begin("");
		super.onActivityCreated(savedInstanceState);
		// Set in onActivityCreated, once the host activity has finished creating, rather than
		// while the view is inflated.
		getTitleBar().setTitle("我");
		LogUtil.end("");
	}
	@Override
	public void onResume() {
		LogUtil.begin("");
		super.onResume();
		// Runs on every return to this fragment, so a login or profile change made in another
		// screen shows up here.
		userPictureIv.invalidate();
		updateUIData();
		LogUtil.end("");
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}
	@Override
	public void onPause() {
		LogUtil.begin("");
		super.onPause();
		LogUtil.end("");
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LogUtil.begin("");
		LogUtil.end("");
	}
	@Override
	public void onDestroy() {
		LogUtil.begin("");
		super.onDestroy();
		LogUtil.end("");
	}

	private void initWidget(View view) {

		selfinfo_ly = (RelativeLayout)view.findViewById(R.id.me_info_layout);
		help = (TextView)view.findViewById(R.id.tv_help_fb);
		setting = (TextView)view.findViewById(R.id.tv_set);
		pastcase = (TextView)view.findViewById(R.id.tv_past_case);
		about = (TextView)view.findViewById(R.id.tv_about_jmeeting);
		userPictureIv = (CircleImageView) view.findViewById(R.id.personal_avatar_iv);
		userPictureIv.setTag(false);
		// 设置默认头像
		userPictureIv.setImageResource(R.drawable.contact_head_default_color);
		userNameTv = (TextView) view.findViewById(R.id.tv_user_name);
		// Fills the views once during creation so they have content even before onResume.
		updateUIData();
	}

	/**
	 * 注册相关界面点击事件
	 */
	private void regeistClickEvents() {
		help.setOnClickListener(this);
		setting.setOnClickListener(this);
		pastcase.setOnClickListener(this);
		about.setOnClickListener(this);
		selfinfo_ly.setOnClickListener(this);
		userPictureIv.setOnClickListener(this);

	}
	private void updateUIData() {
		UserInfo userinfo = UserUtil.userInfo;
		// "1".equals keeps a null islogin safe; any value other than "1", or a null userinfo,
		// shows the default name and default avatar.
		if(userinfo != null && "1".equals(userinfo.getIslogin())){
			userNameTv.setText(UserUtil.userInfo.getName());
			// ImageLoader loads the logo URL asynchronously, so the previous image stays until it
			// arrives.
			ImageLoader.getInstance().displayImage(UserUtil.userInfo.getLogo(), userPictureIv);
		} else {
			userNameTv.setText(getString(R.string.setting_name_default));
			userPictureIv.setImageResource(R.drawable.contact_head_default_color);
		}
	}
	/**
	 * Darkens an ImageView by -20 on press and restores 0 on release. Returning false leaves the
	 * event unconsumed, so click handling still runs. The cast requires v to be an ImageView.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			CommonUtil.changeLight((ImageView) v, -20);
			return false;
		case MotionEvent.ACTION_UP:
			CommonUtil.changeLight((ImageView) v, 0);
			return false;
		}
		return false;
	}
	@Override
	public void onClick(View v) {
		// Both guards return silently, so a tap while another tab is current, or a fast repeat
		// tap, does nothing.
		if(CommonUtil.isFastDoubleClick()){
			return;
		}
		if(!MainFragmentActivity.isCurrentFragment(GalnefenSettingFragment.class.getName())){
			return;
		}
		// The avatar view is registered as well but has no case of its own, so its taps fall
		// through to default.
		switch (v.getId()) {
			case R.id.me_info_layout:
				LogUtil.d("点击 个人信息 选项");
				// Not logged in: go to login, passing tab index 3 so the login screen knows which
				// tab it came from.
				if (!UserUtil.hasLogin()) {
					Intent iLogin = new Intent(getActivity(), LoginActivity.class);
					iLogin.putExtra(MainFragmentActivity.TAB_INDICATOR_INDEX, 3);
					startActivity(iLogin);
				} else {
					// Logged in but with a changed password flag: the user is still sent to login,
					// with a long toast first.
					if (UserUtil.userInfo.isIschange()) {
						Toast.makeText(getActivity(), "你的密码已修改，请重新登陆",
								Toast.LENGTH_LONG).show();
						Intent iLogin = new Intent(getActivity(),
								LoginActivity.class);
						iLogin.putExtra(MainFragmentActivity.TAB_INDICATOR_INDEX, 3);
						startActivity(iLogin);
					} else {
						MobclickAgent.onEvent(getActivity(), UmengEventConstant.EVENT_SETTING_INFO);
						Intent intent = new Intent(getActivity(),GalnefenInfoActivity.class);
						getActivity().startActivity(intent);
					}
				}
				break;
			case R.id.tv_past_case:
				LogUtil.d("点击  往期病例");
				// Same login and password gate as the profile row, so both rows behave alike for a
				// logged-out user.
				if (!UserUtil.hasLogin()) {
					Intent iLogin = new Intent(getActivity(), LoginActivity.class);
					iLogin.putExtra(MainFragmentActivity.TAB_INDICATOR_INDEX, 3);
					startActivity(iLogin);
				} else {
					if (UserUtil.userInfo.isIschange()) {
						Toast.makeText(getActivity(), "你的密码已修改，请重新登陆",
								Toast.LENGTH_LONG).show();
						Intent iLogin = new Intent(getActivity(),
								LoginActivity.class);
						iLogin.putExtra(MainFragmentActivity.TAB_INDICATOR_INDEX, 3);
						startActivity(iLogin);
					} else {//往期病例沿用EVENT_SETTING_SET事件
						MobclickAgent.onEvent(getActivity(), UmengEventConstant.EVENT_SETTING_SET);
						Intent intent = new Intent(getActivity(),
								PastCaseActivity.class);
						getActivity().startActivity(intent);
					}
				}
				break;
			// Settings, feedback and About open without any login check; feedback sends no
			// analytics event.
			case R.id.tv_set:
				LogUtil.d("点击 设置 选项");
				MobclickAgent.onEvent(getActivity(), UmengEventConstant.EVENT_SETTING_SET);
				Intent intent = new Intent(getActivity(), GalnefenSettingSetActivity.class);
				getActivity().startActivity(intent);
				break;
			case R.id.tv_help_fb:
				LogUtil.d("点击 意见反馈 选项");
				Intent aintent = new Intent(getActivity(), FeedbackActivity.class);
				getActivity().startActivity(aintent);
				break;
			case R.id.tv_about_jmeeting:
				LogUtil.d("点击 关于选项");
				MobclickAgent.onEvent(getActivity(), UmengEventConstant.EVENT_SETTING_ABOUT);
				Intent bintent = new Intent(getActivity(), AboutChannelFoneActivity.class);
				getActivity().startActivity(bintent);
				break;
			default:
				break;
		}
	}
}
