/*
 * Shows a list of friend requests read from a database cursor, with each row a horizontal scroller
 * that can be swiped to reveal a delete action. getView inflates and fills every row itself, using
 * a ViewHolder cached in each row view's tag. The flag set by setCursor switches the list between
 * real rows and one placeholder row, and mDelPosition records which row's delete action is open.
 * Clicks and data state go out through ViewCallBack. Since the flag starts true, rows appear only
 * after setCursor is given a non-empty cursor.
 */
package com.valmezo.netphone.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valmezo.common.dragsortlistview.AnimationCursorAdapter;
import com.valmezo.netphone.bean.ContactFriendPo;
import com.valmezo.netphone.bean.NewFriendBean;
import com.valmezo.netphone.column.NewFriendTable;
import com.valmezo.netphone.component.RoundImageView;
import com.valmezo.netphone.dao.NetPhoneDaoImpl;
import com.valmezo.netphone.ui.activity.NubeContacts.GalnefenContactDetailActivity;
import com.valmezo.netphone.ui.activity.ShowNameUtil;
import com.valmezo.shouyiwang.utils.AndroidUtil;
import com.valmezo.shouyiwang.utils.CommonUtil;
import com.valmezo.shouyiwang.utils.LogUtil;
import com.valmezo.shouyiwang.utils.StringUtil;
import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.utils.ImageLoadUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.HashMap;

public class NewFriendAdapter extends AnimationCursorAdapter {
	
	private Context mContext;
	private Cursor mCursor;
	/**
	 * Starts true, so the list reports one placeholder row until setCursor runs, even if the
	 * constructor was given rows.
	 */
	private boolean isNoDataOceation = true;
	/**
	 * These view type ids must stay within 0 and getViewTypeCount() minus one, which is 1.
	 */
	private final static int SECTION_ITEM = 0;
	private final static int NO_DATA_ITEM = 1;
	/**
	 * Holds the holder of the row bound most recently by getView; the touch listener reads its own
	 * row's holder from the view tag instead.
	 */
	private ViewHolder viewHolder;
	private NewFriendBean bean;
	
	private ViewCallBack callBack;
	private int mScreentWidth;
	/**
	 * Adapter position whose delete action is swiped open, or -1 for none; it is set on finger
	 * lift and cleared by setCursor, the delete click and a short swipe.
	 */
	private int mDelPosition = -1;
	private ContactFriendPo contactInfo =null;

	/**
	 * Each non-empty request id bound by getView is added here with true; setClickMap only changes
	 * ids already present.
	 */
	private HashMap<String, Boolean> clickMap = new HashMap<String, Boolean>();
	
	public NewFriendAdapter(Context context, Cursor c,int flags) {
		super(context, c, flags);
		mContext = context;
		mCursor = c;
		// Screen width in pixels, later forced onto each row's top content so it fills the screen
		// and the delete action starts off-screen inside the scroller.
		mScreentWidth = AndroidUtil.getDeviceSize(context).x;
	}

	public NewFriendAdapter(Context context, Cursor c,boolean autoRequery) {
		super(context, c, autoRequery);
		mContext = context;
		mCursor = c;
		mScreentWidth = AndroidUtil.getDeviceSize(context).x;
	}
	
	public HashMap<String, Boolean> getClickMap() {
		return clickMap;
	}

	 /**
	  * An id that getView has not bound yet is ignored rather than added.
	  */
	 public void setClickMap(String newFriendId,Boolean flag) {
		if (clickMap.containsKey(newFriendId)) {
			clickMap.put(newFriendId, flag);
		}
	}

	/**
	 * Only swaps the reference and does not call notifyDataSetChanged. A null or empty cursor
	 * turns on placeholder mode and the callback is told, and the open swipe is reset because old
	 * positions may not match the new rows.
	 */
	public void setCursor(Cursor cursor) {
		 mCursor = cursor;
		 if (mCursor != null && mCursor.getCount() > 0) {
			 isNoDataOceation = false;
		 } else {
			 isNoDataOceation = true;
		 }
		 if (callBack != null) {
		 	callBack.updateBackground(isNoDataOceation);
		 }
		 mDelPosition = -1;
	 }
	
