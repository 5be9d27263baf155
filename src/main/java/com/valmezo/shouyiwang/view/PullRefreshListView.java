/*
 * A ListView with a pull-to-refresh header and a load-more footer. The header is hidden by a top
 * padding of minus its measured height, and pulling shrinks that negative padding. Touch events
 * move the header state from DONE to PULL_TO_REFRESH or RELEASE_TO_REFRESH. Releasing past the
 * threshold moves it to REFRESHING, which holds until onRefreshComplete. onScroll records whether
 * the top is visible, and that gates pull tracking. Load-more can start from onScroll when the
 * last row is visible or from a footer tap. isLoadingMore stops repeat calls until
 * onLoadMoreComplete, and no load-more starts while REFRESHING. Both features are off until
 * setCanRefresh and setCanLoadMore enable them.
 */
package com.valmezo.shouyiwang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valmezo.shouyiwang.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新、上拉加载更多的列表（头部布局 pull_refresh_head，底部布局 pull_refresh_load_more）。
 * 列表在顶部时下拉超过头部高度后松开，调用 onRefresh；滑到底部时调用 onLoadMore。
 * 数据回来后调用 onRefreshComplete / onLoadMoreComplete 收起。头部占列表第 0 行。
 */
public class PullRefreshListView extends ListView implements AbsListView.OnScrollListener {

	public interface PullRefreshListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * DONE: header hidden. PULL_TO_REFRESH: pulled less than the header height.
	 * RELEASE_TO_REFRESH: pulled at least that far. REFRESHING: held fully open.
	 */
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	/** 手指移动距离与头部露出距离之比 */
	private static final int RATIO = 2;

	private View headView;
	private ImageView arrowIv;
	private ProgressBar headPb;
	private TextView tipsTxt;
	private TextView lastUpdatedTxt;
	/**
	 * The header's natural height, measured once in init; it is both the hidden offset and the
	 * release threshold.
	 */
	private int headHeight;

	private View footView;
	private View footContent;
	private ProgressBar footPb;
	private TextView footTxt;

	private PullRefreshListener listener;
	private boolean canRefresh = false;
	private boolean canLoadMore = false;
	private boolean isLoadingMore = false;
	private int state = DONE;
	/**
	 * Copied from onScroll; 0 means the header row is the first visible row, i.e. the list is at
	 * its top.
	 */
	private int firstVisibleItem = 0;
	/**
	 * True while a drag is being tracked as a pull; startY is where tracking began.
	 */
	private boolean recording = false;
	private float startY;

	public PullRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		headView = inflater.inflate(R.layout.pull_refresh_head, this, false);
		arrowIv = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		headPb = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTxt = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTxt = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		// Measuring with unspecified specs gives the natural height before any layout pass, so the
		// header can be hidden from the first draw.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headHeight = headView.getMeasuredHeight();
		// For a header 80px tall, the padding is -80, which pushes it fully out of view.
		setHeadPadding(-headHeight);
		// Added as a non-selectable header, it becomes row 0, so positions in item callbacks are
		// one higher than adapter data positions.
		addHeaderView(headView, null, false);

