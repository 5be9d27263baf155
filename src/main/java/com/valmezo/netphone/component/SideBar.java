/*
 * Letter strip beside a list. A touch maps the finger's height to one of 28 labels and shows that
 * label in a popup at the screen centre. If the list's adapter, unwrapped from any header wrapper,
 * is a SectionIndexer, the list also jumps to that section. Lifting or cancelling hides the popup.
 * Without setListView nothing scrolls, and without setPopView no popup appears.
 */
package com.valmezo.netphone.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * 联系人列表右侧的字母条：按下或滑过一个字母时，列表跳到该分组（列表的适配器是 SectionIndexer），
 * 屏幕中间弹出该字母
 */
public class SideBar extends View {

	/**
	 * The index sent to getPositionForSection is the position in this array, so the adapter's
	 * sections must use the same order: star, A to Z, then #.
	 */
	private static final String[] LETTERS = { "★", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private ListView listView;
	private TextView textView;
	private View popView;
	private PopupWindow popWin;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	/** 弹出框中显示字母的控件 */
	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	/** 弹出框 */
	public void setPopView(View popView) {
		this.popView = popView;
	}

	public void hidePopWin() {
		if (popWin != null && popWin.isShowing()) {
			popWin.dismiss();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Y is scaled to a label index, and Math.max avoids division by zero before layout. For
		// height 560 and y=100: 100×28/560 = 5, which is "E". The clamp keeps drags above or below
		// the strip on the first or last label.
		int index = (int) (event.getY() * LETTERS.length / Math.max(getHeight(), 1));
		index = Math.max(0, Math.min(LETTERS.length - 1, index));
		// Up and cancel return before any jump, so lifting the finger only hides the popup.
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			hidePopWin();
			return true;
		}
		showPopWin(LETTERS[index]);
		SectionIndexer indexer = getIndexer();
		if (indexer != null) {
			int position = indexer.getPositionForSection(index);
			// -1 means the indexer has no position, so the list stays where it is.
			if (position != -1) {
				listView.setSelection(position);
			}
		}
		return true;
	}

	private SectionIndexer getIndexer() {
		ListAdapter adapter = listView == null ? null : listView.getAdapter();
		// A list with header or footer views wraps its adapter in HeaderViewListAdapter, so the
		// real adapter is unwrapped to find the indexer.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter instanceof SectionIndexer ? (SectionIndexer) adapter : null;
	}

	private void showPopWin(String letter) {
		if (textView != null) {
			textView.setText(letter);
		}
		// The letter text is updated first, but showAtLocation needs the view attached to a
		// window, so without a window token no popup is shown.
		if (popView == null || getWindowToken() == null) {
			return;
		}
		// The popup is built once and reused while the finger moves.
		if (popWin == null) {
			popWin = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		if (!popWin.isShowing()) {
			popWin.showAtLocation(getRootView(), Gravity.CENTER, 0, 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each label gets an equal slice of the height, with text size 80% of the smaller of slice
		// height and width. For height 560 the slice is 20, so label i has its baseline at
		// 20×(i+0.8), and A sits at 36.
		float itemHeight = getHeight() / (float) LETTERS.length;
		paint.setColor(Color.DKGRAY);
		paint.setTextSize(Math.min(itemHeight * 0.8f, getWidth() * 0.8f));
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < LETTERS.length; i++) {
			canvas.drawText(LETTERS[i], getWidth() / 2f, itemHeight * (i + 0.8f), paint);
		}
	}
}
