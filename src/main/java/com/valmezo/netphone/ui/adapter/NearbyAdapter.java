/*
 * Binds a list of NearByInfo records to list rows, showing each nickname with a sex icon, a near
 * or far distance label, and a head image whose placeholder depends on sex. getView reuses
 * recycled rows through ViewHolder tags and stores the row position as a tag, which the click
 * handlers read back to find the entry. A row tap opens ChatActivity with the entry's nube number
 * and nickname, and a tap on the icon's pressable text opens GalnefenContactDetailActivity.
 * appendPageData adds entries to the end of the same list the constructor received and then
 * refreshes the list view.
 */
package com.valmezo.netphone.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmezo.netphone.bean.NearByInfo;
import com.valmezo.netphone.component.SharePressableImageView;
import com.valmezo.shouyiwang.chat.ChatActivity;
import com.valmezo.netphone.ui.activity.NubeContacts.GalnefenContactDetailActivity;
import com.valmezo.shouyiwang.utils.CommonUtil;
import com.valmezo.shouyiwang.utils.LogUtil;
import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.utils.ImageLoadUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class NearbyAdapter extends BaseAdapter {
	private static final String TAG="NearbyAdapter";
	private Context context;
    /**
     * Replaced by the constructor's argument, so it can be null, which getCount and appendPageData
     * allow for.
     */
    private List<NearByInfo>  nearByInfoList=new ArrayList<NearByInfo>();
    
    /**
     * Width in pixels given to each new row's content area.
     */
    private int mScreentWidth;
    
    private LayoutInflater layoutInflater;

    /**
     * Distances are divided by this value, and a quotient below 1 picks the near label.
     */
    private final float DISTANCE=5000.0f;     //距离5000米起为长
    
    /**
     * Keeps a reference to the caller's list, so appendPageData adds to that same list.
     */
    public NearbyAdapter(Context contxt,List<NearByInfo> nearByInfoList,int mScreentWidth) {
    	this.nearByInfoList = nearByInfoList;
        context=contxt;
        this.mScreentWidth =mScreentWidth;
        layoutInflater = LayoutInflater.from(context);
    }
    
    @Override
    public int getCount() {
    	// A null list reports zero rows instead of failing.
    	return nearByInfoList == null?0:nearByInfoList.size();
    }

    @Override
    public Object getItem(int position) {
    	return nearByInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change when rows move.
        return position;
    }    

    /**
     * Appends in order without removing duplicates, then calls notifyDataSetChanged so the list
     * view redraws.
     */
    public void appendPageData(List<NearByInfo> _nearByInfoList)
    {    	
    	if(nearByInfoList==null) nearByInfoList = new ArrayList<NearByInfo>();
    	nearByInfoList.addAll(_nearByInfoList);
    	notifyDataSetChanged();
    }    
    

    /**
     * Shared field that each getView call overwrites; the click listeners read positions from view
     * tags rather than from this field.
     */
    private ViewHolder viewHolder;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.d(TAG, "getView position="+position);
			
			// Inflates only when the list view has no recycled row; otherwise the holder is taken
			// back from the tag.
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.nearbylist_item, null);
				viewHolder = createViewLine(convertView);
				// The layout params object is changed in place, so the content area of every new
				// row takes the screen width.
				ViewGroup.LayoutParams lp = viewHolder.content.getLayoutParams();
				//	内容区宽度撑满屏幕
				lp.width = mScreentWidth;

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			
			// For example, 3200 / 5000 = 0.64 shows the near text, while 5000 / 5000 = 1.0 shows
			// the long-distance text.
			if(nearByInfoList.get(position).getDistance()/DISTANCE<1.0f){
					viewHolder.msgTxt.setText(context
							.getString(R.string.nearby_distance));
			}
			else{
					viewHolder.msgTxt.setText(context
							.getString(R.string.nearby_longdistance));
			}
			
			// The sex-based head icon serves as the image while loading, when the URL is empty and
			// when loading fails.
			int sexIconId=CommonUtil.getHeadIdBySex(nearByInfoList.get(position).getSex());
			DisplayImageOptions options = new DisplayImageOptions.Builder()              	/** 	加载图片默认显示	 */
              .showImageForEmptyUri(sexIconId)              											/** 	图片路径为空时	 */
              .showImageOnFail(sexIconId)              												/** 	图片加载失败时显示	 */
              .showImageOnLoading(sexIconId)              											/** 	图片加载中显示	 */
              .resetViewBeforeLoading(true)             	 									    /** 	设置重置View为空 */
              .cacheInMemory(true)              														/** 	内存中保存图片	 */
              .cacheOnDisc(true)              															/** 	SDCard中保存	 */
              .imageScaleType(ImageScaleType.EXACTLY)              									/** 	按目标尺寸缩放	 */
              .bitmapConfig(Bitmap.Config.RGB_565)              										/**	设置色彩性质变低以节省内存	 */
              .build();              																	/**	结束添加	 */
			
			
			ImageLoadUtils.loadImage(nearByInfoList.get(position)
					.getHeadUrl(),
					viewHolder.contactIcon.shareImageview, options);
			
			// Sex "2" gets the female icon and "1" the male icon; any other value clears the
			// drawable so a recycled row does not keep the previous icon.
			if(nearByInfoList.get(position).getSex().equals("2")){
							viewHolder.nameTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sex_female, 0);
			}
			else if(nearByInfoList.get(position).getSex().equals("1")){
					viewHolder.nameTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sex_male, 0);
			}
			else{
					viewHolder.nameTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
		

			viewHolder.nameTxt.setText(nearByInfoList.get(position).getNickName());
			// Tags are rewritten on every bind, so a recycled row always points at its current
			// position.
			viewHolder.item_layout.setTag(position);
			viewHolder.contactIcon.pressableTextview.setTag(position);
			// Each bind sets a new listener, which replaces the one left on a recycled row.
			viewHolder.item_layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//防止快速点击
                    if (CommonUtil.isFastDoubleClick()){
                        return;
                    }
					// Reads the position stored at bind time, not the position captured by
					// getView.
					int pos=(Integer) v.getTag();
					
					Intent intent=new Intent(context,ChatActivity.class);
					// The frame type 3 and the conversation keys are the extras that ChatActivity
					// is started with.
					intent.putExtra("key_notice_frame_type", 3);
					intent.putExtra("key_conversation_nubes",nearByInfoList.get(pos).getNubeNumber());
					intent.putExtra("key_conversation_shortname", nearByInfoList.get(pos).getNickName());
					context.startActivity(intent);
				}
			});
			// Made visible on every bind so the icon's text stays tappable for the detail screen.
			viewHolder.contactIcon.pressableTextview.setVisibility(View.VISIBLE);
			viewHolder.contactIcon.pressableTextview.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//防止快速点击
                    if (CommonUtil.isFastDoubleClick()){
                        return;
                    }
					int pos=(Integer) v.getTag();					
					Intent intent=new Intent(context,GalnefenContactDetailActivity.class);
					intent.putExtra("nube_number", nearByInfoList.get(pos).getNubeNumber());
					context.startActivity(intent);					
				}
			});


			return convertView;
		}

		/**
		 * Looks up each child view once per inflated row, so later binds avoid repeated
		 * findViewById calls.
		 */
		public ViewHolder createViewLine(View parent) {
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.item_layout      = (LinearLayout) parent.findViewById(R.id.linearLay);
			viewHolder.hSView			= (HorizontalScrollView) parent.findViewById(R.id.hsv);
			viewHolder.contactIcon  	= (SharePressableImageView) parent.findViewById(R.id.contact_icon_nearby);
			viewHolder.newNoticeFlag 	= (ImageView) parent.findViewById(R.id.new_msg_flag);
			viewHolder.nameTxt		= (TextView) parent.findViewById(R.id.nearbyname_txt);
			viewHolder.msgTxt			= (TextView) parent.findViewById(R.id.msg_txt);
			viewHolder.content           = parent.findViewById(R.id.reLayout);
			return viewHolder;
		}
		
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			LogUtil.d("notifyDataSetChanged");
		}

		/**
		 * 
		 * 说明:Listview每一列包含的View
		 */

		private class ViewHolder {
			LinearLayout item_layout;
			HorizontalScrollView hSView;
			SharePressableImageView contactIcon;
			
			ImageView newNoticeFlag;
			TextView nameTxt;
			TextView msgTxt;
			View content;			
		}
		
	
}
