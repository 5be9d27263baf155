/*
 * Lists the app's friends by display name and acts on the tapped one. onCreate reads the optional
 * card list and loads friends from NetPhoneDaoImpl. A tap passes that friend's number to
 * sendCards. sendCards either hands the number back to the caller or sends each card to that
 * friend through SendCIVMUtil.onSendVcardBack, then closes.
 */
package com.valmezo.netphone.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.bean.ContactFriendPo;
import com.valmezo.netphone.bean.GalnefenVcardBean;
import com.valmezo.netphone.dao.NetPhoneDaoImpl;
import com.valmezo.netphone.preference.DaoPreference.PrefType;
import com.valmezo.netphone.utils.SendCIVMUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 选择好友：把 SendVcardActivity 选好的名片（extra "systemlinkman" 中的 "valuelist"）发给选中的好友，
 * 发出后以 RESULT_OK 返回；没有名片时（SendCIVMUtil.sendVcard）把选中好友的视讯号以 "nubeNumbers" 交回
 */
public class SelectLinkManActivity extends Activity {

	/**
	 * This list is in the same order as the rows, so a row position indexes straight into it.
	 */
	private List<ContactFriendPo> friends;
	/**
	 * These are the cards to send, each cast to ContactFriendPo when sent. The value is null when
	 * the intent has no bundle or no valuelist, and then sendCards only picks a friend.
	 */
	private ArrayList<?> cards;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getBundleExtra("systemlinkman");
		cards = extras == null ? null : (ArrayList<?>) extras.getSerializable("valuelist");
		friends = new NetPhoneDaoImpl(this).getAppLinkmanData();
		List<String> names = new ArrayList<String>();
		for (ContactFriendPo po : friends) {
			// Names follow ShowNameUtil's fallback order, so every friend gets a non-null row
			// label.
			names.add(ShowNameUtil.getShowName(ShowNameUtil.getNameElement(po.getName(), po.getNickname(),
					po.getNumber(), po.getNubeNumber())));
		}
		ListView listView = new ListView(this);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				sendCards(friends.get(position).getNubeNumber());
			}
		});
		setContentView(listView);
	}

	private void sendCards(String receiver) {
		if (cards == null) { // 只选好友（SendCIVMUtil.sendVcard）：选中的视讯号交回
			// Returns a one-element list, even when the friend's number is null or empty.
			setResult(RESULT_OK, new Intent().putStringArrayListExtra("nubeNumbers",
					new ArrayList<String>(Collections.singletonList(receiver))));
			finish();
			return;
		}
		// With cards to send, a friend without a number is ignored and the screen stays open.
		if (TextUtils.isEmpty(receiver)) {
			return;
		}
		// The sender is the logged-in number from preferences, or empty if it is not set.
		String sender = NetPhoneApplication.getPreference().getKeyValue(PrefType.LOGIN_NUBENUMBER, "");
		for (Object card : cards) {
			ContactFriendPo po = (ContactFriendPo) card;
			GalnefenVcardBean bean = new GalnefenVcardBean();
			bean.setUserId(po.getContactId());
			bean.setNubeNumber(po.getNubeNumber());
			bean.setHeadUrl(po.getHeadUrl());
			bean.setNickname(TextUtils.isEmpty(po.getName()) ? po.getNickname() : po.getName()); // 通讯录账号只有昵称
			bean.setPhoneNumber(po.getNumber());
			bean.setSex(po.getSex());
			// Cards go out one call each in list order, all before the result is set.
			SendCIVMUtil.onSendVcardBack(this, bean, sender, receiver, "");
		}
		// In this mode RESULT_OK carries no data.
		setResult(RESULT_OK);
		finish();
	}
}
