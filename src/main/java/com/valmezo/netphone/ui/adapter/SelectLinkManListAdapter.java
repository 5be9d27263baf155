/*
 * Binds a private copy of the contacts to select_linkman_item rows and tracks chosen rows by
 * position in a set. setList resets the selection to at most one row. select and disSelectAll
 * change it and report to ChangeDataListener, and getView draws the check box or radio button from
 * that set. Letter headers and the fast-scroll index both come from each row's pinyin through
 * letterOf, so they agree when the list is sorted by letter. No setter calls notifyDataSetChanged,
 * so the caller refreshes the list after changing data or modes.
 */
package com.valmezo.netphone.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.valmezo.netphone.bean.ContactFriendPo;
import com.valmezo.shouyiwang.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 选择联系人（通讯录）的列表：按拼音首字母分组，可单选或多选；开通了视讯号的可加为好友，其余可邀请
 */
public class SelectLinkManListAdapter extends BaseAdapter implements SectionIndexer {

	/**
	 * Section 0 is ★, which letterOf never returns, so getPositionForSection(0) is always -1. The
	 * other 27 entries are exactly the values letterOf can return.
	 */
	private static final String[] LETTERS = { "★", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	/** 选中、取消选中的通知 */
	public interface ChangeDataListener {
		void selectItem(ContactFriendPo friend, int position);

		void disSelectItem(ContactFriendPo friend, int position);

		void disSelectAll();
	}

	/** 行上按钮：inviteType "1" 为加为好友，否则为邀请 */
	public interface SelectLinkManCallBack {
		void AcceptBtnClick(String phoneNumber, String nubeNumber, String newFriendId,
				ContactFriendPo contactFriendPo, String inviteType);
	}

	public static class ViewHolder {
		public TextView catalog;
		public TextView name;
		public TextView number;
		public CheckBox select;
		public RadioButton rbSignal;
		public Button acceptBtn;
	}

	private Context context;
	private boolean multiSelected;
	private boolean showSelect;
	private boolean hasCatalog;
	private boolean showBtn;
	private List<ContactFriendPo> list = new ArrayList<ContactFriendPo>();
	/**
	 * Holds positions, not contacts, so a selection means whatever row sits at that index. setList
	 * clears it.
	 */
	private Set<Integer> selected = new HashSet<Integer>();
	/**
	 * Lets getView prefer the local address-book name over the name on the record; a number
	 * missing from the map falls back to the record.
	 */
	private Map<String, String> contactNameByNumber = new HashMap<String, String>();
	private ChangeDataListener changeDataListener;
	private SelectLinkManCallBack callBack;

	/**
	 * @param multiSelected 多选（否则单选）
	 * @param showSelect 显示选择框
	 */
	public SelectLinkManListAdapter(Context context, boolean multiSelected, boolean showSelect) {
		this.context = context;
		this.multiSelected = multiSelected;
		this.showSelect = showSelect;
	}

	public void setHasCatalog(boolean hasCatalog) {
		this.hasCatalog = hasCatalog;
	}

	public void setMultiSelected(boolean multiSelected) {
		this.multiSelected = multiSelected;
	}

	public boolean isMultiSelected() {
		return multiSelected;
	}

	public void setisShowBtn(boolean showBtn) {
		this.showBtn = showBtn;
	}

	public void setChangeDataListener(ChangeDataListener listener) {
		this.changeDataListener = listener;
	}

	public void setSelectLinkManCallBack(SelectLinkManCallBack callBack) {
		this.callBack = callBack;
	}

	/** 开通了视讯号的联系人在通讯录中的名字，以号码为键 */
	public void setContactNameByNumber(Map<String, String> map) {
		contactNameByNumber = new HashMap<String, String>(map);
	}

	/**
	 * @param selection 要选中的行，-1 为不选
	 */
	public void setList(List<ContactFriendPo> list, int selection) {
		// Example: setList(list, 3) selects only row 3, and setList(list, -1) leaves nothing
		// selected.
		this.list = new ArrayList<ContactFriendPo>(list);
		selected.clear();
		if (selection >= 0) {
			selected.add(selection);
		}
	}

	/** 各字母分组的位置由列表各行的首字母算出（getPositionForSection），这里不必保存 */
	public void setSection(Map<String, Integer> positonMap, int illegalDataCount, Map<String, Integer> subMap) {
	}

	/** 选中或取消一行 */
	public void select(int position, boolean checked) {
		// Positions outside the list are ignored and the listener is not told. Checking adds to
		// the set in either mode; select never removes other rows.
		if (position < 0 || position >= list.size()) {
			return;
		}
		if (checked) {
			selected.add(position);
			if (changeDataListener != null) {
				changeDataListener.selectItem(list.get(position), position);
			}
		} else {
			selected.remove(position);
			if (changeDataListener != null) {
				changeDataListener.disSelectItem(list.get(position), position);
			}
		}
	}

	public void disSelectAll() {
		selected.clear();
		if (changeDataListener != null) {
			changeDataListener.disSelectAll();
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ContactFriendPo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.select_linkman_item, parent, false);
			holder = new ViewHolder();
			holder.catalog = (TextView) convertView.findViewById(R.id.catalog);
			holder.name = (TextView) convertView.findViewById(R.id.txt_contact_name);
			holder.number = (TextView) convertView.findViewById(R.id.txt_phone);
			holder.select = (CheckBox) convertView.findViewById(R.id.select);
			holder.rbSignal = (RadioButton) convertView.findViewById(R.id.rb_signal);
			holder.acceptBtn = (Button) convertView.findViewById(R.id.accept_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ContactFriendPo friend = list.get(position);
		String letter = letterOf(position);
		// The header shows on the first row of each run of one letter: letters A, A, B show it on
		// rows 0 and 2. It is hidden everywhere when hasCatalog is false.
		boolean first = position == 0 || !letter.equals(letterOf(position - 1));
		holder.catalog.setVisibility(hasCatalog && first ? View.VISIBLE : View.GONE);
		holder.catalog.setText(letter);
		String localName = contactNameByNumber.get(friend.getNumber());
		holder.name.setText(!TextUtils.isEmpty(localName) ? localName : friend.getName());
		holder.number.setText(friend.getNumber());
		// Multi mode shows only the check box and single mode only the radio button; neither shows
		// when showSelect is false. Both take their checked state from the same set.
		holder.select.setVisibility(showSelect && multiSelected ? View.VISIBLE : View.GONE);
		holder.rbSignal.setVisibility(showSelect && !multiSelected ? View.VISIBLE : View.GONE);
		holder.select.setChecked(selected.contains(position));
		holder.rbSignal.setChecked(selected.contains(position));
		// Any inviteType other than "1", null included, becomes "0". That labels the button as an
		// invite, and "0" is what the callback receives.
		final String inviteType = "1".equals(friend.getInviteType()) ? "1" : "0";
		holder.acceptBtn.setVisibility(showBtn ? View.VISIBLE : View.GONE);
		holder.acceptBtn.setText("1".equals(inviteType) ? R.string.add_friend : R.string.invite_register);
		// Set on each bind, so a recycled row reports the contact it now shows.
		holder.acceptBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callBack != null) {
					callBack.AcceptBtnClick(friend.getNumber(), friend.getNubeNumber(), friend.getSourcesId(), friend,
							inviteType);
				}
			}
		});
		return convertView;
	}

	/** 行的分组字母：拼音首字母，非字母为 # */
	private String letterOf(int position) {
		String pym = list.get(position).getPym();
		// Examples: "zhang" gives "Z", and empty or null gives "#". "1abc" gives "1", which is not
		// a capital letter and so becomes "#" as well. toUpperCase uses the default locale.
		String letter = TextUtils.isEmpty(pym) ? "#" : pym.substring(0, 1).toUpperCase();
		return "ABCDEFGHIJKLMNOPQRSTUVWXYZ".contains(letter) ? letter : "#";
	}

	@Override
	public Object[] getSections() {
		return LETTERS;
	}

	@Override
	public int getPositionForSection(int section) {
		// Scans the list on every call and returns the first row with that letter, or -1 when no
		// row has it.
		for (int i = 0; i < list.size(); i++) {
			if (letterOf(i).equals(LETTERS[section])) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Always section 0, for every row.
		return 0;
	}
}
