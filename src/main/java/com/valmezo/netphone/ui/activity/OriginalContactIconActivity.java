/*
 * Full-size avatar viewer. It loads the head URL into one image view, shows the sex-based default
 * image while loading, for an empty URL and on failure, and closes when the image is tapped.
 */
package com.valmezo.netphone.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.utils.CommonUtil;
import com.valmezo.shouyiwang.utils.ImageLoadUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 联系人头像大图：CURRENT_HEAD_URL 为头像地址，CURRENT_SEX 为性别（决定默认头像）；点击关闭
 */
public class OriginalContactIconActivity extends Activity {

	public static final String CURRENT_HEAD_URL = "current_head_url";
	public static final String CURRENT_SEX = "current_sex";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.original_contact_icon);
		String headUrl = getIntent().getStringExtra(CURRENT_HEAD_URL);
		String sex = getIntent().getStringExtra(CURRENT_SEX);
		// A missing sex extra is passed as an empty string, so getHeadIdBySex never receives null.
		int defaultImageID = CommonUtil.getHeadIdBySex(sex == null ? "" : sex);
		ImageView image = (ImageView) findViewById(R.id.original_contact_icon_image);
		// The same default image id serves all three states. The image is cached in memory and on
		// disk, so reopening the same avatar can use the cache.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(defaultImageID)
				.showImageOnFail(defaultImageID)
				.showImageOnLoading(defaultImageID)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();
		ImageLoadUtils.loadImage(headUrl, image, options);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
