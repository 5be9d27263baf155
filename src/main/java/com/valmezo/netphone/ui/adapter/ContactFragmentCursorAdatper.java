/*
 * Backs a sectioned contact ListView from a database cursor plus an in-memory device list, and
 * inflates every row itself in getView instead of using CursorAdapter's newView/bindView. List
 * positions run as one header row at 0, then allDeviceCount device rows, then one row per cursor
 * record, then one trailing section_div row at kefu_position. getRealPosition and
 * getDeviceRealPosition translate list positions into cursor rows and device indices. setSection
 * turns the caller's per-letter map into positions for SectionIndexer fast scrolling, and getCount
 * recomputes kefu_position and the "#" entry every time it runs. Contact binding shares state:
 * initContactView sets the holder field and the cursor position, and the helpers it calls then
 * read them.
 */
package com.valmezo.netphone.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.bean.DeviceBean;
import com.valmezo.netphone.component.RoundImageView;
import com.valmezo.netphone.preference.DaoPreference;
import com.valmezo.netphone.ui.activity.NubeContacts.GalnefenOvell;
import com.valmezo.netphone.ui.activity.ShowNameUtil;
import com.valmezo.shouyiwang.utils.AndroidUtil;
import com.valmezo.shouyiwang.utils.CommonUtil;
import com.valmezo.shouyiwang.utils.LogUtil;
import com.valmezo.shouyiwang.utils.NetWorkUtil;
import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.utils.ImageLoadUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 为联系人列表提供自定义的CursorAdapter
 * 
 */
