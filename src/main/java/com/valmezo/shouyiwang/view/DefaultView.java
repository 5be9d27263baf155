/*
 * A FrameLayout that inflates view_default into itself and covers a page's content view while
 * loading, after a failure, or when a list has no rows. setStatus drives everything. The loading
 * and error states call showState, which hides otherView. showData either reveals otherView or, if
 * it is an AdapterView whose adapter is empty, shows the empty state. Taps on the retry button and
 * on the whole view reach the listener only while the retry button is visible, so taps while
 * loading are ignored.
 */
package com.valmezo.shouyiwang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valmezo.shouyiwang.R;

/**
 * 页面的默认状态视图（布局 view_default）：加载中、加载失败（点击重试）、无数据。
 * 显示状态时隐藏页面的内容视图；showData 时显示内容视图，内容为空的列表则显示无数据。
 */
public class DefaultView extends FrameLayout {

	public enum Status {
		loading, error, showData
	}

	/** 加载失败或无数据时，点击重试 */
	public interface OnTapListener {
		void onTapAction();
	}

	private ProgressBar loadingPb;
	private ImageView stateIv;
	private TextView stateTxt;
	private Button retryBtn;
	private View otherView;
	private OnTapListener listener;

	public DefaultView(Context context) {
		super(context);
		init(context);
	}

	public DefaultView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_default, this, true);
		loadingPb = (ProgressBar) findViewById(R.id.loading_pb);
		stateIv = (ImageView) findViewById(R.id.no_pic_iv);
		stateTxt = (TextView) findViewById(R.id.loading_txt);
		retryBtn = (Button) findViewById(R.id.retry_btn);
		OnClickListener tap = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null && retryBtn.getVisibility() == View.VISIBLE) {
					listener.onTapAction();
				}
			}
		};
		retryBtn.setOnClickListener(tap);
		// The whole view is clickable, so tapping anywhere in the error or empty state retries,
		// not just the button.
		setOnClickListener(tap);
	}

	/** 显示状态时要隐藏的内容视图 */
	public void setHidenOtherView(View view) {
		otherView = view;
	}

	public void setListener(OnTapListener listener) {
		this.listener = listener;
	}

	public void setStatus(Status status) {
		switch (status) {
		case loading:
			// Loading shows the spinner in place of the image and hides retry.
			showState(true, getContext().getString(R.string.load_tips), false);
			break;
		case error:
			showState(false, getContext().getString(R.string.text_request_fail), true);
			break;
		case showData:
			// A null otherView, or one that is not an AdapterView, never counts as empty, so
			// showData then just hides this view.
			if (isEmptyList(otherView)) {
				// The empty state reuses the error layout, with the image and retry enabled.
				showState(false, "暂无数据", true);
			} else {
				setVisibility(View.GONE);
				if (otherView != null) {
					otherView.setVisibility(View.VISIBLE);
				}
			}
			break;
		}
	}

	/** 页面销毁时释放引用 */
	public void cleanData() {
		// Clears both references; until setHidenOtherView and setListener are called again, status
		// changes affect only this view.
		otherView = null;
		listener = null;
	}

	private void showState(boolean loading, String text, boolean canRetry) {
		if (otherView != null) {
			otherView.setVisibility(View.GONE);
		}
		setVisibility(View.VISIBLE);
		loadingPb.setVisibility(loading ? View.VISIBLE : View.GONE);
		stateIv.setVisibility(loading ? View.GONE : View.VISIBLE);
		stateTxt.setText(text);
		retryBtn.setVisibility(canRetry ? View.VISIBLE : View.GONE);
	}

	private static boolean isEmptyList(View view) {
		if (!(view instanceof AdapterView)) {
			return false;
		}
		Adapter adapter = ((AdapterView<?>) view).getAdapter();
		// Unwraps the adapter that ListView creates when header or footer views exist, so the
		// check looks at the data adapter.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		// A missing adapter counts as empty, so showData shows the empty state.
		return adapter == null || adapter.isEmpty();
	}
}
