/*
 * Full-screen pager over chat pictures, with the photo list read from the intent. Each page
 * inflates its own image and progress views. The image loader fills the image while the progress
 * bar shows and hides the bar on success or failure; tapping an image closes the activity. getUri
 * chooses, per photo, whether a page shows the local file or the remote URL.
 */
package com.valmezo.shouyiwang.chat;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.data.PhotoBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看聊天中的图片：extras photos_list（PhotoBean 列表的 JSON，或 PhotoBean 的 Parcelable 列表）、photos_select_index（先显示的一张）、
 * key_remote_file（对方发来的，看网上的原图）；加载时显示进度，点击图片关闭
 */
public class ViewPhotosActivity extends Activity {

	/**
	 * Never null after onCreate; an empty list gives an empty pager.
	 */
	private List<PhotoBean> photos;
	/**
	 * When true, every page loads the remote URL even if a local path is set.
	 */
	private boolean remoteFile;

	/**
	 * Disk caching keeps a viewed picture from being downloaded again on a later visit.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnFail(R.drawable.pic_default).cacheInMemory(true).cacheOnDisc(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewphotos);
		// When the extra was put as a Parcelable list rather than a JSON string, getStringExtra
		// gives null and Gson returns null for null input, so the Parcelable form is tried next.
		photos = new Gson().fromJson(getIntent().getStringExtra("photos_list"),
				new TypeToken<ArrayList<PhotoBean>>() {
				}.getType());
		if (photos == null) {
			photos = getIntent().getParcelableArrayListExtra("photos_list");
		}
		if (photos == null) {
			photos = new ArrayList<PhotoBean>();
		}
		remoteFile = getIntent().getBooleanExtra("key_remote_file", false);
		ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
		pager.setAdapter(new PhotoPagerAdapter());
		// The starting index defaults to the first picture; ViewPager clamps an index past the end
		// to the last page.
		pager.setCurrentItem(getIntent().getIntExtra("photos_select_index", 0));
	}

	/** 图片地址：自己发的看本地文件，对方发的（或本地没有的）看网上的原图 */
	private String getUri(PhotoBean bean) {
		if (!remoteFile && bean.getLocalPath() != null) {
			return "file://" + bean.getLocalPath();
		}
		return bean.getRemoteUrl();
	}

	private class PhotoPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so an identity check is
			// enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A new page is inflated for each position the pager asks for; pages are not recycled.
			View page = View.inflate(ViewPhotosActivity.this, R.layout.view_photo_downloading, null);
			ImageView image = (ImageView) page.findViewById(R.id.image);
			final View progress = page.findViewById(R.id.progressBar);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			ImageLoader.getInstance().displayImage(getUri(photos.get(position)), image, options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							progress.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							progress.setVisibility(View.GONE);
						}
					});
			// The page is added to the container before it is returned, as PagerAdapter expects.
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes exactly the view that instantiateItem added for this position.
			container.removeView((View) object);
		}
	}
}