@SuppressLint({ "InflateParams", "ViewTag" })
public class ContactFragmentCursorAdatper extends CursorAdapter implements
		SectionIndexer {

	// Context used to inflate rows and read strings.
	private Context context;

	// The adapter's own reference to the current cursor. changeCursor updates it before the
	// superclass does, and closeCursor closes and clears it, after which getCount counts no
	// contact rows.
	private Cursor cursor;

	// Holder of the contact row bound most recently. setName, setContactStatus and
	// setCalalogForxin write through it, so it must be set before they run.
	private ViewHolder holder;

	// Holder of the device row bound most recently, read by setCalalog(int) and setDeviceName.
	private ViewHolder holder1;

	private final int FULL_ITEM = 1;

	private final int NULL_FULL_ITEM = 0;

	// List position of the trailing section_div row. Both getCount and setSection rewrite it, and
	// initContactView compares against it.
	private int kefu_position;

	// First letter of the row being bound, compared with lastCatalog, the previous row's letter;
	// when they are equal the catalog header is hidden, so only the first row of each letter shows
	// it.
	private String currentLetter = "";

	private String lastCatalog = "";

	private String max = String.valueOf('ÿ');

	// Set only by changeCursor: true when the new cursor is null or empty, which makes getView
	// draw placeholder rows instead of contacts.
	private boolean isNoContactData = false;

	// Network state taken at construction and at each changeCursor, or set through setNetStatus;
	// in this class it is read back only through getNetworkStatus.
	private boolean isConnectNetWork = false;

	// Count passed to setSection and subtracted from the cursor count when getCount rebuilds the
	// "#" position.
	private int illegalDataCount_global;

	private boolean isNeedShowIKnow = false;

	/** "我的设备"模块 **/
	private List<DeviceBean> deviceDataList;
	// Unread alarm counts keyed by device number. initMyDeviceView unboxes the lookup to int, so
	// each device in deviceDataList needs an entry here.
	private Map<String, Integer> alarmMsgCounts = new HashMap<String, Integer>();
	// Number of device rows reserved after the header. getCount, getView and the position helpers
	// all use it, so it has to agree with the size of deviceDataList.
	private int allDeviceCount;
	private int allNum;
	private int number;

	public void setMyDeviceCount(int allCount) {
		allDeviceCount = allCount;
	}

	public void setAlarmMsgCounts(Map<String, Integer> alarmMsgCounts) {
		this.alarmMsgCounts = alarmMsgCounts;
	}

	public void setAllNewFriendCount(int allCount) {
		allNum = allCount;
	}

	public boolean getNetworkStatus() {
		return isConnectNetWork;
	}

	// Stores the flag and calls notifyDataSetChanged so the visible rows redraw.
	public void setNetStatus(boolean _isWifi) {
		this.isConnectNetWork = _isWifi;
		// 刷新界面
		notifyDataSetChanged();

	}

	public void setMyDeviceDataList(List<DeviceBean> list) {
		this.deviceDataList = list;
	}

	public void setNewFriendCount(int count) {
		number = count;
	}

	// Fetches the current network state, builds the animation set, and sets isNeedShowIKnow from
	// the stored preference, whose default "0" means the prompt has not been shown yet.
	// isNoContactData starts false here and is recomputed only when changeCursor runs.
	public ContactFragmentCursorAdatper(Context context, Cursor _cursor,
			int flag) {
		super(context, _cursor, flag);
		this.context = context;
		this.cursor = _cursor;
		this.deviceDataList = new ArrayList<DeviceBean>();
		animationList = new ArrayList<String>();
		isConnectNetWork = NetWorkUtil.isNetworkConnected(NetPhoneApplication
				.getContext());
		initAnimation();
		String isShowed = NetPhoneApplication.getPreference().getKeyValue(
				DaoPreference.PrefType.KEY_FRIEND_RECOMMEND_IKNOW_IS_SHOWED,
				"0");
		if ("0".equals(isShowed)) {
			isNeedShowIKnow = true;
		} else {
			isNeedShowIKnow = false;
		}
	}

	@Override
	public void changeCursor(Cursor cursor) {
		// Stored before super.changeCursor, which notifies observers, so that getCount and getView
		// read the new cursor when the list refreshes.
		this.cursor = cursor;
		if (this.cursor != null && this.cursor.getCount() > 0) {
			isNoContactData = false;
		} else {
			isNoContactData = true;
		}
		isConnectNetWork = NetWorkUtil.isNetworkConnected(NetPhoneApplication
				.getContext());
		// The superclass closes the previous cursor here.
		super.changeCursor(cursor);
	}

	@Override
	public int getCount() {
		int cursorCount = (cursor != null && cursor.getCount() > 0) ? cursor
				.getCount() : 0;
		int newFriendCount = 0;
		int countCount = (cursor != null && cursor.getCount() > 0) ? cursor
				.getCount() : 0;
		int max = 0;
		// verifyDisplayNewFriendSection returns false, so the else branch runs. For example, 10
		// cursor rows and 2 devices give 10 + 2 + 2 = 14 rows (header, 2 devices, 10 contacts,
		// section_div) and a kefu_position of 13.
		if (verifyDisplayNewFriendSection()) {
			newFriendCount += 1;
			max = countCount + newFriendCount + 1 + allDeviceCount;
		} else {
			max = countCount + 2 + allDeviceCount;
		}
		kefu_position = max - 1;
		// Every getCount call rewrites the "#" entry with the cursor count plus the pos offset
		// that setSection applies, minus illegalDataCount_global.
		positonMap.put("#", countCount + 1 + 1 + allDeviceCount - illegalDataCount_global);
		return max;
	}

	@Override
	public Object getItem(int position) {
		// No item objects are exposed; callers use getNubeNumberByPosition and the other position
		// helpers instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LogUtil.d("position=" + position);
		View mconvertView;
		// The header row is inflated anew on every call, without reusing convertView.
		if (position == 0) {
			convertView = LayoutInflater.from(context).inflate(R.layout.public_no, null);
			convertView.setTag(R.layout.public_no);
			mconvertView = convertView;
		} else {
			// Positions 1 through allDeviceCount map to device indices from 0 up; with 2 devices,
			// positions 1 and 2 give indices 0 and 1.
			if (position < allDeviceCount + 1) {
				mconvertView = initMyDeviceView(convertView, position - 1);
			} else {
				// isNoContactData, not the live cursor count, decides between placeholder rows and
				// contact rows.
				if (isNoContactData) {
					mconvertView = initNoContactView(convertView, position,
							verifyDisplayNewFriendSection());
				} else {
					mconvertView = initContactView(convertView, position);
				}
			}
		}

		return mconvertView;
	}

	private View initMyDeviceView(View convertView, int position) {
		// Each layout this adapter inflates tags its root with its layout id, so the id tells
		// whether convertView can be reused as a device row. The holder is stored as a keyed tag
		// under the same id.
		if (convertView == null
				|| (Integer) convertView.getTag() != R.layout.my_device_contact_list) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.my_device_contact_list, null);
			holder1 = new ViewHolder();
			holder1.itemDevider = convertView
					.findViewById(R.id.contact_item_divider);
			holder1.txtPhone = (TextView) convertView
					.findViewById(R.id.txt_phone);// 设备号码
			holder1.txtContactName = (TextView) convertView
					.findViewById(R.id.txt_contact_name);// 设备名称
			holder1.myDeviceCount = (TextView) convertView
					.findViewById(R.id.my_device_count_text);// 未读通知条数
			holder1.describeText = (TextView) convertView
					.findViewById(R.id.describe_text);// 设备状态描述
			holder1.contactHeadImg = (RoundImageView) convertView
					.findViewById(R.id.contact_head_img);
			holder1.tvLayout = (RelativeLayout) convertView
					.findViewById(R.id.catalog_layout);
			holder1.tipView = (TextView) convertView.findViewById(R.id.tip_view);
			holder1.tvLetter = (TextView) convertView.findViewById(R.id.catalog);

			convertView.setTag(R.layout.my_device_contact_list);
			convertView.setTag(R.layout.my_device_contact_list, holder1);
		}

		holder1 = (ViewHolder) convertView
				.getTag(R.layout.my_device_contact_list);
		String nubeNumber = deviceDataList.get(position).getNubeNumber();
		int status = deviceDataList.get(position).getStatus();
		int alertSize = alarmMsgCounts.get(nubeNumber);
		// 设置我的设备上的未读通知条数
		if (alertSize > 0) {
			holder1.myDeviceCount.setVisibility(View.VISIBLE);
			if (alertSize > 99) {
				holder1.myDeviceCount
						.setBackgroundResource(R.drawable.galnefen_new_msg_flag);
				holder1.myDeviceCount.setText(R.string.main_bottom_count_99);
			} else {
				holder1.myDeviceCount
						.setBackgroundResource(R.drawable.new_friend_update);
				holder1.myDeviceCount.setText(alertSize + "");
			}
		} else {
			holder1.myDeviceCount.setVisibility(View.GONE);
		}

		// 设置设备状态
		if (status != 0) {
			holder1.describeText.setVisibility(View.VISIBLE);
			holder1.describeText.setText("("
					+ AndroidUtil
							.getString(R.string.contact_connect_device_vertify_prompt)
					+ ")");
			holder1.txtContactName.setTextColor(mContext.getResources()
					.getColor(R.color.common_listItem_color_3));
			holder1.txtPhone.setTextColor(mContext.getResources().getColor(
					R.color.common_listItem_color_3));
		} else {
			holder1.describeText.setVisibility(View.GONE);
			holder1.txtContactName.setTextColor(mContext.getResources()
					.getColor(R.color.catalog_name_color));
			holder1.txtPhone.setTextColor(mContext.getResources().getColor(
					R.color.catalog_color));
		}

		// Both helpers write through holder1, which was bound just above.
		setCalalog(position);
		setDeviceName(nubeNumber);

		holder1.contactHeadImg
				.setBackgroundResource(R.drawable.contact_device_picture);
		return convertView;
	}

	private void setCalalog(int position) {
		// Only the first device row shows the "my device" catalog header; later device rows show
		// the divider instead.
		if (position == 0) {
			holder1.tvLayout.setVisibility(View.VISIBLE);
			holder1.tvLetter.setVisibility(View.VISIBLE);
			holder1.tvLetter.setText(AndroidUtil
					.getString(R.string.contact_show_my_device_title));
			holder1.itemDevider.setVisibility(View.GONE);
		} else {
			holder1.tvLayout.setVisibility(View.GONE);
			holder1.tvLetter.setVisibility(View.GONE);
			holder1.itemDevider.setVisibility(View.VISIBLE);
		}

	}

	/** 新朋友模块 **/
	private Boolean verifyDisplayNewFriendSection() {
		return false;
	}

	// Maps a section letter to a list position and is read by getPositionForSection. setSection
	// replaces it with the caller's map and writes into that map, and getCount overwrites its "#"
	// entry.
	private Map<String, Integer> positonMap = new HashMap<String, Integer>();

	// Contact ids whose name should blink once; each id is removed once its animation starts.
	private List<String> animationList;

	// Built in initAnimation; initContactView only checks that it is non-null before starting a
	// blink.
	private AnimationSet animationSet;

	// Running offset that setSection carries from letter to letter.
	private int lastCount = 0;

	// pos is allDeviceCount + 2, so with 2 devices it is 4. A row at that position gets the
	// section_div layout with its catalog shown and its divider line hidden; every other row gets
	// the placeholder layout. convertView is never reused here.
	private View initNoContactView(View convertView, int position,
			boolean isDisplayNewFriendSection) {
		View useTemplate = convertView;
		int extraCount = 1;

		int pos = extraCount + 0 + 1 + allDeviceCount;

		if (position == pos) {
			LogUtil.d("position=" + position + "|画 客服行");
			useTemplate = LayoutInflater.from(context).inflate(
					R.layout.section_div, null);
			View templine = useTemplate.findViewById(R.id.templine);
			templine.setVisibility(View.GONE);
			RelativeLayout catalog_layout = (RelativeLayout) useTemplate
					.findViewById(R.id.catalog_layout);
			catalog_layout.setVisibility(View.VISIBLE);
			useTemplate.setTag(R.layout.section_div);
		} else {
			LogUtil.d("position=" + position + "|画 无数据，请添加好友 行");
			useTemplate = LayoutInflater.from(context).inflate(
					R.layout.null_contact_friend, null);
			useTemplate.setTag(R.layout.null_contact_friend);
		}
		return useTemplate;
	}

	private View initContactView(View convertView, int position) {

		View contactView = convertView;
		// The trailing row uses section_div. When setSection saw illegal entries (tempPinYin), the
		// layout is left as inflated; otherwise the divider line is hidden and the catalog shown.
		// The row is inflated fresh each time.
		if (position == kefu_position) {
			if (tempPinYin) {
				contactView = LayoutInflater.from(context).inflate(
						R.layout.section_div, null);
				contactView.setTag(R.layout.section_div);
			} else {
				contactView = LayoutInflater.from(context).inflate(
						R.layout.section_div, null);
				View templine = contactView.findViewById(R.id.templine);
				templine.setVisibility(View.GONE);
				RelativeLayout catalog_layout = (RelativeLayout) contactView
						.findViewById(R.id.catalog_layout);
				catalog_layout.setVisibility(View.VISIBLE);
				contactView.setTag(R.layout.section_div);
			}
		} else {
			// convertView is reused only when its tag is the contact layout id; otherwise a new
			// view and holder are built.
			if (contactView == null
					|| (Integer) contactView.getTag() != R.layout.contact_list_item) {
				contactView = LayoutInflater.from(context).inflate(
						R.layout.contact_list_item, null);
				holder = new ViewHolder();
				holder.itemDevider = contactView
						.findViewById(R.id.contact_item_divider);
				holder.txtPhone = (TextView) contactView
						.findViewById(R.id.txt_phone);
				holder.txtContactName = (TextView) contactView
						.findViewById(R.id.txt_contact_name);
				holder.contactHeadImg = (RoundImageView) contactView
						.findViewById(R.id.contact_head_img);
				// 家庭圈状态
				holder.deviceType = (ImageView) contactView
						.findViewById(R.id.device_type);
				holder.tipView = (TextView) contactView
						.findViewById(R.id.tip_view);

				holder.tvLayout = (RelativeLayout) contactView
						.findViewById(R.id.catalog_layout);
				holder.tvLetter = (TextView) contactView
						.findViewById(R.id.catalog);

				holder.newFamilyTip = (ImageView) contactView
						.findViewById(R.id.new_family_contact);

				contactView.setTag(R.layout.contact_list_item);
				contactView.setTag(R.layout.contact_list_item, holder);
			}

			// getRealPosion maps the list position to a cursor row. If the cursor is null or the
			// move fails, the view is returned without rebinding.
			if (cursor != null
					&& cursor.moveToPosition((getRealPosion(position)))) {

				holder = (ViewHolder) contactView
						.getTag(R.layout.contact_list_item);
				holder.tipView.setVisibility(View.INVISIBLE);
				// Column 0 is read by index as the contact id; the other columns are read by name.
				String contactId = cursor.getString(0);
				String url = cursor.getString(cursor.getColumnIndex("headUrl"));
				String nube = cursor.getString(cursor
						.getColumnIndexOrThrow("nubeNumber"));
				holder.deviceType.setImageResource(GalnefenOvell.getNubeIconId(nube));

				String fullPym = cursor.getString(cursor
						.getColumnIndex("fullPym"));
				cursor.getString(cursor.getColumnIndex("sex"));

				int group = cursor.getInt(cursor.getColumnIndex("groupType"));
				// Must run before setName and setContactStatus. It moves the cursor back one row
				// to compare letters and then forward again, and those helpers read the current
				// row.
				setCalalogForxin(contactId, fullPym, position, group);

				int isnew = cursor.getInt(cursor.getColumnIndex("isNews"));

				if (isnew == 0) {
					// 0是新的
					holder.newFamilyTip.setVisibility(View.VISIBLE);
				} else {
					// 不是新的
					holder.newFamilyTip.setVisibility(View.INVISIBLE);
				}

				setName();
				setContactStatus(url);

				// A listed id starts the colour blink on the name once and is then removed, so
				// rebinding the row does not repeat it.
				if (animationList != null
						&& animationList.indexOf(contactId) != -1) {
					if (animationSet != null) {
						new TextViewAnimation(holder.txtContactName);
						animationList.remove(contactId);
					}
				}

			}
		}
		return contactView;
	}

	// Rows with groupType 1 belong to the star section; all others belong to the first letter of
	// their pinyin. The header shows on the first cursor row and wherever the letter differs from
	// the previous row's. For example, rows "anna", "bo", "ben" show headers A and B, then a
	// divider for "ben".
	private void setCalalogForxin(String contactId, String fullPym,
			int position, int group) {

		if (group == 1) {
			currentLetter = "★";
		} else {
			currentLetter = getFirstSimplePinYinByPos(fullPym);
		}

		if (getRealPosion(position) == 0) {
			holder.tvLayout.setVisibility(View.VISIBLE);
			if (Build.MODEL.equals("HM 1STD")) {
				if (currentLetter.equals("★")) {
					holder.tvLetter.setText("星标朋友");
				} else {
					holder.tvLetter.setText(currentLetter);
				}
			} else {
				if (currentLetter.equals("★")) {
					holder.tvLetter.setText("星标朋友");
				} else {
					holder.tvLetter.setText(currentLetter);
				}
			}
			holder.itemDevider.setVisibility(View.GONE);
		} else {
			// Reads the previous row's section, then moveToNext puts the cursor back so later
			// reads in initContactView use the current row.
			if (cursor.moveToPrevious()) {
				int group2 = cursor.getInt(cursor.getColumnIndex("groupType"));
				String fPym = cursor.getString(cursor
						.getColumnIndex("fullPym"));
				if (group2 == 1) {
					lastCatalog = "★";
				} else {
					lastCatalog = getFirstSimplePinYinByPos(fPym);
				}

				cursor.moveToNext();
			}
			if (currentLetter.equals(lastCatalog)) {
				holder.tvLayout.setVisibility(View.GONE);
				holder.itemDevider.setVisibility(View.VISIBLE);
			} else {
				holder.tvLayout.setVisibility(View.VISIBLE);
				holder.tvLetter.setText(currentLetter);
				holder.itemDevider.setVisibility(View.GONE);
			}
		}

	}

	// Same header logic as setCalalogForxin but without the star group: every row is placed by its
	// pinyin letter alone.
	private void setCalalog(String fullPym, int position) {

		currentLetter = getFirstSimplePinYinByPos(fullPym);

		if (getRealPosion(position) == 0) {
			holder.tvLayout.setVisibility(View.VISIBLE);
			holder.tvLetter.setText(currentLetter);
			holder.itemDevider.setVisibility(View.GONE);
		} else {
			if (cursor.moveToPrevious()) {
				String fPym = cursor.getString(cursor
						.getColumnIndex("fullPym"));
				lastCatalog = getFirstSimplePinYinByPos(fPym);
				cursor.moveToNext();

			}
			if (currentLetter.equals(lastCatalog)) {
				holder.tvLayout.setVisibility(View.GONE);
				holder.itemDevider.setVisibility(View.VISIBLE);
			} else {
				holder.tvLayout.setVisibility(View.VISIBLE);
				holder.tvLetter.setText(currentLetter);
				holder.itemDevider.setVisibility(View.GONE);
			}
		}

	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	// Closes the adapter's own cursor and clears it, so getCount afterwards counts no contact
	// rows. Any exception while closing is logged and swallowed.
	public void closeCursor() {
		try {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e("ContactCursorAdapter close cursor Exception", e);
		}
	}

	// Blinks a name through text colours: red at once, blue 450 ms later, red 350 ms after that,
	// then black 450 ms later, where the sequence ends.
	private class TextViewAnimation {

		private TextView textView;

		@SuppressLint("HandlerLeak")
		private Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 0) {
					textView.setTextColor(Color.RED);
					handler.sendEmptyMessageDelayed(1, 450);
				} else if (msg.what == 1) {
					textView.setTextColor(Color.BLUE);
					handler.sendEmptyMessageDelayed(2, 350);
				} else if (msg.what == 2) {
					textView.setTextColor(Color.RED);
					handler.sendEmptyMessageDelayed(3, 450);
				} else {
					textView.setTextColor(Color.BLACK);
				}
			}

		};

		/**
		 * Sending message 0 sets the first colour through the handler.
		 */
		public TextViewAnimation(TextView textView) {
			this.textView = textView;
			handler.sendEmptyMessage(0);
		}

	}

	/**
	 * for holding view, and for optimization
	 */
	private static class ViewHolder {

		/**
		 * view to show contact head picture
		 */
		RoundImageView contactHeadImg;

		/**
		 * bottom divider
		 */
		View itemDevider;

		/**
		 * view to show contact name
		 */
		TextView txtContactName;
		/**
		 * Number text; device rows use it for the device number.
		 */
		TextView txtPhone;
		/**
		 * Contact rows only: an icon chosen from the number through GalnefenOvell.
		 */
		ImageView deviceType;

		TextView tipView;

		public RelativeLayout tvLayout;

		public TextView tvLetter;

		/**
		 * Device rows only: the unread alarm badge.
		 */
		public TextView myDeviceCount;
		/**
		 * Device rows only: the bracketed status prompt.
		 */
		public TextView describeText;
		/**
		 * Contact rows only: shown when the row's isNews column is 0.
		 */
		ImageView newFamilyTip;

	}

	public interface ActionCallback {
		void downNewFriendLt();

		void downInviteFriendLt();

		void downCustomService();

		void addNewFriend();

		void updateBackground(boolean visibility);
	}

	// Fades in over 400 ms, then fades out over 400 ms starting at 800 ms, and holds the final
	// state because fillAfter is set. Passing false to the set lets each child keep its own
	// interpolator.
	private void initAnimation() {
		animationSet = new AnimationSet(false);
		animationSet.setFillAfter(true);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		alphaAnimation.setDuration(400);

		AlphaAnimation alphaAnimation1 = new AlphaAnimation(1.0f, 0.0f);
		alphaAnimation1.setDuration(400);
		alphaAnimation1.setStartOffset(800);

		animationSet.addAnimation(alphaAnimation);
		animationSet.addAnimation(alphaAnimation1);
	}

	// Clears the previous list before taking the new one, so passing the list already held leaves
	// it empty.
	public void setAnimationList(List<String> animationList) {

		if (this.animationList != null) {
			this.animationList.clear();
		}
		this.animationList = animationList;

	}

	// Rewrites the caller's map in place and fixes kefu_position and the "#" entry; pos is
	// allDeviceCount + 2. Example with 1 device (pos 3) and the map {★:1, A:4}: ★ becomes 0 + 3 =
	// 3 and lastCount becomes 2; A becomes 2 + 3 = 5 and lastCount becomes 5.
	public void setSection(Map<String, Integer> _positonMap, int illegalCount,
			Map<String, Integer> subMap) {
		LogUtil.d("初始化快速定位条显示数据");
		positonMap = _positonMap;
		lastCount = 0;
		illegalDataCount_global = illegalCount;
		int extraCount = 1;
		int pos = 0;
		if (verifyDisplayNewFriendSection()) {
			extraCount += 1;
			pos = extraCount + 0 + 1 + allDeviceCount;
		} else {
			pos = extraCount + 0 + 1 + allDeviceCount;
		}
		int sum = 0;
		for (int i = 0; i < letters.length; i++) {
			if (subMap.get(letters[i]) != null && subMap.get(letters[i]) > 0) {
				sum += subMap.get(letters[i]);
			}
			// Letters missing from the map are skipped and get no entry, so getPositionForSection
			// returns -1 for them.
			if (positonMap.get(letters[i]) != null) {
				int posNew = positonMap.get(letters[i]) + 1;

				positonMap.put(letters[i], lastCount + pos);
				lastCount = posNew;
			}

		}

		// Needs a non-null cursor whenever illegalCount > 0 or contacts exist. The "#" value,
		// cursor count + pos - illegalCount, equals what getCount later writes, and kefu_position
		// is the last row.
		if (illegalCount > 0) {
			positonMap.put("#", cursor.getCount() + pos - illegalCount);
			tempPinYin = true;
			kefu_position = cursor.getCount() + pos - 1;

		} else {
			if (isNoContactData) {
				positonMap.put("#", 0 + pos - illegalCount);
				kefu_position = 0 + pos - 1;

			} else {
				positonMap.put("#", cursor.getCount() + pos - illegalCount);
				kefu_position = cursor.getCount() + pos - 1;
			}
			tempPinYin = false;

		}

	}

	// Set by setSection when illegalCount > 0; it chooses the section_div variant in
	// initContactView.
	private boolean tempPinYin = false;

	// Section order for fast scrolling: star, then A to Z, then "#". Section numbers index into
	// this array.
	private String[] letters = new String[] { "★", "A", "B", "C", "D", "E", "F",
			"G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
			"T", "U", "V", "W", "X", "Y", "Z", "#" };

	// Reads the current cursor row, so the cursor must already sit on the row whose holder is
	// being bound.
	private void setName() {
		ShowNameUtil.NameElement ne = ShowNameUtil.getNameElement(cursor.getString(cursor
				.getColumnIndex("name")), cursor.getString(cursor
				.getColumnIndex("nickname")), cursor.getString(cursor
				.getColumnIndex("number")), cursor.getString(cursor
				.getColumnIndex("nubeNumber")));
		String name = ShowNameUtil.getShowName(ne);
		holder.txtContactName.setText(name);
	}

	private void setDeviceName(String nubeNumber) {
		// Device rows always show the default device name with the device number.
		holder1.txtContactName.setText(context
				.getString(R.string.x1_device_default_name));
		holder1.txtPhone.setText(nubeNumber);
	}

	private void setContactStatus(String url) {
		// The head image falls back to a sex-based placeholder for an empty URL, for a failed load
		// and while loading. Images are cached in memory and on disc.
		holder.txtPhone.setText(cursor.getString(cursor
				.getColumnIndex("nubeNumber")));
		int headId = CommonUtil.getHeadIdBySex(cursor.getString(cursor
				.getColumnIndex("sex")));

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(headId).showImageOnFail(headId)
				.showImageOnLoading(headId).resetViewBeforeLoading(true)
				.cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoadUtils.loadImage(url, holder.contactHeadImg, options);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup viewgroup) {
		LogUtil.d("newView onStart");
		return null;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		LogUtil.d("bindView onStart");
	}

	@Override
	public Object[] getSections() {

		// On this model a new array with the same letters is returned on each call; other devices
		// get the shared letters field.
		if (Build.MODEL.equals("HM 1STD")) {

			String[] LETTERS = new String[] { "★", "A", "B", "C", "D", "E", "F",
					"G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
					"S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

			return LETTERS;

		} else {
			return letters;
		}

	}

	@Override
	public int getPositionForSection(int section) {
		// section must be 0 to 27 to index letters; a missing letter or an empty map gives -1.
		int index = -1;

		if (positonMap != null && positonMap.size() != 0) {
			Integer pos = positonMap.get(letters[section]);
			index = pos != null ? pos : -1;

		}

		return index;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Every position reports section 1.
		return 1;
	}

	// Maps a list position to a cursor row by skipping the header and device rows: with 2 devices,
	// position 3 is row 0.
	private int getRealPosition(int position) {
		int selection = position;// header

		selection += 0;
		selection = selection - allDeviceCount - 1;

		return selection;

	}

	// Maps a list position to a device index by skipping the header: position 1 is index 0.
	private int getDeviceRealPosition(int position) {
		int selection = position;// header
		selection += 0;
		selection = selection - 1;
		return selection;
	}

	public int getRealPosion(int position) {

		return getRealPosition(position);
	}

	/**
	 * 获得我的设备的设备状态
	 */
	public int getMyDeviceStatusByPosition(int position) {
		// Only the upper bound is checked, so callers pass positions of 1 or more; positions past
		// the devices return -1.
		if (getDeviceRealPosition(position) < allDeviceCount) {
			return deviceDataList.get(getDeviceRealPosition(position))
					.getStatus();
		}
		return -1;
	}

	public String getNubeNumberByPosition(int position) {
		if (getDeviceRealPosition(position) < allDeviceCount) {
			return deviceDataList.get(getDeviceRealPosition(position))
					.getNubeNumber();
		}
		// Contact rows read column 4 by index, so the result depends on the query's column order.
		// Returns null when the cursor is missing or the row does not exist.
		if (cursor != null && cursor.moveToPosition(getRealPosition(position))) {
			return cursor.getString(4);
		}
		return null;
	}

	public String getIsNewsByPosition(int position) {
		// Reads column 14 by index for any position, device rows included, after mapping through
		// getRealPosition.
		if (cursor != null && cursor.moveToPosition(getRealPosition(position))) {
			return cursor.getString(14);
		}
		return null;
	}

	@SuppressLint("DefaultLocale")
	private String getFirstSimplePinYinByPos(String fullPym) {
		if (TextUtils.isEmpty(fullPym)) {
			return "#";
		} else {
			String firstPinyin = fullPym.substring(0, 1);

			String result = firstPinyin.toUpperCase();

			// 首字符大于'\u00ff'时归入#
			if (result.compareTo(max) > 0) {
				result = "#";
			} else {
				// 首字符不是英文字母时归入#
				if (!("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ")
						.contains(result)) {
					result = "#";
				}
			}

			return result;
		}
	}
}
