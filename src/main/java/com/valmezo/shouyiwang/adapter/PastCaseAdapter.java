/*
 * Adapter for a list of past case records; each row shows the diagnosis time and the vet's name
 * and job title. The list reference is held as given, so changes to it show up after
 * notifyDataSetChanged.
 */
package com.valmezo.shouyiwang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.model.PastCaseInfo;

import java.util.List;

/**
 * 过往病例列表：每行显示诊断时间和诊断兽医（姓名、职称）
 */
public class PastCaseAdapter extends BaseAdapter {

	private Context context;
	private List<PastCaseInfo> mlist;

	public PastCaseAdapter(Context context, List<PastCaseInfo> list) {
		this.context = context;
		this.mlist = list;
	}

	/** 只换列表，调用者再 notifyDataSetChanged */
	public void setMlist(List<PastCaseInfo> list) {
		this.mlist = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be built before data arrives; getItem
		// and getView are only asked for positions below this count.
		return mlist == null ? 0 : mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Rows are reused when possible, but the two text views are looked up again on each call.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_pastcase, parent, false);
		}
		PastCaseInfo info = mlist.get(position);
		((TextView) view.findViewById(R.id.tv_case_time)).setText(info.getDiagnosisTime());
		((TextView) view.findViewById(R.id.tv_position)).setText(info.getExpertName() + "  " + info.getJobTitle());
		return view;
	}
}