		footView = inflater.inflate(R.layout.pull_refresh_load_more, this, false);
		footPb = (ProgressBar) footView.findViewById(R.id.loading_progressbar);
		footTxt = (TextView) footView.findViewById(R.id.loading_txt_content);
		footContent = footView.findViewById(R.id.xlistview_footer_content);
		// The footer row always exists; only its content is hidden until setCanLoadMore(true).
		footContent.setVisibility(View.GONE);
		footView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A footer tap goes through the same guards as scrolling, so it does nothing while
				// a load or refresh is running.
				loadMore();
			}
		});
		addFooterView(footView, null, false);
		setOnScrollListener(this);
	}

	public void setPullRefreshListener(PullRefreshListener listener) {
		this.listener = listener;
	}

	public void setCanRefresh(boolean canRefresh) {
		this.canRefresh = canRefresh;
	}

	public void setCanLoadMore(boolean canLoadMore) {
		this.canLoadMore = canLoadMore;
		footContent.setVisibility(canLoadMore ? View.VISIBLE : View.GONE);
	}

	/** 刷新结束，收起头部；date 不为空时显示为上次更新时间 */
	public void onRefreshComplete(Date date) {
		// Setting DONE lets updateHead push the header back out of view; the time text changes
		// only when a date is given.
		state = DONE;
		updateHead();
		if (date != null) {
			lastUpdatedTxt.setText(getContext().getString(R.string.pull_to_refresh_for_time_prefix)
					+ new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date));
			lastUpdatedTxt.setVisibility(View.VISIBLE);
		}
	}

	/** 加载更多结束 */
	public void onLoadMoreComplete() {
		isLoadingMore = false;
		footPb.setVisibility(View.GONE);
		footTxt.setText(R.string.more);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While disabled or REFRESHING, touches go straight to normal list handling.
		if (canRefresh && state != REFRESHING) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (firstVisibleItem == 0) {
					recording = true;
					startY = ev.getY();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// A drag that began mid-list starts tracking once the list reaches the top,
				// measuring from that point so the header does not jump.
				if (!recording && firstVisibleItem == 0) {
					recording = true;
					startY = ev.getY();
				}
				if (recording) {
					// Example with headHeight 80: a 200px drag gives offset 100, so
					// RELEASE_TO_REFRESH with padding 20; a 120px drag gives 60, so
					// PULL_TO_REFRESH with padding -20.
					int offset = (int) ((ev.getY() - startY) / RATIO);
					if (offset > 0) {
						state = offset >= headHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
						updateHead();
						setHeadPadding(offset - headHeight);
					} else if (state != DONE) {
						state = DONE;
						updateHead();
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				recording = false;
				// Releasing past the threshold starts the refresh and calls onRefresh once;
				// releasing short of it collapses the header. A cancelled gesture is treated the
				// same way.
				if (state == RELEASE_TO_REFRESH) {
					state = REFRESHING;
					updateHead();
					if (listener != null) {
						listener.onRefresh();
					}
				} else if (state == PULL_TO_REFRESH) {
					state = DONE;
					updateHead();
				}
				break;
			}
		}
		// ListView always receives the event as well, so normal scrolling keeps working.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		// The total includes the header and footer: with 20 items, totalItemCount is 22, and rows
		// 12 to 21 visible (12 + 10 >= 22) trigger loadMore. A list shorter than the screen
		// triggers it on the first scroll callback.
		if (canLoadMore && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			loadMore();
		}
	}

	private void loadMore() {
		// Only one load at a time, and never during a refresh; onLoadMoreComplete clears
		// isLoadingMore.
		if (!canLoadMore || isLoadingMore || state == REFRESHING) {
			return;
		}
		isLoadingMore = true;
		footPb.setVisibility(View.VISIBLE);
		footTxt.setText(R.string.load_tips);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	private void updateHead() {
		switch (state) {
		case PULL_TO_REFRESH:
			arrowIv.setVisibility(View.VISIBLE);
			headPb.setVisibility(View.GONE);
			tipsTxt.setText(R.string.pull_to_refresh_for_drop_down);
			break;
		case RELEASE_TO_REFRESH:
			arrowIv.setVisibility(View.VISIBLE);
			headPb.setVisibility(View.GONE);
			tipsTxt.setText(R.string.pull_to_refresh_for_release);
			break;
		case REFRESHING:
			// REFRESHING holds the header at its natural height, whatever the pull distance was.
			setHeadPadding(0);
			arrowIv.setVisibility(View.GONE);
			headPb.setVisibility(View.VISIBLE);
			tipsTxt.setText(R.string.pull_to_refresh_for_now);
			break;
		default:
			// DONE, and any other value, hides the header again.
			setHeadPadding(-headHeight);
			arrowIv.setVisibility(View.VISIBLE);
			headPb.setVisibility(View.GONE);
			tipsTxt.setText(R.string.pull_to_refresh_for_drop_down);
			break;
		}
	}

	private void setHeadPadding(int top) {
		// Only the top padding changes; the other sides keep the layout's values.
		headView.setPadding(headView.getPaddingLeft(), top, headView.getPaddingRight(), headView.getPaddingBottom());
	}

	/** 头部显示的上次更新时间 */
	public void setLastUpdated(String text) {
		lastUpdatedTxt.setText(text);
		lastUpdatedTxt.setVisibility(View.VISIBLE);
	}
}
