/*
 * Lists saved search keys, followed by one trailing row that holds the clear-all button, using two
 * view types so the list recycles each kind of row separately. The data comes from setData, and
 * getCount reads hisKeys, so setData has to be called before the list asks for rows. Tapping a
 * row's clear icon deletes that key through the DAO and then calls the UIChangeListener, which
 * must be set by then.
 */
package com.valmezo.netphone.ui.activity.publicno;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmezo.netphone.bean.SearchHisKey;
import com.valmezo.netphone.dao.SearchHistoryDao;
import com.valmezo.shouyiwang.utils.LogUtil;
import com.valmezo.shouyiwang.R;

import java.util.List;

public class SearchVideoHistoryAdapter extends BaseAdapter{

	private Context mContext;
	/**
	 * These two type values and TYPE_COUNT must agree with getViewTypeCount, or the list could
	 * hand getView a recycled view of the wrong kind.
	 */
	private final int TYPE_NORMAL = 0;
	private final int TYPE_LAST_ROW = 1;
	private final int TYPE_COUNT = 2;
	private UIChangeListener uiChangeListener = null;
	private LayoutInflater mInflater;
	private SearchHistoryDao searchHistoryDao;
	private List<SearchHisKey> hisKeys;
	
	public SearchVideoHistoryAdapter(Context context ,SearchHistoryDao searchHistoryDao ){
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.searchHistoryDao = searchHistoryDao;
	}
	
	public void setData(List<SearchHisKey> list){
		hisKeys = list;
	}
	
	@Override
	public int getCount() {
		// Example: 3 keys give 4 rows, 0 to 2 for keys and 3 for clear-all; no keys give 0 rows,
		// so the clear-all row is hidden too.
		return hisKeys.size()>0 ?(hisKeys.size()+1):0;
	}

	@Override
	public Object getItem(int position) {
		// For the extra last position this returns the Integer 0, not a SearchHisKey, so callers
		// must check the type.
		return position<hisKeys.size() ?hisKeys.get(position) :0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Only the final position is the last-row type; with 3 keys, getCount is 4 and position 3
		// returns TYPE_LAST_ROW.
		if (position >= (getCount()-1)) {
			return TYPE_LAST_ROW;
		} else {
			return TYPE_NORMAL;
		}
	}
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder1 vh1 = null;
		ViewHolder2 vh2 = null;
		int type = getItemViewType(position);
		if(convertView == null){
			switch (type) {
			case TYPE_NORMAL:
				vh1 = new ViewHolder1();
				convertView = mInflater.inflate(R.layout.search_history_list_item, parent,false);
				vh1.videoName = (TextView) convertView.findViewById(R.id.public_no_name);
				vh1.clearBtn = (ImageView)convertView.findViewById(R.id.clear_icon);
				convertView.setTag(vh1);
				break;
			case TYPE_LAST_ROW:
				vh2 = new ViewHolder2();
				convertView = mInflater.inflate(R.layout.clear_search_res_view, parent,false);
				vh2.clearAll = (TextView) convertView.findViewById(R.id.clear_history_btn);
				convertView.setTag(vh2);
				break;

			default:
				break;
			}
		}else{
			switch (type) {
			case TYPE_NORMAL:
				vh1 = (ViewHolder1) convertView.getTag();
				break;
			case TYPE_LAST_ROW:
				vh2 = (ViewHolder2) convertView.getTag();
				break;
				
			default:
				break;
			}
		}
		
		switch (type) {
		case TYPE_NORMAL:
			// Only normal rows index hisKeys; the last-row position equals hisKeys.size() and
			// would be out of range.
			LogUtil.d("videoName:"+hisKeys.get(position).getKeyStr());
			vh1.videoName.setText(hisKeys.get(position).getKeyStr());
			// A new listener is set on every bind so a recycled row deletes the key at its current
			// position, not the one it first showed.
			vh1.clearBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					SearchHisKey hisKey = hisKeys.get(position);
					searchHistoryDao.deleteById(hisKey.getId());
					// Only the database record is deleted here; hisKeys stays as it was until
					// setData is called again, which is left to the listener.
					uiChangeListener.onRefreshProgress();
				}
			});
			break;
		case TYPE_LAST_ROW:
			
			break;
		default:
			break;
		}
		return convertView;
	}
	
	public void setUIChangeListener(UIChangeListener uiChangeListener) {
		this.uiChangeListener = uiChangeListener;
	}
	
	class ViewHolder1{
		TextView videoName;
		ImageView clearBtn;
	}
	
	class ViewHolder2{
		TextView clearAll;
	}
	
	public interface UIChangeListener{
		void onRefreshProgress();
	}

}
