/*
 * Bottom dialog whose grid items and click handler come from static fields set before launch.
 * onCreate binds the data to a GridAdapter. On a tap it passes the original parent, view, position
 * and id to the stored listener, then finishes. The cancel view only finishes. Both fields are
 * static, so they keep their last values for every later launch until replaced.
 */
package com.valmezo.netphone.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmezo.shouyiwang.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 底部弹出的选择框：一格一项（图标itemImage、名称itemName），点一项交给调用者设置的监听并关闭；取消关闭。
 * 数据和监听在启动前由 setData、setClickListener 设置。
 */
public class TuijianPopActivity extends Activity {

	/**
	 * This list is shared by all instances. It stays empty until setData is called, so an earlier
	 * launch shows an empty grid.
	 */
	private static ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	private static AdapterView.OnItemClickListener clickListener;

	public static void setData(ArrayList<HashMap<String, Object>> item) {
		// The list is kept by reference, so the caller's own list is what the grid shows.
		data = item;
	}

	public static void setClickListener(AdapterView.OnItemClickListener listener) {
		clickListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, because Android rejects window feature requests
		// once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tuijian_pop_layout);
		findViewById(R.id.pop_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		GridView gridview = (GridView) findViewById(R.id.gridview);
		gridview.setAdapter(new GridAdapter(this, data));
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With no listener set, a tap only closes the dialog.
				if (clickListener != null) {
					clickListener.onItemClick(parent, view, position, id);
				}
				finish();
			}
		});
	}

	/**
	 * 一格：图标（itemImage，Drawable）和名称（itemName）
	 */
	public static class GridAdapter extends BaseAdapter {
		private final Context context;
		private final ArrayList<HashMap<String, Object>> items;

		public GridAdapter(Context context, ArrayList<HashMap<String, Object>> items) {
			this.context = context;
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row when one is given. Otherwise it inflates share_grid_item
			// without attaching it to the parent, which the grid does itself.
			View view = convertView != null ? convertView
					: LayoutInflater.from(context).inflate(R.layout.share_grid_item, parent, false);
			// itemImage is cast to Drawable. itemName goes through String.valueOf, so a missing
			// name shows "null".
			HashMap<String, Object> item = items.get(position);
			((ImageView) view.findViewById(R.id.item_image)).setImageDrawable((Drawable) item.get("itemImage"));
			((TextView) view.findViewById(R.id.item_name)).setText(String.valueOf(item.get("itemName")));
			return view;
		}
	}
}
