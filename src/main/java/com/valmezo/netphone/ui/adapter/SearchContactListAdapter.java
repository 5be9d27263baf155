/*
 * Lists a private copy of the found users in contact_list_item rows. Each row shows a display name
 * and the nube number. Clicking a row opens the contact detail screen, passing both the number and
 * the whole user object.
 */
package com.valmezo.netphone.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valmezo.netphone.bean.ContactFriendPo;
import com.valmezo.netphone.ui.activity.NubeContacts.GalnefenContactDetailActivity;
import com.valmezo.netphone.ui.activity.ShowNameUtil;
import com.valmezo.shouyiwang.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 按视讯号或手机号码搜到的用户；点一行进入其详情
 */
public class SearchContactListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Replaced by a fresh copy in setContactList and never shared with the caller.
	 */
	private List<ContactFriendPo> contactList = new ArrayList<ContactFriendPo>();

	public SearchContactListAdapter(Context context, List<ContactFriendPo> contactList) {
		this.context = context;
		setContactList(contactList);
	}

	public void setContactList(List<ContactFriendPo> list) {
		// The copy means later changes to the caller's list do not reach the adapter until this is
		// called again. A null list throws here.
		contactList = new ArrayList<ContactFriendPo>(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return contactList.size();
	}

	@Override
	public ContactFriendPo getItem(int position) {
		return contactList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.contact_list_item, parent, false);
		}
		// Read from the adapter's copy, so positions always match getCount.
		final ContactFriendPo friend = getItem(position);
		((TextView) convertView.findViewById(R.id.txt_contact_name)).setText(ShowNameUtil.getShowName(
				ShowNameUtil.getNameElement(friend.getName(), friend.getNickname(), "", friend.getNubeNumber())));
		((TextView) convertView.findViewById(R.id.txt_phone)).setText(friend.getNubeNumber());
		// Replaced on each bind, so a recycled row opens the user it now shows rather than the one
		// it was built for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, GalnefenContactDetailActivity.class);
				intent.putExtra("nube_number", friend.getNubeNumber());
				intent.putExtra("friend_info", friend);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
