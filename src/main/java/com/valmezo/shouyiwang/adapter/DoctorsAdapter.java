/*
 * Binds a list of DoctorsData to list rows showing avatar, name, job title, work time, specialty
 * and an online or offline badge. Rows are reused through a ViewHolder stored in each view's tag.
 * Tapping a row records an analytics event, serializes the doctor to JSON and opens
 * DoctoryDetailActivity with it. setDoctors only swaps the list reference, so the caller must call
 * notifyDataSetChanged for the change to show. The stored ListView is only kept for its accessors.
 */
package com.valmezo.shouyiwang.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valmezo.shouyiwang.activity.DoctoryDetailActivity;
import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.data.DoctorsData;
import com.valmezo.shouyiwang.constant.UmengEventConstant;
import com.valmezo.shouyiwang.utils.ImageLoadUtils;
import com.valmezo.shouyiwang.view.RoundedImageViewSYW;
import com.valmezo.shouyiwang.utils.SYWUtils;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

//医生列表
public class DoctorsAdapter extends BaseAdapter {

    ListView listView;

    public ListView getListView() {
        return listView;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    private Context con;
    /**
     * Must be non-null before the list view asks for a count, because getCount calls size()
     * without a check.
     */
    List<DoctorsData> doctors;


    public DoctorsAdapter(Context context, List<DoctorsData> ls) {
        this.con = context;
        this.doctors = ls;
    }

    public List<DoctorsData> getDoctors() {
        return doctors;
    }

    /**
     * Swaps the reference without refreshing the list view.
     */
    public void setDoctors(List<DoctorsData> doctors) {
        this.doctors = doctors;
    }

    @Override
    public int getCount() {
        return doctors.size();
    }

    @Override
    public Object getItem(int arg0) {
        return doctors.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // The id is just the position.
        return arg0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder vh = null;
        // Inflates and caches the views only for new rows; recycled rows reuse the holder from the
        // tag.
        if (view == null) {

            view = View.inflate(con, R.layout.item_doctorslist, null);
            vh = new ViewHolder();
            vh.llAll = (LinearLayout) view.findViewById(R.id.ll_all);
            vh.ivIcon = (RoundedImageViewSYW) view.findViewById(R.id.personal_avatar_iv);
            vh.tvName = (TextView) view.findViewById(R.id.tv_name);
            vh.tvJobTitle = (TextView) view.findViewById(R.id.tv_jobtitle);
            vh.tvWrokTime = (TextView) view.findViewById(R.id.tv_worktime);
            vh.tvState = (TextView) view.findViewById(R.id.iv_state);
            vh.tvForte = (TextView) view.findViewById(R.id.tv_forte);

            view.setTag(vh);

        } else {
            vh = (ViewHolder) view.getTag();
        }

        // Declared final so the click listener created below captures this row's doctor.
        final DoctorsData item = doctors.get(position);
        // A null entry skips all binding, so a recycled row keeps whatever the previous binding
        // left in it.
        if (item != null) {
            ImageLoadUtils.loadImage(item.getIconURL(), vh.ivIcon);
            // Empty fields are set to "" so a recycled row does not show the previous doctor's
            // text.
            if (!TextUtils.isEmpty(item.getNickName())) {
                vh.tvName.setText(item.getNickName());
            } else {
                vh.tvName.setText("");
            }
            if (!TextUtils.isEmpty(item.getJobTitle())) {
                vh.tvJobTitle.setText(item.getJobTitle());
            } else {
                vh.tvJobTitle.setText("");
            }
            // The work-time label is always shown and the value is appended after it when present,
            // for example label plus "9:00-17:00".
            if (!TextUtils.isEmpty(item.getWorktime())) {
                String worktime = con.getResources().getString(R.string.text_wroktime) + item.getWorktime();
                vh.tvWrokTime.setText(worktime);
            } else {
                String worktime = con.getResources().getString(R.string.text_wroktime);
                vh.tvWrokTime.setText(worktime);
            }
            // Only state 1 counts as online; any other value shows the offline text, color and
            // background.
            if (item.getState() == 1) {
                vh.tvState.setBackgroundResource(R.drawable.game_down_press);
                vh.tvState.setText(R.string.text_doctors_state_online);
                vh.tvState.setTextColor(con.getResources().getColor(R.color.main));
            } else {
                vh.tvState.setBackgroundResource(R.drawable.game_down_default);
                vh.tvState.setText(R.string.text_doctors_state_offline);
                vh.tvState.setTextColor(con.getResources().getColor(R.color.bg_doctor_offline));
            }
            if (!TextUtils.isEmpty(item.getForte())) {
                String forte = con.getResources().getString(R.string.text_forte) + item.getForte();
                vh.tvForte.setText(forte);
            } else {
                vh.tvForte.setText(con.getResources().getString(R.string.text_forte));
            }

            // Each bind sets a new listener, which replaces the one left on a recycled row.
            vh.llAll.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    //防止快速点击
                    if (SYWUtils.isFastDoubleClick()){
                        return;
                    }

                    // The analytics event is sent before the activity starts, so every tap that
                    // passes the double-click check is counted.
                    MobclickAgent.onEvent(con,UmengEventConstant.EVENT_DOCTORS_DETAIL);
                    Intent intent = new Intent(con,DoctoryDetailActivity.class);
                    // The whole item is passed as a JSON string under DOCTORYDETAIL_CONTENT
                    // instead of as separate extras.
                    Gson gson = new Gson();
                    String content = gson.toJson(item);
                    intent.putExtra("DOCTORYDETAIL_CONTENT", content);
                    con.startActivity(intent);
                }
            });

        }
        return view;
    }


    public class ViewHolder {
        public LinearLayout llAll;
        public RoundedImageViewSYW ivIcon;
        public TextView tvName;
        public TextView tvJobTitle;
        public TextView tvWrokTime;
        public TextView tvState;
        public TextView tvForte;

    }
}
