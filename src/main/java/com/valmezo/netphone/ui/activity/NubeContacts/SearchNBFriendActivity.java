/*
 * Searches a remote account service for users matching a typed keyword and lists them. When
 * nothing matches an 11-digit keyword starting with 1, it offers to invite that number by SMS. A
 * search starts from the icon tap or the keyboard's search key. Both paths hide the keyboard, the
 * list and the empty view, then call loadActivityPage, whose callback refills contactList and
 * decides which of the list, the empty layout and the invite button is shown. While the list is
 * hidden, a TextWatcher shows or hides the invite button as the user types. A static reference to
 * the live instance is kept from onCreate until onDestroy.
 */
package com.valmezo.netphone.ui.activity.NubeContacts;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.asyncTask.AsyncTasks;
import com.valmezo.netphone.bean.ContactFriendPo;
import com.valmezo.shouyiwang.view.TitleBar;
import com.valmezo.netphone.constant.UrlConstant;
import com.valmezo.netphone.preference.DaoPreference;
import com.valmezo.shouyiwang.base.BaseActivity;
import com.valmezo.netphone.ui.activity.GetInterfaceParams;
import com.valmezo.netphone.ui.adapter.SearchContactListAdapter;
import com.valmezo.shouyiwang.utils.CommonUtil;
import com.valmezo.shouyiwang.utils.LogUtil;
import com.valmezo.shouyiwang.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据视讯号或手机号码查找好朋友
 * 
 */