	@Override
	public int getCount() {
		// Placeholder mode gives exactly one row; otherwise rows removed through the base class
		// are subtracted, so 5 rows with 2 removed gives 3.
		return isNoDataOceation ? 1 : 
			   (mCursor == null ? 0 :
				   mCursor.getCount() - mRemovedCursorPositions.size());
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	@Override
	public Object getItem(int position) {
		// Rows are not exposed as objects; they are read through the cursor inside getView.
		return null;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * getView below inflates and fills rows itself, so this and newView are left empty.
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return null;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Every position shares one type, chosen by placeholder mode alone.
		return isNoDataOceation ? NO_DATA_ITEM : SECTION_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LogUtil.d("NewFriendActivity getView");
		int type = getItemViewType(position);
		// A recycled view is reused; only holder-tagged views reset viewHolder, because the
		// placeholder is tagged with an Integer.
		if (convertView != null) {
			Object obj = convertView.getTag();
			if(obj instanceof ViewHolder){
				viewHolder = (ViewHolder) convertView.getTag();
			}
		} else if (type == NO_DATA_ITEM) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.new_friend_no_data_view, null);
			TextView tipTV = (TextView) convertView.findViewById(R.id.tip_txt);
			tipTV.setText(R.string.str_no_newfriend_notice);
			int mScreenHeight = AndroidUtil.getDeviceSize(mContext).y;
			// Placeholder height is screen height minus twice the title bar height, e.g. 1920 - 2
			// × 144 = 1632 pixels.
			convertView.setMinimumHeight(mScreenHeight - mContext.getResources().getDimensionPixelSize(R.dimen.title_bar_height) * 2);
			
			convertView.findViewById(R.id.invite_register_none).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					LogUtil.d("点击添加好友按钮");
					if(callBack != null){
						callBack.downInviteFriendLt();
					}
				}
			});
			convertView.setTag(NO_DATA_ITEM);
		} else {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.new_friend_list_item_view, null);
			viewHolder = new ViewHolder();
			viewHolder.hSView = (HorizontalScrollView) convertView.findViewById(R.id.hsv);
			viewHolder.ralLayout = (RelativeLayout) convertView.findViewById(R.id.group_top_item);

			viewHolder.action = (LinearLayout) convertView.findViewById(R.id.del_layout);
			viewHolder.txtContactName = (TextView) convertView.findViewById(R.id.txt_contact_name);
			viewHolder.txtPhone = (TextView) convertView.findViewById(R.id.txt_phone);
			viewHolder.contactHeadImg = (RoundImageView) convertView.findViewById(R.id.contact_head_img);
			viewHolder.opBtnLayout = (LinearLayout) convertView.findViewById(R.id.op_btn_layout);
			viewHolder.describeText = (TextView) convertView.findViewById(R.id.describe_text);
			viewHolder.acceptBtn = (Button) convertView.findViewById(R.id.accept_btn);
			viewHolder.itemDelBtn = (Button) convertView.findViewById(R.id.item_del_btn);
			viewHolder.groupTopItem = convertView.findViewById(R.id.group_top_item);
			// The existing layout params are changed in place to the screen width.
			ViewGroup.LayoutParams lp = viewHolder.groupTopItem.getLayoutParams();
			lp.width = mScreentWidth;
			convertView.setTag(viewHolder);
		}
		// The adapter position is mapped to a cursor position that skips removed rows; if the move
		// fails, the row keeps its recycled content.
		if (type == SECTION_ITEM && mCursor.moveToPosition(getCursorPosition(position))) {
			if (callBack != null) {
				callBack.updateBackground(false);
			}
			// The delete button carries its position so the touch handler, which only gets the row
			// view, can recover it.
			viewHolder.itemDelBtn.setTag(position);
			// On finger lift, a scroll under half the action width snaps closed, and otherwise
			// this row becomes the open one; with a 200 px action, 80 px closes and 120 px opens.
			// The refresh then rebinds every row so the block below opens or closes each.
			convertView.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View arg0, MotionEvent event) {
					boolean ret = false;
					switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
						ViewHolder viewHolder = (ViewHolder) arg0.getTag();
						int scrollX = viewHolder.hSView.getScrollX();
						int actionW = viewHolder.action.getWidth();
						if (scrollX < actionW / 2) {
							viewHolder.hSView.smoothScrollTo(0, 0);
							mDelPosition = -1;
						} else {
							mDelPosition =  (Integer) viewHolder.itemDelBtn.getTag();
						}
						ret = true;
						notifyDataSetChanged();
						break;
					}
					return ret;
				}
			});
			// Only the recorded row is opened and others are closed, so a recycled view does not
			// keep an earlier row's swipe.
			if (mDelPosition == position) {
				int actionW = viewHolder.action.getWidth();
				viewHolder.hSView.smoothScrollTo(actionW, 0);
			} else {
				viewHolder.hSView.smoothScrollTo(0, 0);
			}

            // smoothScrollTo animates, so a row that is not open but still scrolled is jumped back
            // at once.
            if (mDelPosition != position && viewHolder.hSView.getScrollX() != 0) {
            	viewHolder.hSView.scrollTo(0, 0);
            }


			
			// The bean field is overwritten on every bind, which is why listeners capture the
			// final locals taken from it here.
			bean = NewFriendTable.pureCursor(mCursor);
			
			final String newFriendId = bean.getId();
			final String nubeNumber = bean.getNubeNumber();
			int status = bean.getStatus();

            final String showname = ShowNameUtil.getShowName(ShowNameUtil.getNameElement("", bean.getName(), bean.getNumber(), bean.getNubeNumber()));
			viewHolder.txtContactName.setText(showname);

			// 加载头像
			viewHolder.contactHeadImg.setImageResource(CommonUtil.getHeadIdBySex(bean.getSex()));
			// A sex-based default head is already set; the URL path uses the same icon while
			// loading, for an empty URI and on failure, and resets the view so a recycled image
			// does not show.
			if(TextUtils.isEmpty(bean.getHeadUrl())){
				viewHolder.contactHeadImg.setImageResource(CommonUtil.getHeadIdBySex(bean.getSex()));
			}else{
				int sexIconId = CommonUtil.getHeadIdBySex(bean.getSex());
				DisplayImageOptions options = new DisplayImageOptions.Builder()
		        .showImageForEmptyUri(sexIconId)
		        .showImageOnFail(sexIconId)
		        .showImageOnLoading(sexIconId)
		        .resetViewBeforeLoading(true)
		        .cacheInMemory(true)
		        .cacheOnDisc(true)
		        .imageScaleType(ImageScaleType.EXACTLY)
		        .bitmapConfig(Bitmap.Config.RGB_565)
		        .build();
				ImageLoadUtils.loadImage(bean.getHeadUrl(), viewHolder.contactHeadImg, options);
			}
	
			// 点击单个好友Item进入好友详情
			viewHolder.ralLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The cursor is moved again on click because binding other rows may have moved
					// it, and the row is reread instead of using the captured bean.
					if(!CommonUtil.isFastDoubleClick()){
						mCursor.moveToPosition(getCursorPosition(position));
						NewFriendBean bean = NewFriendTable.pureCursor(mCursor);
						contactInfo = new ContactFriendPo();
						contactInfo.setUid(bean.getContactUserId());
						contactInfo.setHeadUrl(bean.getHeadUrl());
						contactInfo.setNickname(bean.getName());
						contactInfo.setNubeNumber(bean.getNubeNumber());
						contactInfo.setNumber(bean.getNumber());
						contactInfo.setName("");
						contactInfo.setSex(bean.getSex());
						
						Intent intent = new Intent(mContext,GalnefenContactDetailActivity.class);
						intent.putExtra("nube_number", nubeNumber);
						intent.putExtra("friend_info", contactInfo);
						mContext.startActivity(intent);
					}
				}
			});
			
			if (!StringUtil.isEmpty(newFriendId)) {
				if (!clickMap.containsKey(newFriendId)) {
					clickMap.put(newFriendId, true);
				}
			}
			
			// Statuses 2 and 5 show a button, 3, 6 and 8 show passed text, and 7 depends on a
			// local contact lookup; other values change none of these views, so they keep what the
			// recycled row last showed.
			switch (status) {
			case 2:{
				LogUtil.d("NewFriendAdapter newFriendStatues==2");
				viewHolder.opBtnLayout.setVisibility(View.VISIBLE);
				viewHolder.txtPhone.setText(bean.getRealName());
				viewHolder.describeText.setVisibility(View.GONE);
				viewHolder.acceptBtn.setVisibility(View.VISIBLE);
				viewHolder.acceptBtn.setText(R.string.accept_friend_message);
				viewHolder.acceptBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						LogUtil.d("点击了新朋友界面的接受按钮");
						if(null != callBack){
							callBack.AcceptBtnClick(newFriendId,nubeNumber,showname);
						}
					}
				});
				break;
			}
			case 3:{
				LogUtil.d("NewFriendAdapter newFriendStatues==3");
				viewHolder.opBtnLayout.setVisibility(View.VISIBLE);
				viewHolder.txtPhone.setText(bean.getRealName());
				viewHolder.acceptBtn.setVisibility(View.GONE);
				viewHolder.describeText.setVisibility(View.VISIBLE);
				viewHolder.describeText.setText(AndroidUtil.getString(R.string.newfriend_has_passed_status));
				break;
			}
			case 5:{
				LogUtil.d("NewFriendAdapter newFriendStatues==5");
				viewHolder.opBtnLayout.setVisibility(View.VISIBLE);
				// The trimmed real name is used when it is non-blank, otherwise the number,
				// prefixed with the telephone contact label.
				String nameString = bean.getRealName();
				if(nameString!=null && !TextUtils.isEmpty(nameString.toString().trim())){
					nameString = nameString.toString().trim();
				}else{
					nameString = bean.getNumber();
				}
				viewHolder.txtPhone.setText(AndroidUtil.getString(R.string.newfriend_telephone_contact)+nameString);
				viewHolder.describeText.setVisibility(View.GONE);
				viewHolder.acceptBtn.setVisibility(View.VISIBLE);
				viewHolder.acceptBtn.setText(R.string.add_friend_message);
				
				viewHolder.acceptBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						LogUtil.d("点击了新朋友界面的添加按钮");
						if(null != callBack){
							callBack.AcceptBtnClick(newFriendId,nubeNumber,showname);
						}
					}
				});
				break;
			}
			case 6:{
				LogUtil.d("NewFriendAdapter newFriendStatues==6");
				viewHolder.opBtnLayout.setVisibility(View.VISIBLE);
				String nameString = bean.getRealName();
				if(nameString!=null && !TextUtils.isEmpty(nameString.toString().trim())){
					nameString = nameString.toString().trim();
				}else{
					nameString = bean.getNumber();
				}
				viewHolder.txtPhone.setText(AndroidUtil.getString(R.string.newfriend_telephone_contact)+nameString);
				viewHolder.acceptBtn.setVisibility(View.GONE);
				viewHolder.describeText.setVisibility(View.VISIBLE);
				viewHolder.describeText.setText(AndroidUtil.getString(R.string.newfriend_has_passed_status));
				break;
			}
			case 7:{
				// Runs a database query on each bind; the operation area is hidden when this nube
				// number is already found as a friend.
				NetPhoneDaoImpl dao = new NetPhoneDaoImpl(mContext);
                if (dao.queryVideoFriendByNubePhone(nubeNumber)) {
                    LogUtil.d("NewFriendAdapter newFriendStatues==7，有联系人");
                    viewHolder.opBtnLayout.setVisibility(View.GONE);
                    viewHolder.acceptBtn.setVisibility(View.GONE);
                } else {
                    LogUtil.d("NewFriendAdapter newFriendStatues==7，无联系人");
                    viewHolder.opBtnLayout.setVisibility(View.VISIBLE);
                    viewHolder.acceptBtn.setVisibility(View.VISIBLE);
                }
				viewHolder.describeText.setVisibility(View.GONE);
				viewHolder.txtPhone.setText(R.string.local_invive_friend_message);
				viewHolder.acceptBtn.setText(R.string.add_friend_message);
				viewHolder.acceptBtn.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						LogUtil.d("点击了新朋友界面的接受按钮");
						if(null != callBack){
							callBack.AcceptBtnClick(newFriendId,nubeNumber,showname);
						}
					}
				});
				break;
			}
			case 8:{
				LogUtil.d("NewFriendAdapter newFriendStatues==8");
				viewHolder.opBtnLayout.setVisibility(View.VISIBLE);
				viewHolder.txtPhone.setText(R.string.local_invive_friend_message);
				viewHolder.acceptBtn.setVisibility(View.GONE);
				viewHolder.describeText.setVisibility(View.VISIBLE);
				viewHolder.describeText.setText(AndroidUtil.getString(R.string.newfriend_has_passed_status));
				break;
			}
			default:
				break;
			}
			
			// Passes the request id to the host; mDelPosition is cleared only when a callback is
			// set, and no refresh is triggered here.
			viewHolder.itemDelBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Log.d("NewFriendAdapter","itemDelBtn onclick");
					if (callBack != null) {
						callBack.DelBtnClick(newFriendId);
						mDelPosition = -1;
					}
				}
				
			});
			
		}
		return convertView;
	}

	
	@Override
	public void remove(int which) {
		// The cursor position is computed before super.remove, since removal changes how positions
		// map.
		int cursorPosition = getCursorPosition(which);
		super.remove(which);
		if (callBack != null && mCursor.moveToPosition(cursorPosition)) {
			// Column 0 of the removed row is sent as the request id.
			callBack.DelBtnClick(mCursor.getString(0));
		}
	}
	
	private static class ViewHolder{
		public HorizontalScrollView hSView;
		public RelativeLayout ralLayout;
		LinearLayout action;
		TextView txtContactName;
		TextView txtPhone;
		RoundImageView contactHeadImg;
		LinearLayout opBtnLayout;
		TextView describeText;
		Button acceptBtn;
		Button itemDelBtn;
		View groupTopItem;
	}
	
	/**
	 * Implemented by the host: the accept/add button, the placeholder's invite button, deletes,
	 * and background changes between empty and filled states.
	 */
	public interface ViewCallBack{
		void AcceptBtnClick(String newFriendId,String nubePhone,String showname);
		void downInviteFriendLt();
		void DelBtnClick(String newFriendId);
		void updateBackground(boolean isNoDataOceation);
	}
	
	public void setViewCallBack(ViewCallBack callBack){
		this.callBack = callBack;
	}

}
