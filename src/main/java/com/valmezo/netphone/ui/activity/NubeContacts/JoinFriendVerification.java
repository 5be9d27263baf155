/*
 * Invite screen that sends an invitation SMS to phone numbers passed in by the caller. onResume
 * reads a comma-separated list from the intent extra key_from_invite_friend into phones. The
 * button is guarded against double taps and a missing SIM, then passes that list to
 * sendSmsWithBody. sendSmsWithBody cleans, filters and dedupes the numbers, builds the message
 * body, opens the system SMS composer and finishes. A text watcher on the name field puts back the
 * previous text when illegal characters are typed.
 */
package com.valmezo.netphone.ui.activity.NubeContacts;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.shouyiwang.view.TitleBar;
import com.valmezo.netphone.preference.DaoPreference;
import com.valmezo.shouyiwang.base.BaseActivity;
import com.valmezo.shouyiwang.utils.CommonUtil;
import com.valmezo.shouyiwang.utils.LogUtil;
import com.valmezo.netphone.utils.SmsSeparators;
import com.valmezo.shouyiwang.utils.StringUtil;
import com.valmezo.shouyiwang.R;

import java.util.HashSet;
import java.util.Set;

/**
 * 呼叫系统短信界面，发送邀请好友短信
 */
public class JoinFriendVerification extends BaseActivity{
	
	private Button addFriendBtn;
	private EditText userRealNameET;
	/**
	 * This is reread from the intent on each onResume, so the button uses the current extra.
	 */
	String phones = "";
	
	
	/**
	 * preText and sectionPoint hold the text and the change start captured before each edit; isIll
	 * marks that the watcher is restoring text itself.
	 */
	private String preText = "";
	private int sectionPoint = 0;
	private boolean isIll = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.join_friend_verification);
		initWidgit();
	}
	
	@Override
	public boolean isBackable(){
		return true;
	}
	
	private void initWidgit() {
		
		TitleBar titleBar = getTitleBar();
		titleBar.enableBack();
		titleBar.setTitle(getResources().getString(R.string.invite_contact_title));
		
		
		addFriendBtn = (Button) findViewById(R.id.button);
		
		userRealNameET = (EditText) findViewById(R.id.name);

		userRealNameET.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				if (s != null)
					preText = s.toString();
				// While isIll is set, the restoring setText re-enters this watcher, and the
				// original cursor position must not be overwritten.
				if (!isIll)
					sectionPoint = start;
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void afterTextChanged(Editable s) {
				if (s != null){
					String content = s.toString();
					if (!CommonUtil.checkIllegalChar(content)){
						isIll = true;
						userRealNameET.setText(preText);
						Toast.makeText(JoinFriendVerification.this, "输入字符非法", Toast.LENGTH_SHORT).show();
						// The cursor is moved back only if it fits within the trimmed old text;
						// otherwise isIll stays set, and later edits keep the old sectionPoint.
						if (userRealNameET.getText() != null && sectionPoint <= preText.trim().length()){
							userRealNameET.setSelection(sectionPoint);
							isIll = false;
						}
					}
				}
			}
		});
		addFriendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!CommonUtil.isFastDoubleClick()){
					boolean checkSimCard = CommonUtil.checkSimCard(JoinFriendVerification.this);
					if(!checkSimCard){
						Toast.makeText(JoinFriendVerification.this, "没有检测到sim卡,请检查sim卡", Toast.LENGTH_SHORT).show();
					}else{
						sendSmsWithBody(phones);
					}
				}	
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		phones = getIntent().getStringExtra("key_from_invite_friend");
		LogUtil.d("JoinFriendVerification邀请好友手机号："+ phones);
	}
	
	/**
	 * 指定手机号发送短信
	 */
	public void sendSmsWithBody(String phone){
		if(StringUtil.isEmpty(phone)){
			Toast.makeText(JoinFriendVerification.this, "邀请好友的手机号不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		// For example, "138 0000 0000,+8613800000000" splits into two items, and both survive
		// filtering as different strings.
		String[] phoneList = phone.split(",");//按逗号拆分手机号
		Set<String> list = rowRepeatPhone(phoneList);//去重
		if(list==null ||list.size()==0){
			Toast.makeText(JoinFriendVerification.this, "没有合法的手机号，请选择合法的手机号码", Toast.LENGTH_SHORT).show();
			return;
		}
		LogUtil.d("JoinFriendVerification调用系统发送短信界面");
		CommonUtil.hideSoftInputFromWindow(this);
		String number = "";
		for(String phoneItem : list){
			// A separator follows every number, including the last, and the numbers come in
			// HashSet order, not input order.
			number += phoneItem+ SmsSeparators.getSmsSeparators();	
		}
		releasePreActivity();//关闭之前的界面
		String nubeNumber = NetPhoneApplication.getPreference().getKeyValue(DaoPreference.PrefType.LOGIN_NUBENUMBER, "");
		String smsbody = NetPhoneApplication.getPreference().getKeyValue(DaoPreference.PrefType.KEY_GALNEFEN_INFO_7, "");//获取邀请短信内容配置参数
		// A configured template has #nube# replaced by the user's number; otherwise the built-in
		// string is formatted with that number.
		if(TextUtils.isEmpty(smsbody)){
			smsbody = getResources().getString(R.string.invite_friend_sms_content);
			smsbody = String.format(smsbody, nubeNumber);
		}else{
			//如果配置参数不为空，替换其中的#nube#为当前用户数安号码
			smsbody = smsbody.replace("#nube#", nubeNumber);
		}
		LogUtil.d("JoinFriendVerification调用系统发送短信界面:"+number +" " +smsbody);
		Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
		sendIntent.setData(Uri.parse("smsto:" + number));//自动填充短信号码
		sendIntent.putExtra("sms_body",smsbody);//自动填充短信内容
		startActivity(sendIntent);
		// Finishing after the launch means that leaving the SMS app does not return to this
		// screen.
		finish();
		
	}
	/**
	 * 去重，并过滤不合法的手机号
	 */
	private Set<String> rowRepeatPhone(String[] phoneList){
		Set<String> list = new HashSet<String>();
		String phoneItem = "";
		for (String s : phoneList) {
			//手工去除数据中存在的空格或者-连接符
			phoneItem = s.replace(" ", "");
			phoneItem = phoneItem.replace("-", "");
			// After spaces and hyphens are removed, two forms are kept: 11 digits starting with 1,
			// or +861 followed by 10 digits. For example, "138-0000-0000" becomes "13800000000".
			if(phoneItem.matches("^1[0-9]{10}$") || phoneItem.matches("^[+][8][6][1][0-9]{10}$")){
				list.add(phoneItem);
			}
		}
		// The set is never null; an empty set means no item was valid.
		return list;
	}

}