public class SearchNBFriendActivity extends BaseActivity{
	/**
	 * Set in onCreate and cleared in onDestroy, so it is null whenever no instance is alive.
	 */
	public static SearchNBFriendActivity searchNBFriendActivity;
	/**
	 * The same list object is handed to the adapter and cleared and refilled on each successful
	 * search.
	 */
	private List<ContactFriendPo> contactList = new ArrayList<ContactFriendPo>();
	private SearchContactListAdapter searchAdapter;
	private ListView searchList;
	private ImageView searchView;
	private EditText searchEditText;
	private LinearLayout emptyLayout;
	private ContactFriendPo friendInfo;
	private Button inviteButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_friend_layout);
		searchNBFriendActivity = this;
		searchAdapter = new SearchContactListAdapter(this,contactList);
		initWiget();
	}
	
	/**
	 * Opens the SMS composer addressed to the given number, prefilled with an invitation that
	 * carries the user's own login number.
	 */
	private void sendSMSWithBody(String number){
		String nubeNumber = NetPhoneApplication.getPreference().getKeyValue(DaoPreference.PrefType.LOGIN_NUBENUMBER,"");
		String smsbody = NetPhoneApplication.getPreference().getKeyValue(DaoPreference.PrefType.KEY_GALNEFEN_INFO_7,"");
		// With no stored template, the string resource is used as a format with the login number
		// as its argument; a stored template instead has its "#nube#" placeholder replaced.
		if(TextUtils.isEmpty(smsbody)){
			smsbody = getResources().getString(R.string.invite_friend_sms_content);
			smsbody = String.format(smsbody, nubeNumber);
		}else{
			smsbody = smsbody.replace("#nube#", nubeNumber);
		}
		Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
		// ACTION_SENDTO with an "smsto:" URI only starts the composer; the user still has to send
		// the message.
		sendIntent.setData(Uri.parse("smsto:"+number));
		sendIntent.putExtra("sms_body", smsbody);
		startActivity(sendIntent);
	}

	private void initWiget(){
		TitleBar titleBar = getTitleBar();
		titleBar.enableBack();
		titleBar.setTitle(getResources().getString(R.string.search_contact_title));
		searchView = (ImageView)findViewById(R.id.search_icon);
		searchEditText = (EditText)findViewById(R.id.search_text);
		searchList = (ListView)findViewById(R.id.search_listview);
		emptyLayout = (LinearLayout)findViewById(R.id.contact_empty_lay);
		emptyLayout.setVisibility(View.INVISIBLE);
		searchList.setVisibility(View.GONE);
		searchList.setAdapter(searchAdapter);
		inviteButton = (Button)findViewById(R.id.invite_register);
		//短信邀请好朋友注册
		inviteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks the fast-double-click guard first, so a repeated tap neither sends twice
				// nor finishes twice; without a SIM only a toast is shown and the screen stays
				// open.
				if (!CommonUtil.isFastDoubleClick()){
					if(CommonUtil.checkSimCard(SearchNBFriendActivity.this)){
						sendSMSWithBody(searchEditText.getText().toString());
						finish();
					}else{
						Toast.makeText(SearchNBFriendActivity.this, "没有检测到sim卡,请检查sim卡", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		searchView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!CommonUtil.isFastDoubleClick()){
					String keyword = searchEditText.getText().toString();
					if(TextUtils.isEmpty(keyword)){
						CommonUtil.showToast("请输入视讯号或者手机号码");
						logD("Toast: 请输入视讯号或者手机号码");
						return;
					}
					//点击图标后键盘收起
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					// Hiding the list before the request puts the TextWatcher back into its active
					// state until results arrive.
					searchList.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.INVISIBLE);
					loadActivityPage();
				}
			}
		});
		//输入完成后按键盘，进行搜索
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener(){

			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				// Besides the search action, actionId 0 (IME_ACTION_UNSPECIFIED) is accepted,
				// which covers keyboards that send an unspecified action when the user presses
				// enter.
				if((actionId==EditorInfo.IME_ACTION_SEARCH) || (0==actionId)){
					// Returning true consumes the key even when the guard or the empty check stops
					// the search, so the editor takes no default action.
					if (CommonUtil.isFastDoubleClick()){
						return true;
					}
					String keyword = searchEditText.getText().toString();					
					if(TextUtils.isEmpty(keyword)){
						CommonUtil.showToast("请输入视讯号或者手机号码");
						logD("Toast: 请输入视讯号或者手机号码");
						return true;
					}
					//搜索时键盘收起
					InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
					searchList.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.INVISIBLE);
					loadActivityPage();
					return true;
				}
				return false;
			}
		});
		//在输入完整手机号码后，点亮邀请注册按钮
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The button is only toggled while the list is hidden; once results are shown,
				// typing does not change it, and clearing the text leaves it as it was.
				if(View.GONE==searchList.getVisibility()){
					if(!TextUtils.isEmpty(s.toString())){
						// Requires exactly 11 digits starting with 1, for example "13800000000"; a
						// 10-digit "1380000000" hides the button.
						if(s.toString().matches("^[1][0-9]{10}$")){
							inviteButton.setVisibility(View.VISIBLE);
						}else{
							inviteButton.setVisibility(View.INVISIBLE);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Reads the keyword again and returns quietly if it is empty, so callers need not validate it.
	 */
	private void loadActivityPage(){
		final String keyword = searchEditText.getText().toString();
		if(TextUtils.isEmpty(keyword)){
			return;
		}
		AsyncTasks task = new AsyncTasks(UrlConstant.getCommUrl(DaoPreference.PrefType.KEY_BAIKU_UNIFIEDSERVICET_URL),
				GetInterfaceParams.getSearchAccountParams(keyword),
				getString(R.string.wx_query_message),this,true,true);
		task.setListenerResult(new AsyncTasks.ListenerResult() {
			
			@Override
			public void getResluts(String reslut) {
				try{
					JSONObject resp = new JSONObject(reslut);
					// Only status "0" counts as success; any other status, or any JSON parse
					// failure below, shows the same error toast and leaves the previous list
					// untouched.
					if("0".equals(resp.getString("status"))){
						contactList.clear();
						// "response" holds JSON as a string, so it is parsed a second time before
						// "users" is read.
						JSONObject obj = new JSONObject(resp.getString("response"));
						JSONArray array = (JSONArray) obj.get("users");
						LogUtil.d("array = "+array.length()+"users"+array);
						if(array.length() > 0){
							for(int i = 0;i < array.length();i++){
								JSONObject jsonObject = array.getJSONObject(i);
								friendInfo = new ContactFriendPo();
								try{
									friendInfo.setNumber(jsonObject.optString("mobile"));
									friendInfo.setNubeNumber(jsonObject.optString("nubeNumber"));
									friendInfo.setUid(jsonObject.optString("uid"));
									friendInfo.setNickname(jsonObject.optString("nickName"));
									friendInfo.setName(jsonObject.optString("realName"));
									friendInfo.setHeadUrl(jsonObject.optString("headUrl"));
								}catch(Exception e){
									e.printStackTrace();
								}
								// A nickname equal to the user's number adds nothing to the
								// display, so it is blanked.
								if(friendInfo.getNickname().equals(friendInfo.getNubeNumber())){
									friendInfo.setNickname("");
								}
								contactList.add(friendInfo);
							}
						}
						// On success, an empty users array still reaches this point, so the empty
						// layout is shown instead of stale rows.
						searchAdapter.setContactList(contactList);
						if(contactList.size()>0){
							emptyLayout.setVisibility(View.GONE);
							inviteButton.setVisibility(View.INVISIBLE);
							searchList.setVisibility(View.VISIBLE);
						}else{
							searchList.setVisibility(View.GONE);
							emptyLayout.setVisibility(View.VISIBLE);
							// With no matches, inviting is offered only when the keyword has the
							// same 11-digit shape the TextWatcher checks.
							if(keyword.matches("^[1][0-9]{10}$")){
								inviteButton.setVisibility(View.VISIBLE);
							}else{
								inviteButton.setVisibility(View.INVISIBLE);
							}
						}
					}else{
						logD("查找异常"+resp.getString("message"));
						Toast.makeText(SearchNBFriendActivity.this, "查找出错", Toast.LENGTH_SHORT).show();
					}
				}catch(JSONException e){
					logE("查找异常", e);
					Toast.makeText(SearchNBFriendActivity.this, "查找出错", Toast.LENGTH_SHORT).show();
				}
			}
		});
		task.exeuteTask();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		if(null != searchNBFriendActivity){
			searchNBFriendActivity = null;
		}
	}
	
}
