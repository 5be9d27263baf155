/*
 * Displays alarm messages from a cursor as list rows, each showing the received time, the first
 * photo's thumbnail and capture time, and the photo count parsed from the row's JSON body. The
 * adapter keeps its own cursor in dataCursor, which getCount and getView read instead of the
 * superclass cursor; changeCursor and clearData swap it and close the old one. A content observer
 * registered in the constructor on the alarm URI passes every change to the UIChangeListener,
 * leaving any reload to that listener. Tapping a row opens the photo viewer with all its photos,
 * and long-pressing offers deletion through the DAO on a background thread.
 */
package com.valmezo.netphone.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmezo.netphone.bean.AlarmBean;
import com.valmezo.netphone.column.AlarmTable;
import com.valmezo.netphone.component.BottomMenuWindow;
import com.valmezo.shouyiwang.view.NetPhoneAlertDialog;
import com.valmezo.netphone.constant.ProviderConstant;
import com.valmezo.netphone.dao.AlarmMsgDao;
import com.valmezo.shouyiwang.chat.ViewPhotosActivity;
import com.valmezo.shouyiwang.data.PhotoBean;
import com.valmezo.shouyiwang.utils.DateUtil;
import com.valmezo.shouyiwang.utils.LogUtil;
import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.utils.ImageLoadUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息列表适配器
 * 
 */
public class AlarmMsgAdapter extends CursorAdapter {

	private static final String TAG = "AlarmMsgAdapter";
	/**
	 * Cursor actually read by getCount and getView; the superclass keeps the constructor's cursor
	 * separately, and null means an empty list.
	 */
	private Cursor dataCursor = null;
	private LayoutInflater layoutInflater = null;
	private UIChangeListener uiChangeListener = null;
	private AlarmContentObserver observer = null;
	/**
	 * Holder of the row being bound by getView; it is reassigned on every call, so it only has
	 * meaning during that call.
	 */
	private ViewHolder viewHolder;
	private AlarmMsgDao dao = null;


	/**
	 * The observer is registered with descendants included, so changes under child URIs of the
	 * alarm URI also fire it. Its Handler is created here, so onChange runs on this constructor's
	 * thread, which must have a Looper.
	 */
	public AlarmMsgAdapter(Context context, Cursor c, AlarmMsgDao dao) {
		super(context, c);
		this.context = context;
		dataCursor = c;
		this.dao = dao;
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		observer = new AlarmContentObserver();
		mContext.getContentResolver().registerContentObserver(ProviderConstant.NETPHONE_ALARM_URI, true, observer);
	}

	/**
	 * Closes the cursor only; the content observer stays registered, whereas onDestoryView does
	 * both.
	 */
	public void onDestroy() {
		if(dataCursor!=null) {
			dataCursor.close();
			dataCursor=null;
		}
	};

	/**
	 * The new cursor is stored before notifying so redraws read it, and the old one is closed only
	 * afterwards so no row is bound from a closed cursor. The superclass version is not called.
	 */
	@Override
    public void changeCursor(Cursor cursor) {
		LogUtil.d("changeCursor");
		final Cursor old = dataCursor;
        dataCursor = cursor;
        notifyDataSetChanged();
        if (old != null) {
        	old.close();
        }
    }
	
	/**
	 * 页面退出时调用
	 * 
	 */
	public void onDestoryView() {
		if(observer != null) {
			context.getContentResolver().unregisterContentObserver(observer);
		}
		if (dataCursor != null) {
			try {
				dataCursor.close();
				dataCursor = null;
			} catch (Exception e) {
				LogUtil.e("dataCursor.close()", e);
			}
		}
	}
	/**
	 * With dataCursor null, getCount returns 0 and the list empties; the old cursor is closed
	 * after the notify, as in changeCursor.
	 */
	public void clearData() {
		final Cursor old = dataCursor;
        dataCursor = null;
        notifyDataSetChanged();
        if (old != null) {
        	old.close();
        }
	}
	/**
	 * 视图由 getView 直接生成，newView 和 bindView 不使用
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return null;
	}
	/**
	 * cursor记录条数
	 */
	@Override
	public int getCount() {
		return (dataCursor != null) ? dataCursor.getCount() : 0;
	}

