/*
 * Shows a settings screen built on MiJiView with one item hidden, and reveals every item after the
 * title is tapped fifteen times within 30 seconds of the first tap. When the view reports an ENPS
 * save, the activity reads "val1" from the JSON, passes a non-empty value to
 * NetPhoneApplication.npsChanged and confirms it with a toast.
 */
package com.valmezo.netphone.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.galnefen.p2p.standard.view.mobile.MiJiView;
import com.valmezo.shouyiwang.base.BaseActivity;
import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.shouyiwang.view.TitleBar;
import com.valmezo.shouyiwang.utils.AndroidUtil;
import com.valmezo.shouyiwang.utils.LogUtil;
import com.valmezo.shouyiwang.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MijiActivity extends BaseActivity implements MiJiView.SaveCallback {

	private MiJiView mMiJiView = null;
	private long lastClickTime = 0;
	private int clickTimes = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtil.d("onCreate");
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.miji_layout);
		initTitlebar();

		mMiJiView = (MiJiView) findViewById(com.galnefen.p2p.R.id.mijiview);
		// Index 3 is false, so the fourth item stays hidden until the title-tap counter replaces
		// this array with all true values.
		mMiJiView.setShowItems(new boolean[] {true, true, true, false, true, true, true});
		mMiJiView.setCallback(this);

	}

	private void initTitlebar() {
		TitleBar mTitlebar = getTitleBar();
		mTitlebar.enableBack();
		mTitlebar.setTitle("更多");
		mTitlebar.setTitleOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// lastClickTime is set only on the first tap, so the 30-second window is measured
				// from that tap. A tap outside the window, or with a non-positive gap, resets both
				// fields without counting itself, and the next tap starts over.
				long curTime = System.currentTimeMillis();
				if (lastClickTime == 0) {
					clickTimes ++;
					lastClickTime = curTime;
				} else {
					long timeD = curTime - lastClickTime;
					Log.d("", "timeD " + timeD);
					if (0 < timeD && timeD < 30 * 1000) {  //判断点击是否在首次点击后30秒内，若在则累加计数，不在则重置计数
						clickTimes ++;
						// The check uses ==, so the items are set only when the count reaches 15;
						// later taps keep counting without repeating it.
						if (clickTimes == 15) {     //判断点击15次后显示全部选项
							mMiJiView.setShowItems(new boolean[] {true, true, true, true, true, true, true});
						}
					} else {
						clickTimes = 0;
						lastClickTime = 0;
					}
				}
				Log.d("", "click times " + clickTimes);
			}
		});
	}

	@Override
	protected void onDestroy() {
		LogUtil.d("onDestroy");
		super.onDestroy();
		if (mMiJiView != null) {
			mMiJiView.uninit();
			mMiJiView = null;
		}
	}

	@Override
	public void save(MiJiView.SaveType type, String valueJson) {
		LogUtil.d("SaveType:" + type + " valueJson:" + valueJson);
		if (type == MiJiView.SaveType.ENPS) {
			String nps = "";
			try {
				// optString gives an empty string when "val1" is absent, and nps stays empty on
				// malformed JSON, so both cases skip the update and the toast.
				nps = new JSONObject(valueJson).optString("val1");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (!TextUtils.isEmpty(nps)) {
				NetPhoneApplication.npsChanged(nps);
				showToast(String.format(AndroidUtil.getString(R.string.nps_input_success), nps));
			}
		}
	}

	private void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
		LogUtil.d(text);
	}
}
