/*
 * Lists GalnefenVideoBean names in a list view, keeps one selected row highlighted, and reports
 * each selection to the listener given at construction. The selection lives in seletedPosition,
 * where -1 means none. It changes only through onClickBack, reached either by a row tap or by
 * setSeletedPosition. When isFold is set, only the first three beans are shown.
 */
package com.valmezo.netphone.ui.activity.publicno;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valmezo.shouyiwang.utils.CommonUtil;
import com.valmezo.shouyiwang.R;

import java.util.ArrayList;

/**
 * 视频会议适配器
 */
public class GalnefenVideoBeanAdapter extends BaseAdapter {
    //选中的位置
    private int seletedPosition = -1;
    //是否收起
    private boolean isFold = true;
    private ArrayList<GalnefenVideoBean> mBeanList = new ArrayList<>();
    private OnVideoBeanClickListener mListener;

    /**
     * The listener is called without a null check, so it must be non-null before any selection
     * happens.
     */
    public GalnefenVideoBeanAdapter(OnVideoBeanClickListener listener) {
        this.mListener = listener;
    }

    /**
     * 设置选中位置 默认点击事件
     *
     * @param position
     */
    public boolean setSeletedPosition(int position) {
        boolean isdo = false;
        // The range is checked against the full list, not the folded count. A selection is applied
        // only when none exists yet: on a five-bean list, setSeletedPosition(2) fires the listener
        // and returns true, and a later call returns false.
        if (position > -1 && position < mBeanList.size()) {
            if(seletedPosition == -1){
                onClickBack(position);
                isdo = true;
            }
        }
        return isdo;
    }

    private void onClickBack(int position) {
        // The index is stored before notifyDataSetChanged, so the redraw in getView marks the new
        // row as selected.
        seletedPosition = position;
        mListener.onClick(mBeanList.get(position));
        notifyDataSetChanged();
    }

    public void setFold(boolean isFold) {
        this.isFold = isFold;
        if (mBeanList != null && mBeanList.size() > 3) {
            notifyDataSetChanged();
        }
        notifyDataSetChanged();
    }

    public void setData(ArrayList<GalnefenVideoBean> mBeanList){
        // Only the reference is replaced. The old selection index is kept, so it may now point at
        // a different bean.
        this.mBeanList = mBeanList;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        int size = 0;
        if (mBeanList != null && mBeanList.size() > 0) {
            size = mBeanList.size();
            // For example, five beans show 3 rows when folded and 5 when unfolded, while two beans
            // show 2 rows either way.
            if (isFold && size >= 3) {
                size = 3;
            }
        }
        return size;
    }

    @Override
    public Object getItem(int position) {
        // This returns the position boxed as an Integer, not the bean.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.galnefen_video_bean, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.galnefen_video_bean_name_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.nameText.setText(mBeanList.get(position).getVideoName());
        // The selected state and click listener are rebound on every call, because a recycled row
        // keeps the previous row's state. The new listener captures this row's position.
        viewHolder.nameText.setSelected(seletedPosition == position);
        viewHolder.nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rapid repeat taps that CommonUtil.isFastDoubleClick reports are dropped before
                // any selection change.
                if (CommonUtil.isFastDoubleClick()) {
                    return;
                }
                onClickBack(position);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        /**
         * 视频会议名字
         */
        public TextView nameText;
    }

    public interface OnVideoBeanClickListener {
        void onClick(GalnefenVideoBean videoBean);
    }
}