	/**
	 * 每一行所显示的内容，该方法在显示每一行时调用
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Relies on dataCursor being non-null, which holds while getCount is above 0 because that
		// count comes from the same field.
		dataCursor.moveToPosition(position);
		final AlarmBean bean = AlarmTable.pureCursor(dataCursor);
		final String uuid = bean.getId();
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.alarm_list_item,parent, false);
			viewHolder.msgField = convertView.findViewById(R.id.msg_field);
			viewHolder.firstPhotoTime = (TextView) convertView.findViewById(R.id.first_photo_time);
			viewHolder.imgCount = (TextView) convertView.findViewById(R.id.photo_count);
			viewHolder.photo = (ImageView) convertView.findViewById(R.id.img_view);
			viewHolder.recvTimne = (TextView) convertView.findViewById(R.id.recv_time);
			convertView.setTag(viewHolder);
		} else {
			//复用已存在的View，提高效率
			ViewHolder holder = (ViewHolder) convertView.getTag();
			viewHolder = holder;
		}
		final long recvTime = bean.getReceivedTime();
		final String timeStr = getDispTimestamp(recvTime);
		viewHolder.recvTimne.setText(timeStr);
		// A recycled view may still carry the previous row's pending thumbnail load, text and tap
		// handler, so each is cancelled or cleared before this row is bound; a row whose body is
		// empty or not valid JSON then shows the placeholder and has no tap action.
		ImageLoader.getInstance().cancelDisplayTask(viewHolder.photo);
		viewHolder.photo.setImageResource(R.drawable.empty_photo);
		viewHolder.firstPhotoTime.setText("");
		viewHolder.imgCount.setText("");
		viewHolder.msgField.setOnClickListener(null);
		if (!TextUtils.isEmpty(bean.getBody())) {
			JSONArray bodyArray;
			try {
				bodyArray = new JSONArray(bean.getBody());
				// Throwing sends an empty array into the catch below, so it is handled like
				// unparseable JSON; the long-press handler is still attached afterwards.
				if (bodyArray.length() == 0) {
					throw new JSONException("empty body array");
				}
				String[] thumbnails = new String[bodyArray.length()];
				String[] times = new String[bodyArray.length()];
				String[] originalUrls = new String[bodyArray.length()];
				for (int i = 0; i < bodyArray.length(); i++) {
					Log.d(TAG, "bodyArray.length=" + bodyArray.length());
					JSONObject bodyObj = bodyArray.optJSONObject(i);
					// optString returns an empty string for a missing key, so every slot of the
					// three arrays is filled even when an entry lacks a field.
					String thumbnail = bodyObj.optString("thumbUrl");
					String originalUrl = bodyObj.optString("originalUrl");
					String time = bodyObj.optString("takeTime");
					thumbnails[i] = thumbnail;
					times[i] = time;
					originalUrls[i] = originalUrl;
				}
				// An empty body array is rejected above, so index 0 exists here.
				ImageLoadUtils.loadImage(thumbnails[0], viewHolder.photo, options);
				LogUtil.d("position=" + position + ",第一张图片 缩略图地址：" + thumbnails[0]);
				// Keeps everything from index 11 of takeTime, so a "yyyy-MM-dd HH:mm:ss" value
				// shows as "HH:mm:ss". Shorter strings are shown as they are.
				String time = times[0].length() > 11 ? times[0].substring(11) : times[0];
				viewHolder.firstPhotoTime.setText(mContext.getString(R.string.detect_abnormal, time));
				// The row only ever shows the first photo, so the count always starts at 1; for
				// three entries it reads "1/3".
				viewHolder.imgCount.setText("1/" + bodyArray.length());
				viewHolder.msgField.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						MobclickAgent.onEvent(mContext, "10097");
						ArrayList<PhotoBean> photos = new ArrayList<PhotoBean>();
						for (int i = 0; i < thumbnails.length; i++) {
							PhotoBean bean = new PhotoBean();
							bean.setLittlePicUrl(thumbnails[i]);
							bean.setLocalPath("");
							bean.setRemoteUrl(originalUrls[i]);
							photos.add(bean);
						}
						// The viewer opens at index 0 with remote, non-video photos; local paths
						// are blank since only URLs are known.
						Intent i = new Intent(AlarmMsgAdapter.this.mContext, ViewPhotosActivity.class);
						i.putExtra("activity_flag","AlarmMsgActivity");
						i.putParcelableArrayListExtra("photos_list", photos);
						i.putExtra("photos_select_index", 0);
						i.putExtra("key_remote_file", true);
						i.putExtra("key_video_file", false);
						String timeString = "";
						// Joins all take times with semicolons, so ["a","b","c"] becomes "a;b;c",
						// sent as TAKETIME in the same order as photos_list.
						for (int index = 0; index < times.length; index++) {
							if (index > 0) {
								timeString += ";" + times[index];
							} else {
								timeString += times[index];
							}
						}
						Log.d(TAG,timeString);
						i.putExtra("TAKETIME",timeString);
						AlarmMsgAdapter.this.mContext.startActivity(i);
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
				LogUtil.d("JSONException:" + e);
			}
		}
		viewHolder.msgField.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				MobclickAgent.onEvent(mContext, "10098");
				showDelDialog(uuid);
				// Returning true consumes the long press so it is not also handled as a tap.
				return true;
			}
		});
		return convertView;
	}
	/**
	 * 获取时间显示格式
	 */
	public String getDispTimestamp(long dbTime) {
		
		// Slices fixed positions of the "yyyy-MM-dd HH:mm" string: 5 to 10 is month-day, 11 to 13
		// the hour, 14 onward the minute. For hour 14 and minute 05 the result is the month-day,
		// the afternoon string, then "14:05"; the hour stays in 24-hour form, and hour 12 counts
		// as morning because only values above 12 select afternoon.
		String	timeStr = DateUtil.formatMs2String(dbTime, "yyyy-MM-dd HH:mm");
		String ts = timeStr.substring(5, 10);
		int hour = Integer.parseInt(timeStr.substring(11, 13));
		if (hour > 12) {
			ts += mContext.getString(R.string.afternoon);
		} else {
			ts += mContext.getString(R.string.morning);
		}
		ts += timeStr.substring(11, 13) + ":" + timeStr.substring(14);
		return ts;
	}
	private Context context;
	/**
	 * The delete runs on a new thread so database work stays off the UI thread; nothing here
	 * touches the cursor, so the list only changes through the observer and listener path.
	 */
	public void showDelDialog(String uuid) {
		NetPhoneAlertDialog dialog = new NetPhoneAlertDialog(context);
		dialog.addButtonFirst(new BottomMenuWindow.MenuClickedListener() {
			public void onMenuClicked() {
				new Thread(new Runnable() {
					@Override
					public void run() {
						dao.deleteAlertMsgById(uuid);
						LogUtil.d("deleteAlertMsgById id=" + uuid);
					}
				}).start();
			}
		}, mContext.getResources().getString(R.string.del_msg));
		dialog.show();
	}

