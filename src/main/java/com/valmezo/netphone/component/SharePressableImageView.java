/*
 * Stacks a clickable, empty TextView over a round, centre-cropped image, with both filling the
 * frame. The TextView is added last, so it sits on top and receives touches. Callers attach click
 * handling to pressableTextview and set the picture on shareImageview.
 */
package com.valmezo.netphone.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 头像：图片上盖一层可点的透明层（点头像进详情）
 */
public class SharePressableImageView extends FrameLayout {

	public ImageView shareImageview;
	public TextView pressableTextview;

	public SharePressableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		shareImageview = new RoundImageView(context);
		shareImageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(shareImageview, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		pressableTextview = new TextView(context);
		pressableTextview.setClickable(true);
		addView(pressableTextview, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
