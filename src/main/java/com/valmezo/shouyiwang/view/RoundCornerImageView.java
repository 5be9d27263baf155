/*
 * Clips the image to a rounded rectangle that fills the view when setRound has set a positive
 * radius, and draws it unclipped otherwise.
 */
package com.valmezo.shouyiwang.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片：按 setRound 给的圆角半径（像素）裁剪图片。
 */
public class RoundCornerImageView extends ImageView {

	/**
	 * A zero or negative value turns clipping off.
	 */
	private int round = 0;
	private final Path clipPath = new Path();
	private final RectF rect = new RectF();

	public RoundCornerImageView(Context context) {
		super(context);
	}

	public RoundCornerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 圆角半径，单位像素 */
	public void setRound(int round) {
		this.round = round;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (round > 0) {
			// The path is rebuilt from the current size on every draw, so a resize needs no extra
			// call. The save/restore pair keeps the clip from affecting later drawing on the same
			// canvas.
			clipPath.reset();
			rect.set(0, 0, getWidth(), getHeight());
			clipPath.addRoundRect(rect, round, round, Path.Direction.CW);
			canvas.save();
			canvas.clipPath(clipPath);
			super.onDraw(canvas);
			canvas.restore();
		} else {
			super.onDraw(canvas);
		}
	}
}