	public void setUIChangeListener(UIChangeListener uiChangeListener) {
		this.uiChangeListener = uiChangeListener;
	}

	/**
	 * Calls uiChangeListener on each change when one is set; with none set, changes are ignored.
	 */
	private class AlarmContentObserver extends ContentObserver {
		
		public AlarmContentObserver() {
			super(new Handler());
		}
		
	    @Override
	    public void onChange(boolean selfChange) {
	        super.onChange(selfChange);
	        LogUtil.d("t_alarms 动态消息数据库数据发生变更");
	        if (uiChangeListener != null) {
	        	uiChangeListener.onRefreshProgress();
	        }
	    }
	}
	
	/**
	 * 界面变化监听器，数据库发生变更调用时通知listener
	 *
	 */
	public interface UIChangeListener {
		/**
		 * 数据库发生变更时回调
		 * 
		 */
		public void onRefreshProgress();
	}

	/**
	 * Shared by every row's thumbnail load: the placeholder shows while loading, on failure and
	 * for an empty URL, and images are cached in memory and on disk and decoded as RGB_565.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageForEmptyUri(R.drawable.empty_photo)
	.showImageOnFail(R.drawable.empty_photo)
	.showImageOnLoading(R.drawable.empty_photo)
	.resetViewBeforeLoading(true).cacheInMemory(true)
	.cacheOnDisc(true)
	.imageScaleType(ImageScaleType.EXACTLY)
	.bitmapConfig(Bitmap.Config.RGB_565).build();

	/**
	 * Views of one row, looked up once when the item is inflated and kept as its tag so reused
	 * views skip findViewById.
	 */
	public class ViewHolder {
		TextView firstPhotoTime;
		TextView imgCount;
		ImageView photo;
		TextView recvTimne;
		View msgField;
	}
}
