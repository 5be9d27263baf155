/*
 * Feeds a list view with call-record and contact rows and narrows them by a typed number through
 * getFilter. The host hands in contacts with setContactFriendList, which also fills the
 * number-to-name map used for display names, and records with setRecordList. performFiltering
 * merges those two lists into a fresh list that publishResults swaps in as mList. getView binds
 * each row, and mPostion/lastPostion record which row's action bar is open, so the next redraw can
 * animate it open or closed. Taps are debounced by isFastClick and passed to the ViewCallBack,
 * which must be set before any click, filter result or open animation reaches it.
 */
package com.valmezo.netphone.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valmezo.netphone.bean.CallRecordBean;
import com.valmezo.netphone.ui.activity.DialpadFragment;
import com.valmezo.netphone.ui.activity.ShowNameUtil;
import com.valmezo.shouyiwang.utils.CommonUtil;
import com.valmezo.shouyiwang.utils.LogUtil;
import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.utils.ImageLoadUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class CallRecordAdapter extends BaseAdapter implements Filterable {
	
	private Context mContext;//上下文
	private LayoutInflater mInflater;//布局加载器
	/**
	 * Rows currently shown, read by getView and getItem; publishResults replaces the whole
	 * reference, so a list held elsewhere stops being the one shown.
	 */
	private CopyOnWriteArrayList<CallRecordBean> mList;//显示的数据
	private CopyOnWriteArrayList<CallRecordBean> ContactFriendPoList;//联系人
	private CopyOnWriteArrayList<CallRecordBean> RecordList;//通话记录
	/**
	 * Nube number to contact name, rebuilt from the contact list; when two contacts share a number
	 * the later one's name wins.
	 */
	private HashMap<String, String> contactFriendMap;//联系人
	/**
	 * -1 means no row has its action bar open.
	 */
	private int mPostion=-1;//打开了更多操作的position
	/**
	 * Kept so the row that was open gets one closing animation on the next redraw, after which
	 * setViewHolderActionRlayout resets it to -1.
	 */
	private int lastPostion=-1;//上次打开更多操作的position
	/**
	 * Compared with recalledType in getView: equal gives the full record layout with time and more
	 * button, anything else the indented filter layout.
	 */
	private int showType=1;//通话记录显示类型
	/**
	 * A pending layout switch applied by the next non-empty filter result: 0 sets showType to
	 * callType, 1 to recalledType, 2 does nothing; publishResults puts it back to 2 after applying
	 * it.
	 */
	private int type=2;//操作筛选的类型
	public interface ViewCallBack{
		/**拨打电话*/
		void dialClick(CallRecordBean cb);
		/**
		 * Called only from the per-row call button, always with true.
		 */
		void dialClick(CallRecordBean cb,boolean isVedio);
		/**添加好友*/
		void addClick(CallRecordBean cb);
		/**发送信息*/
		void sendMessageClick(String number,String name);
		/**删除记录*/
		void delBtnClick(CallRecordBean cb);
		/**跳转到联系人详情*/
		void toContactDetailClick(CallRecordBean cb);
		/**
		 * Called when an action bar finishes its opening animation.
		 */
		void scrollLast();
		/**
		 * Receives the row count after every filter run, including zero.
		 */
		void updateList(int fCount);
		void hideDial();
	}
	
	/**
	 * The lists start empty; the callback stays null until setViewCallBack is called.
	 */
	public CallRecordAdapter(Context cxt){
		LogUtil.d("初始化通话记录适配器");
		mContext=cxt;
		mInflater=LayoutInflater.from(mContext);
		mList=new CopyOnWriteArrayList<CallRecordBean>();
		ContactFriendPoList=new CopyOnWriteArrayList<CallRecordBean>();//联系人
		contactFriendMap=new HashMap<String, String>();//联系人
		RecordList=new CopyOnWriteArrayList<CallRecordBean>();//通话记录
	}
	
	/**
	 * Saves the open row as lastPostion before replacing it, then redraws so both rows rebind.
	 * Example: row 3 open, more tapped on row 5 gives lastPostion 3 and mPostion 5, so row 5 opens
	 * and row 3 closes.
	 */
	private void setmPostion(int pos){
		lastPostion=mPostion;
		mPostion=pos;
		notifyDataSetChanged();
	}
	public int getmPostion(){
		return mPostion;
	}
	/**
	 * Closes any open bar without a closing animation, since lastPostion -1 sends every row to the
	 * hidden branch, and sets the layout mode.
	 */
	public void initPostion(int type){
		showType=type;
		lastPostion=-1;
		mPostion=-1;
		notifyDataSetChanged();
	}
	
	/**
	 * A null list leaves contacts and map unchanged; the adapter is not redrawn here.
	 */
	public void setContactFriendList(CopyOnWriteArrayList<CallRecordBean> cList){
		LogUtil.d("联系人数据到适配器");
		if(cList!=null){
			ContactFriendPoList.clear();
			ContactFriendPoList.addAll(cList);
			contactFriendMap.clear();
			for(CallRecordBean cb:cList){
				contactFriendMap.put(cb.getNubeNumber(), cb.getName());
			}
		}
	}

	/**
	 * Fills the current mList in place and does not notify; null is ignored.
	 */
	public void Initialize(CopyOnWriteArrayList<CallRecordBean> clist){
		if(clist!=null){
			mList.clear();
			mList.addAll(clist);
		}
	}
	/**
	 * Feeds only performFiltering, so new records appear only after a filter runs.
	 */
	public void setRecordList(CopyOnWriteArrayList<CallRecordBean> clist){
		LogUtil.d("将通话记录放入适配器");
		if(clist!=null){
			RecordList.clear();
			RecordList.addAll(clist);
		}
	}
	public void setType(int typeShow) {
		type=typeShow;
	}

	/**
	 * Stored as the row view's tag so recycled views skip the findViewById lookups.
	 */
	public final class ViewHolder{
		public RelativeLayout showRlayout;
		public RelativeLayout showDir;
		public TextView name;
		public TextView number;
		public TextView vedio_tag;
		public TextView time;
		public ImageView dir_0;
		public ImageView dir_1;
		public ImageButton btnMore;
		public LinearLayout actionRlayout;
		public RelativeLayout addFriend;
		public RelativeLayout sendMessage;
		public RelativeLayout delete;
		public RelativeLayout toContactDetail;
		public RelativeLayout callType;
		public ImageView callTypeImg;
		public TextView callTypeTxt;
		public LinearLayout btnMore_lyt;
	}
	/**
	 * One timestamp shared by every button of every row, so a tap anywhere blocks taps anywhere
	 * for the window.
	 */
	private long lastClickTime;
	private ViewCallBack mCallBack;
	/**
	 * The two values showType is switched between by type in publishResults.
	 */
	private int recalledType=1;
	private int callType=0;
	/**
	 * Last filter text, written in performFiltering and read while binding numbers to highlight
	 * the match.
	 */
	private String filterNum;
	
	
	private String CALL_TYPE_AUDIO="101";
	private String CALL_DIR_OUT="0";
	private String CALL_DIR_IN_UNPICK="2";
	private boolean isContactFriend(CallRecordBean cb){
		return contactFriendMap.containsKey(cb.getNubeNumber());
	}
	/**
	 * A contact's own name wins; otherwise the name is built from the record's saved name, number
	 * and nube number. A contact stored with a null name yields null here.
	 */
	private String getShowName(CallRecordBean cb){
		String name;
		if(contactFriendMap.containsKey(cb.getNubeNumber())){
			name=contactFriendMap.get(cb.getNubeNumber());
		}else
			name=ShowNameUtil.getShowName(ShowNameUtil.getNameElement("", cb.getSavedName(), cb.getNumber(), cb.getNubeNumber()));
		return name;
	}
	
	@Override
	public int getCount() {
		return mList==null?0:mList.size();
	}

	@Override
	public CallRecordBean getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids change whenever filtering reorders mList.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Only a fresh view gets its holder built; the holder is attached by setTag at the end of
		// getView.
		if(convertView==null){
			convertView=mInflater.inflate(R.layout.diapad_list_item, parent, false);
			holder=new ViewHolder();
			holder.showRlayout=(RelativeLayout) convertView.findViewById(R.id.callrecord_item_show);
			holder.showDir=(RelativeLayout)convertView.findViewById(R.id.callrecord_item_dir);
			holder.name=(TextView) convertView.findViewById(R.id.callrecord_item_name);
			holder.number=(TextView) convertView.findViewById(R.id.callrecord_item_number);
			holder.vedio_tag=(TextView)convertView.findViewById(R.id.callrecord_item_vedio_tag);
			holder.time=(TextView) convertView.findViewById(R.id.callrecord_item_date);
			holder.dir_0=(ImageView) convertView.findViewById(R.id.callrecord_item_calldir);
			holder.dir_1=(ImageView) convertView.findViewById(R.id.callrecord_item_headdir);
			holder.btnMore=(ImageButton) convertView.findViewById(R.id.callrecord_item_more);
			holder.btnMore_lyt=(LinearLayout) convertView.findViewById(R.id.callrecord_item_date_RL);
			holder.actionRlayout=(LinearLayout) convertView.findViewById(R.id.callrecord_item_action);
			holder.addFriend=(RelativeLayout) convertView.findViewById(R.id.callrecord_item_action_add);
			holder.sendMessage=(RelativeLayout)     convertView.findViewById(R.id.callrecord_item_action_sendmessage);
			holder.delete=(RelativeLayout)      convertView.findViewById(R.id.callrecord_item_action_delete);
			holder.toContactDetail=(RelativeLayout)convertView.findViewById(R.id.callrecord_item_action_tocontactdetail);
			holder.callType=(RelativeLayout)convertView.findViewById(R.id.callrecord_item_action_call);
			holder.callTypeImg=(ImageView)convertView.findViewById(R.id.call_type_img);
			holder.callTypeTxt=(TextView)convertView.findViewById(R.id.call_type_txt);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		final CallRecordBean crb=mList.get(position);
		// The call type must be a number string; null or other text throws NumberFormatException
		// here.
		int type=Integer.parseInt(crb.getCallType());
		// The data type must be non-null; rows of data type "2" get no call button.
		if(crb.getDataType().equals("2")){
			holder.callType.setVisibility(View.GONE);
		}else{
			holder.callType.setVisibility(View.VISIBLE);
		}
		// Only type 101 gets the video image and label; every other number gets the audio ones.
		if(101==type){
			holder.callTypeImg.setImageResource(R.drawable.callrecord_item_action_video_bg);
			holder.callTypeTxt.setText(mContext.getResources().getString(R.string.record_type_video));
		}else{
			holder.callTypeImg.setImageResource(R.drawable.callrecord_item_action_audio_bg);
			holder.callTypeTxt.setText(mContext.getResources().getString(R.string.record_type_audio));
		}
		
		// Collapses any open bar and forces the record layout before dialing with the second
		// argument true.
		holder.callType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isFastClick()){
					LogUtil.d("点击 视频拨号按钮");
					initPostion(recalledType);
					mCallBack.dialClick(crb,true);
					mCallBack.hideDial();
				}
			}
		});
		
		// Content and action bar are bound before listeners, which capture this position and
		// record.
		ShowCallRecordUI(holder, position, mPostion, lastPostion);//界面显示
		//更多
		holder.btnMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isFastClick()){
					if(position==mPostion){
						LogUtil.d("点击更多->关闭");
						setmPostion(-1);
					}
					else{
						LogUtil.d("点击更多->打开");
						setmPostion(position);
					}
					mCallBack.hideDial();
				}
			}
		});
		
		// Same toggle as the more button, so the date area works as a second target.
		holder.btnMore_lyt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isFastClick()){
					if(position==mPostion){
						LogUtil.d("点击更多->关闭");
						setmPostion(-1);
					}
					else{
						LogUtil.d("点击更多->打开");
						setmPostion(position);
					}
					mCallBack.hideDial();
				}
			}
		});
		//添加点击
		holder.addFriend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isFastClick()){
					LogUtil.d("点击添加");
					initPostion(recalledType);
					mCallBack.addClick(crb);
				}
			}
		});
		//删除点击
		holder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isFastClick()){
					LogUtil.d("点击删除");
					initPostion(recalledType);
					mCallBack.delBtnClick(crb);
				}
			}
		});
		//发送消息点击
		holder.sendMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isFastClick()){
					LogUtil.d("点击消息");
					initPostion(recalledType);
					mCallBack.sendMessageClick(crb.getNubeNumber(), getShowName(crb));
				}
			}
		});
		
		holder.toContactDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logged before the debounce check, so fast repeated taps are logged too.
				LogUtil.d("点击名片");
				if(!isFastClick()){
					initPostion(recalledType);
					mCallBack.toContactDetailClick(crb);
				}
			}
		});
		
		// initPostion(showType) keeps the current layout; the dialpad is hidden only in record
		// layout.
		holder.showRlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isFastClick()){
					LogUtil.d("点击拨号区域");
					initPostion(showType);
					mCallBack.dialClick(crb);
					if(showType==recalledType){
						mCallBack.hideDial();
					}
				}
			}
		});
		
		
		// Runs after ShowCallRecordUI, so in filter layout it overrides the direction images, time
		// and more button that binding just set.
		if(showType==recalledType){
			holder.time.setVisibility(View.VISIBLE);
			holder.btnMore.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, 0, 0, 0);
			holder.name.setLayoutParams(lp);
			holder.number.setLayoutParams(lp);
			LogUtil.d("还原设置的边框");
		}else{
			holder.time.setVisibility(View.GONE);
			holder.btnMore.setVisibility(View.GONE);
			holder.dir_0.setVisibility(View.GONE);
			holder.dir_1.setVisibility(View.GONE);
			LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			// Margins are in pixels, so the 32 indent varies with screen density.
			lp.setMargins(32, 0, 0, 0);
			holder.name.setLayoutParams(lp);
			holder.number.setLayoutParams(lp);
			LogUtil.d("设置号码筛选显示时的边框");
		}
		// Tagged on every bind, a harmless repeat for recycled views.
		convertView.setTag(holder);
		return convertView;
	}
	
	/**
	 * With no filter the number is spaced by customSplitStringForList; with one, every match is
	 * wrapped in red through Html.fromHtml and spacing is skipped. Example: "13800" with filter
	 * "80" shows "13" plain, "80" red, "0" plain.
	 */
	private void showCallRecordNumberUi(final TextView textView,CallRecordBean cb){
		textView.setVisibility(View.VISIBLE);
		String number=cb.getDisplayNumber();
		if(!TextUtils.isEmpty(number)){
			if(TextUtils.isEmpty(filterNum)){
				number=DialpadFragment.customSplitStringForList(number, " ");
				textView.setText(number);
			}else{
				textView.setText(Html.fromHtml(number.replace(filterNum, "<font color='#ff4040'>"+filterNum+"</font>")));
			}
		}
	}
	
	/**
	 * Fills name, number, images and time by data type, then sets the action bar; thisposition
	 * must be inside mList.
	 */
	private void ShowCallRecordUI(final ViewHolder holder,int thisposition,int myposition,int lastposition) {
		if(thisposition < 0 || holder == null){
			return;
		}
		CallRecordBean crb=mList.get(thisposition);
		boolean isfriend = false;
		if(crb.getDataType().equals("1")){ //联系人
			isfriend=true;
			holder.name.setTextColor(0xff313233);
			holder.name.setText(crb.getName());
			holder.dir_1.setVisibility(View.VISIBLE);
			holder.dir_0.setVisibility(View.INVISIBLE);
			// One default head, chosen by sex, covers empty, failed and loading images.
			int defaultHeadId = CommonUtil.getHeadIdBySex(crb.getSex());
			DisplayImageOptions options 
			= new DisplayImageOptions.Builder()
			.showImageForEmptyUri(defaultHeadId)
			.showImageOnFail(defaultHeadId)
			.showImageOnLoading(defaultHeadId)
			.resetViewBeforeLoading(true)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
			ImageLoadUtils.loadImage(crb.getHeadUrl(), holder.dir_1, options);
			showCallRecordNumberUi(holder.number, crb);
			holder.vedio_tag.setVisibility(View.INVISIBLE);
			holder.time.setVisibility(View.GONE);
		}else if(crb.getDataType().equals("0")){ //网络通话记录
			// Direction "0" is the only value that shows the direction image; "2" colours the name
			// red. The image is set even when hidden.
			String dir=crb.getCallDir();
			String type=crb.getCallType();
			holder.name.setText(getShowName(crb));
			isfriend=isContactFriend(crb);
			holder.dir_1.setVisibility(View.INVISIBLE);
			if(type.equals("101")){
				if(dir.equals("0")){
					holder.dir_0.setVisibility(View.VISIBLE);
					holder.dir_0.setImageResource(R.drawable.call_log_type_out);
					holder.name.setTextColor(0xff313233);
				}else if(dir.equals("2")){
					holder.dir_0.setVisibility(View.INVISIBLE);
					holder.name.setTextColor(0xffff4040);
					holder.dir_0.setImageResource(R.drawable.call_log_type_unpick);
				}else{
					holder.dir_0.setVisibility(View.INVISIBLE);
					holder.dir_0.setImageResource(R.drawable.call_log_type_in);
					holder.name.setTextColor(0xff313233);
				}
			}else{
				if(dir.equals("0")){
					holder.dir_0.setVisibility(View.VISIBLE);
					holder.dir_0.setImageResource(R.drawable.call_log_type_out_video);
					holder.name.setTextColor(0xff313233);
				}else if(dir.equals("2")){
					holder.dir_0.setVisibility(View.INVISIBLE);
					holder.dir_0.setImageResource(R.drawable.call_log_type_unpick_video);
					holder.name.setTextColor(0xffff4040);
				}else{
					holder.dir_0.setVisibility(View.INVISIBLE);
					holder.dir_0.setImageResource(R.drawable.call_log_type_in_video);
					holder.name.setTextColor(0xff313233);
				}
			}
			showCallRecordNumberUi(holder.number, crb);
			// The video tag shows for every call type except 101.
			if(type.equals("101")){
				holder.vedio_tag.setVisibility(View.INVISIBLE);
			}else{
				holder.vedio_tag.setVisibility(View.VISIBLE);
			}
			holder.time.setVisibility(View.VISIBLE);
			// Call time is parsed with the yyyyMMddHHmmss pattern.
			holder.time.setText(CommonUtil.formatDispDateStrForCallRecord(holder.time.getContext(), crb.getCallTime(), "yyyyMMddHHmmss"));
		}else if(crb.getDataType().equals("2")){ //客服热线
			String dir=crb.getCallDir();
			String type=crb.getCallType();
			// These rows never count as contacts, so add friend stays hidden.
			isfriend=false;
			holder.name.setText(mContext.getString(R.string.custom_service_phones));
			holder.name.setTextColor(0xff5450e6);
			holder.dir_1.setVisibility(View.INVISIBLE);
			if(type.equals("101")){
				if(dir.equals("0")){
					holder.dir_0.setVisibility(View.VISIBLE);
					holder.dir_0.setImageResource(R.drawable.call_log_type_out);
				}else if(dir.equals("2")){
					holder.dir_0.setVisibility(View.INVISIBLE);
					holder.dir_0.setImageResource(R.drawable.call_log_type_unpick);
				}else{
					holder.dir_0.setVisibility(View.INVISIBLE);
					holder.dir_0.setImageResource(R.drawable.call_log_type_in);
				}
			}else{
				if(dir.equals("0")){
					holder.dir_0.setVisibility(View.VISIBLE);
					holder.dir_0.setImageResource(R.drawable.call_log_type_out_video);
				}else if(dir.equals("2")){
					holder.dir_0.setVisibility(View.INVISIBLE);
					holder.dir_0.setImageResource(R.drawable.call_log_type_unpick_video);
				}else{
					holder.dir_0.setVisibility(View.INVISIBLE);
					holder.dir_0.setImageResource(R.drawable.call_log_type_in_video);
				}
			}
			// Fixed name and colour; number and video tag are removed from the layout.
			holder.number.setVisibility(View.GONE);
			holder.vedio_tag.setVisibility(View.GONE);
			holder.time.setVisibility(View.VISIBLE);
			holder.time.setText(CommonUtil.formatDispDateStrForCallRecord(holder.time.getContext(), crb.getCallTime(), "yyyyMMddHHmmss"));
		}
		LogUtil.d("isfriend="+isfriend);
		// isfriend only decides whether add friend appears for data type "0" rows.
		setViewHolderActionRlayout(holder,thisposition,myposition,lastposition,isfriend);
		
	}
	
	
	
	/**控制快速点击*/
	private boolean isFastClick(){
		// Example: an accepted tap at 1000 ms stores 1000; a tap at 1400 (400 ms later) is
		// rejected and leaves 1000 stored; a tap at 1700 (700 ms) is accepted. A zero or negative
		// gap is accepted too.
		boolean result=false;
	    long time = System.currentTimeMillis();
	    long timeD = time - lastClickTime;
	    if ( 0< timeD && timeD < 600) {   
	    	LogUtil.d("快速点击");
	        result=true;
	    }else{
	    	lastClickTime=time;
	    	result=false;
	    }
	    return result; 
	    
	}
	/**
	 * 通话记录item 更多功能的设置
	 * */
	private void  setViewHolderActionRlayout(ViewHolder vh,int thisposition,int myposition,int lastposition,boolean isFriend) {
		// Three cases: this row is the open one and animates open, it was the last open one and
		// animates closed, or its bar is simply hidden.
		CallRecordBean crb=null;
		if(vh == null || thisposition < 0 ){
			return;
		}
		crb = mList.get(thisposition);
		 if(thisposition == myposition){
			
			Animation anim = new RecordActionAnimation(vh.actionRlayout, RecordActionAnimation.Open);
			anim.setDuration(320);
			anim.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// Runs only once the bar has reached full height.
					mCallBack.scrollLast();
				}
			});
			vh.actionRlayout.startAnimation(anim);
			vh.actionRlayout.setVisibility(View.VISIBLE);
			vh.btnMore.setImageResource(R.drawable.dial_action_more_button_bg_close);
			
			// Which actions show depends on data type: "0" shows all but hides add for contacts,
			// "1" hides delete and add, "2" keeps only delete.
			if(crb.getDataType().equals("0")){
				vh.toContactDetail.setVisibility(View.VISIBLE);
				vh.delete.setVisibility(View.VISIBLE);
				vh.sendMessage.setVisibility(View.VISIBLE);
				if(isFriend){
					vh.addFriend.setVisibility(View.GONE);
				}else{
					vh.addFriend.setVisibility(View.VISIBLE);
				}
			}else if(crb.getDataType().equals("1")){
				vh.toContactDetail.setVisibility(View.VISIBLE);
				vh.delete.setVisibility(View.GONE);
				vh.sendMessage.setVisibility(View.VISIBLE);
				vh.addFriend.setVisibility(View.GONE);
			}else if(crb.getDataType().equals("2")){
				vh.toContactDetail.setVisibility(View.GONE);
				vh.delete.setVisibility(View.VISIBLE);
				vh.sendMessage.setVisibility(View.GONE);
				vh.addFriend.setVisibility(View.GONE);
			}
		}
		else if(lastposition==thisposition){
			//1：关闭动画
			Animation anim = new RecordActionAnimation(vh.actionRlayout, 1);
			anim.setDuration(320);
			vh.actionRlayout.startAnimation(anim);
			// Set right away; the close animation sets GONE when it finishes.
			vh.actionRlayout.setVisibility(View.INVISIBLE);
			vh.btnMore.setImageResource(R.drawable.dial_action_more_button_bg_open);
			if(crb.getDataType().equals("0")){
				vh.toContactDetail.setVisibility(View.VISIBLE);
				vh.delete.setVisibility(View.VISIBLE);
				vh.sendMessage.setVisibility(View.VISIBLE);
				if(isFriend){
					vh.addFriend.setVisibility(View.GONE);
				}else{
					vh.addFriend.setVisibility(View.VISIBLE);
				}
			}else if(crb.getDataType().equals("1")){
				vh.toContactDetail.setVisibility(View.VISIBLE);
				vh.delete.setVisibility(View.GONE);
				vh.sendMessage.setVisibility(View.VISIBLE);
				vh.addFriend.setVisibility(View.GONE);
			}else if(crb.getDataType().equals("2")){
				vh.toContactDetail.setVisibility(View.GONE);
				vh.delete.setVisibility(View.VISIBLE);
				vh.sendMessage.setVisibility(View.GONE);
				vh.addFriend.setVisibility(View.GONE);
			}
			// Cleared so later redraws do not replay the closing animation.
			lastPostion=-1;
		}
		else{
			vh.actionRlayout.setVisibility(View.GONE);
			vh.btnMore.setImageResource(R.drawable.dial_action_more_button_bg_open);
		}
	}
	
	
	/**
	 * Slides a bar by moving its bottom margin between minus its height and zero.
	 */
	public class RecordActionAnimation extends Animation{
		public static final int Open = 0;
		
		private View mAnimatedView;
		
		private int mEndHeight;
		
		private LinearLayout.LayoutParams mLayoutParams;
		
		private int mType;
		
		public RecordActionAnimation(View view, int type){
			mAnimatedView = view;
			// Measured height at construction; a view never measured gives 0, so the margin does
			// not move.
			mEndHeight = mAnimatedView.getMeasuredHeight();
			mLayoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
			
			mType = type;
			// The start margin is set here, before the first frame.
			if (mType == Open) {
				mLayoutParams.bottomMargin = -mEndHeight;
			} else {
				mLayoutParams.bottomMargin = 0;
			}
			view.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {  
			super.applyTransformation(interpolatedTime, t);
			// Example with height 120 at time 0.25: opening gives -120 + 30 = -90, closing gives
			// -30. At 1.0 opening lands on 0, closing on -120 and hides the view.
			if (interpolatedTime < 1.0f) {
				if (mType == Open) {
					mLayoutParams.bottomMargin = -mEndHeight + (int) (mEndHeight * interpolatedTime);
				} else {
					mLayoutParams.bottomMargin = -(int) (mEndHeight * interpolatedTime);
				}
				Log.d("ExpandCollapseAnimation",
						"anim height " +  mLayoutParams.bottomMargin);
				mAnimatedView.requestLayout();
			} else {
				if (mType == Open) {
					mLayoutParams.bottomMargin = 0;
					mAnimatedView.requestLayout();
				} else {
					mLayoutParams.bottomMargin = -mEndHeight;
					mAnimatedView.setVisibility(View.GONE);
					mAnimatedView.requestLayout();
				}
			}
		}
	}
	/**
	 * 搜索联系人
	 * */
	@Override
	public Filter getFilter() {
		// A new Filter is built on each call; all share filterNum and the lists.
		Filter filter=new Filter() {
			@SuppressWarnings({ "unchecked", "unused" })
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// The result list becomes mList directly.
				mList=(CopyOnWriteArrayList<CallRecordBean>) results.values;
				// Only a non-empty result applies the pending type and notifies; an empty one
				// invalidates the list.
				if(results.count >0){
					if(type==0){
						showType=callType;
						type=2;
					}else if(type==1){
						showType=recalledType;
						type=2;
					}
					notifyDataSetChanged();
				}else{
					notifyDataSetInvalidated();
				}
				mCallBack.updateList(results.count);
			}
			@SuppressWarnings("unchecked")
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// Runs on the Filter's worker thread, so filterNum changes off the UI thread.
				LogUtil.begin("过滤筛选联系人开始");
				String filterStr=constraint.toString();
				filterNum = filterStr;
				FilterResults results=new FilterResults();
				CopyOnWriteArrayList<CallRecordBean> contactList = new CopyOnWriteArrayList<CallRecordBean>();
				Map<String,String> filterNumberMap = new HashMap<String,String>();
				// Records need a data type and nube number. Empty text keeps all of them with no
				// deduplication; otherwise data type "2" is skipped and only the first record per
				// nube number whose display number contains the text is kept.
				if(RecordList!=null && RecordList.size() != 0){
					for (CallRecordBean crb : RecordList) {
						if(!TextUtils.isEmpty(crb.getDataType()) && !TextUtils.isEmpty(crb.getNubeNumber())){
								if(TextUtils.isEmpty(constraint)){
									contactList.add(crb);
								}else{
									if (!"2".equals(crb.getDataType()) && crb.getDisplayNumber().indexOf(filterStr)>=0) {
										if(TextUtils.isEmpty(filterNumberMap.get(crb.getNubeNumber()))){
											filterNumberMap.put(crb.getNubeNumber(), crb.getNubeNumber());
											contactList.add(crb);
										}
									}
								}
						}
					}
				}
				// Contacts are searched only for non-empty text, and share the dedup map, so a
				// contact whose nube number already matched a record is dropped. Example: record
				// and contact both with nube number 500 and text "50" yield only the record.
				if(ContactFriendPoList!=null && ContactFriendPoList.size() != 0){
					for (CallRecordBean crb : ContactFriendPoList) {
						if(!TextUtils.isEmpty(constraint)){
							if((!TextUtils.isEmpty(crb.getDataType())) && (!TextUtils.isEmpty(crb.getNubeNumber())) && crb.getDisplayNumber().indexOf(filterStr)>=0){
								if(TextUtils.isEmpty(filterNumberMap.get(crb.getNubeNumber()))){
									filterNumberMap.put(crb.getNubeNumber(), crb.getNubeNumber());
									contactList.add(crb);
								}
							}
						}else{
							break;
						}
					}
				}
				results.values=contactList;
				results.count=contactList.size();
				LogUtil.end("过滤筛选联系人结束");
				return results;
			}
		};
		return filter;
	}
	
	/**
	 * Must be called before clicks, filter results or opening animations reach mCallBack.
	 */
	public void setViewCallBack(ViewCallBack callBack){
		mCallBack=callBack;
	}
}
