/*
 * Shows one of two layouts chosen by an integer flag. Flag 0 shows a family-number card labelled
 * from a FamilyNumberBean, and any other value shows a scan screen whose button reports to a
 * FamilyNumberAdapter.BtnClickedListener. The host sets the flag, data and listener before the
 * view is created. The flag and bean are written to the saved state and read back in onCreateView.
 * The listener is not saved and must be set again after recreation.
 */
package com.valmezo.netphone.ui.activity.onekeyvisit;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmezo.netphone.bean.FamilyNumberBean;
import com.valmezo.shouyiwang.base.BaseFragment;
import com.valmezo.shouyiwang.utils.CommonUtil;
import com.valmezo.shouyiwang.utils.LogUtil;
import com.valmezo.shouyiwang.R;

public class FamilyNumberFragment extends BaseFragment {
    private FamilyNumberBean data;
    private int layoutflag;
    private static final String TAG = "FamilyNumberFragment";
    /**
     * This stays null until setBtnClickedListener is called. The scan button checks for null, so
     * taps do nothing while it is unset.
     */
    public FamilyNumberAdapter.BtnClickedListener btnClickListener = null;

    public void setFlag(int flag) {
        layoutflag = flag;
    }

    public void setData(FamilyNumberBean data) {
        this.data = data;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LogUtil.d("onSaveInstanceState");
        // The keys "flag" and "data" must match the ones read back in onCreateView.
        outState.putInt("flag",layoutflag);
        outState.putSerializable("data",data);

    }
    public void setBtnClickedListener(FamilyNumberAdapter.BtnClickedListener listener){
        this.btnClickListener = listener;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflaterl, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // Restored values replace whatever setFlag and setData stored. With no bundle and no
        // setter calls, the flag stays 0 and the bean stays null.
        if(null != savedInstanceState){
            LogUtil.d("onCreateView savedInstanceState != null");
            layoutflag = savedInstanceState.getInt("flag");
            data = (FamilyNumberBean) savedInstanceState.getSerializable("data");
        }
        if(layoutflag == 0){
            view = inflaterl.inflate(R.layout.onekeyvisit_familynumber_layout,container,false);
            ImageView imgBtn = (ImageView)view.findViewById(R.id.onekeyvisit_btn);
            imgBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            // The label shows fixed placeholder text when there is no bean. It shows the raw
            // number when the name is null or empty, since TextUtils.isEmpty covers both.
            // Otherwise it shows the name formatted by CommonUtil.getDisplayName.
            if(null == data){
                ((TextView) view.findViewById(R.id.family_number)).setText("点一点");
            }else {
                if(TextUtils.isEmpty(data.getName())){
                    ((TextView) view.findViewById(R.id.family_number)).setText(data.getNubeNumber());
                }else {
                    ((TextView) view.findViewById(R.id.family_number)).setText(CommonUtil.getDisplayName(data.getName(),true));
                }

            }
        }else {
            // Any non-zero flag, such as 1 or -1, lands in this branch.
            view = inflaterl.inflate(R.layout.onekeyvisit_fragment_layout,container,false);
            TextView textview  = (TextView)view.findViewById(R.id.Onkey_scan_btn);
            textview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(null != btnClickListener){
                        btnClickListener.onScanZCode();
                    }
                }
            });

        }
        return view;
    }
}
