/*
 * Hides cursor rows from a list without touching the cursor. Removed rows are kept as a sorted set
 * of cursor positions, and getCursorPosition maps a visible list position past them. remove and
 * reset each change that set and then notify observers so the list redraws.
 */
package com.valmezo.common.dragsortlistview;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 可移除行的游标适配器：移除的行先从列表中隐去（记下其游标位置），游标换新后复原
 */
public abstract class AnimationCursorAdapter extends CursorAdapter {

	/** 已移除的游标位置，升序 */
	protected List<Integer> mRemovedCursorPositions = new ArrayList<Integer>();

	public AnimationCursorAdapter(Context context, Cursor c, int flags) {
		super(context, c, flags);
	}

	public AnimationCursorAdapter(Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
	}

	/** 列表位置对应的游标位置（跳过已移除的行） */
	public int getCursorPosition(int position) {
		int cursorPosition = position;
		// Walks the ascending list once, stepping past each removed row at or before the running
		// position; e.g. with removed [1,3], position 2 becomes 3 and then 4.
		for (int removed : mRemovedCursorPositions) {
			if (removed <= cursorPosition) {
				cursorPosition++;
			}
		}
		return cursorPosition;
	}

	/** 移除列表中的一行 */
	public void remove(int which) {
		int cursorPosition = getCursorPosition(which);
		mRemovedCursorPositions.add(cursorPosition);
		// Sorting keeps the ascending order that getCursorPosition relies on.
		Collections.sort(mRemovedCursorPositions);
		notifyDataSetChanged();
	}

	/** 复原全部行 */
	public void reset() {
		mRemovedCursorPositions.clear();
		notifyDataSetChanged();
	}
}
