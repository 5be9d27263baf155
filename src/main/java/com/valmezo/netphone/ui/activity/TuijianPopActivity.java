package com.valmezo.netphone.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 推荐方式的弹出网格（微信、QQ、短信）
 */
public class TuijianPopActivity extends Activity {

	/** 网格的一项："itemImage"（Drawable）在上，"itemName" 在下 */
	public static class GridAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<HashMap<String, Object>> items;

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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView item = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
			item.setGravity(Gravity.CENTER);
			item.setText(String.valueOf(items.get(position).get("itemName")));
			item.setCompoundDrawablesWithIntrinsicBounds(null, (Drawable) items.get(position).get("itemImage"), null, null);
			return item;
		}
	}
}
