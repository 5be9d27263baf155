/*
 * Shows a list of category names for one publicNoId and opens other screens from it. Tapping the
 * history row starts PublicScanHistroyActivity with that id, and tapping a list row starts
 * PublicClassifyPalyActivity with the row's name, its id and publicNoId. The list and the view can
 * arrive in either order, because setMenuList and onCreateView each attach a fresh MenuAdapter
 * when the other has already run.
 */
package com.valmezo.netphone.ui.activity.publicno;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valmezo.netphone.bean.PublicNoCategory;
import com.valmezo.shouyiwang.base.BaseFragment;
import com.valmezo.shouyiwang.R;

import java.util.List;

public class MainMenuFragment extends BaseFragment {
	private LayoutInflater mInflater = null;
	private ListView menuListView = null;
	private MenuAdapter mAdapter = null;   // 栏目列表 adapter
	private List<PublicNoCategory> categoryList = null; // 栏目列表数据
	/**
	 * Read when a row or the history line is tapped, so the value sent is the one set by then.
	 */
	private int publicNoId;                // 公众号id

	public void setPublicNoId(int publicNoId) {
		this.publicNoId = publicNoId;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The row inflater comes from the container's context, so onCreateView expects a non-null
		// container.
		mInflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.public_no_menu, container, false);
		contentView.findViewById(R.id.view_his_line).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), PublicScanHistroyActivity.class);
				intent.putExtra("public_scanhistroy_publicnoid", publicNoId);
				startActivity(intent);
			}
		});
		menuListView = (ListView) contentView.findViewById(R.id.menu_lv);
		// An adapter is attached here only when a non-empty list was set before the view existed;
		// otherwise setMenuList attaches it later.
		if (categoryList != null && categoryList.size() >0){
			mAdapter = new MenuAdapter();
			menuListView.setAdapter(mAdapter);
		}
		menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(),PublicClassifyPalyActivity.class);
				// position indexes categoryList directly, matching the row order in getView.
				intent.putExtra("public_calalog_name", categoryList.get(position).getName());
				intent.putExtra("public_calalog_id",categoryList.get(position).getId());
				intent.putExtra("public_no_id",publicNoId);
				startActivity(intent);
			}
		});
		return contentView;
	}
	
	public void setMenuList(List<PublicNoCategory> menuList) {
		this.categoryList = menuList;
		// Before onCreateView the list is only stored, and onCreateView attaches the adapter then.
		if (menuListView != null){
			mAdapter = new MenuAdapter();
			menuListView.setAdapter(mAdapter);
		}		
	}
	
	class MenuAdapter extends BaseAdapter {
		private ViewHolder viewHolder;
		@Override
		public int getCount() {
			// A null list counts as empty.
			return categoryList == null ? 0 : categoryList.size();
		}
		@Override
		public Object getItem(int position) {
			return categoryList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// New row views are inflated and tagged with their holder; recycled rows reuse the
			// holder and skip the lookup.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.publicno_menu_item, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.menuNameTv = (TextView) convertView.findViewById(R.id.category_tv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.menuNameTv.setText(categoryList.get(position).getName());
			return convertView;
		}
		 
	} 
	private static class ViewHolder {
		TextView menuNameTv;
	}
}
