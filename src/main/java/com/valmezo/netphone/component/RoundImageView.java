/*
 * Adds no behaviour to CircleImageView; its two constructors let it be created in code or inflated
 * from layout XML.
 */
package com.valmezo.netphone.component;

import android.content.Context;
import android.util.AttributeSet;

import com.valmezo.shouyiwang.view.CircleImageView;

/**
 * 圆形头像：即 view.CircleImageView
 */
public class RoundImageView extends CircleImageView {

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
