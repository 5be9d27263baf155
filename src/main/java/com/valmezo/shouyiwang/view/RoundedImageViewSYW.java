/*
 * Takes a corner radius, border width, border colour and oval flag from XML attributes. On each
 * draw it clips the image to an oval or rounded rectangle that fills the view, then strokes an
 * optional border. The border is drawn after the clip is restored, so the clip path does not cut
 * it off.
 */
package com.valmezo.shouyiwang.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.valmezo.shouyiwang.R;

/**
 * 圆角或椭圆图片，可带边框（属性 corner_radiussyw、border_widthsyw、border_colorsyw、is_ovalsyw）。
 */
public class RoundedImageViewSYW extends ImageView {

	/**
	 * Only the attribute constructor sets these fields. The one-argument constructor keeps the
	 * defaults: square corners, no border and no oval.
	 */
	private int cornerRadius = 0;
	private int borderWidth = 0;
	private int borderColor = Color.BLACK;
	private boolean isOval = false;
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path clipPath = new Path();
	private final RectF rect = new RectF();

	public RoundedImageViewSYW(Context context) {
		super(context);
	}

	public RoundedImageViewSYW(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageViewsyw);
		cornerRadius = a.getDimensionPixelSize(R.styleable.RoundedImageViewsyw_corner_radiussyw, 0);
		borderWidth = a.getDimensionPixelSize(R.styleable.RoundedImageViewsyw_border_widthsyw, 0);
		borderColor = a.getColor(R.styleable.RoundedImageViewsyw_border_colorsyw, Color.BLACK);
		isOval = a.getBoolean(R.styleable.RoundedImageViewsyw_is_ovalsyw, false);
		// The TypedArray goes back to the framework here and must not be read afterwards.
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The same rect is reset at the start of every draw, which undoes the inset applied to it
		// further down.
		rect.set(0, 0, getWidth(), getHeight());
		clipPath.reset();
		if (isOval) {
			clipPath.addOval(rect, Path.Direction.CW);
		} else {
			clipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
		}
		canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restore();
		// A stroke is centred on its path, so the rect is inset by half the width to keep the
		// whole line inside the view. With width 4 on a 100-pixel view, the stroke runs along 2 to
		// 98 and covers 0 to 100.
		if (borderWidth > 0) {
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setStrokeWidth(borderWidth);
			borderPaint.setColor(borderColor);
			float half = borderWidth / 2f;
			rect.inset(half, half);
			if (isOval) {
				canvas.drawOval(rect, borderPaint);
			} else {
				canvas.drawRoundRect(rect, cornerRadius, cornerRadius, borderPaint);
			}
		}
	}
}
