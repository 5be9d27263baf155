/*
 * Lets the user pick several images from the device gallery in two steps inside one activity. The
 * MediaStore is read once into albums keyed by folder name and shown as a grid; tapping an album
 * swaps the content view to that album's image grid. The images field tells which of the two views
 * is showing, and back returns from an album to the list instead of closing. Picked paths collect
 * in selected and are returned as a string list under Intent.EXTRA_STREAM when send is pressed;
 * going back to the album list clears them.
 */
package com.valmezo.shouyiwang.activity.imgmultiselect;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.utils.ImageLoadUtils;
import com.valmezo.shouyiwang.view.TitleBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 从相册选图片：先列出相册（按所在文件夹分组），点开一个相册后勾选图片，
 * “发送”把所选图片的路径以 Intent.EXTRA_STREAM 返回
 */
public class MultiBucketChooserActivity extends Activity {

	/** 相册名 -> 其中的图片路径（新的在前） */
	private LinkedHashMap<String, List<String>> buckets = new LinkedHashMap<String, List<String>>();
	/**
	 * Album names in first-seen order, so position n in the album grid maps to one key of buckets.
	 */
	private List<String> bucketNames = new ArrayList<String>();
	/** 当前相册的图片，null 表示在相册列表 */
	private List<String> images;
	/**
	 * Paths picked in the current album, kept in the order they were tapped, which is also the
	 * order returned.
	 */
	private ArrayList<String> selected = new ArrayList<String>();
	private Button sendBtn;

	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.pic_default).showImageOnFail(R.drawable.pic_default)
			.cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loading happens once per creation, on the main thread, before the first grid is built.
		loadBuckets();
		showBuckets();
	}

	private void loadBuckets() {
		// Rows come newest first, so each album's list and the album order both follow the newest
		// image: the album holding the latest photo is listed first.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME }, null,
				null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		// With no cursor the album list is simply empty.
		if (cursor == null) {
			return;
		}
		try {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				String bucket = cursor.getString(1);
				List<String> list = buckets.get(bucket);
				if (list == null) {
					list = new ArrayList<String>();
					buckets.put(bucket, list);
					// The name is recorded only on first sight, keeping bucketNames and the keys
					// of buckets in step.
					bucketNames.add(bucket);
				}
				list.add(path);
			}
		} finally {
			cursor.close();
		}
	}

	private void initTitle(String title) {
		// A new TitleBar is built each time because setContentView has replaced the previous
		// views.
		TitleBar titleBar = new TitleBar(this, findViewById(android.R.id.content));
		titleBar.setTitle(title);
		titleBar.enableBack();
	}

	/** 相册列表 */
	private void showBuckets() {
		// Clearing images marks album-list mode for onBackPressed, and selections do not carry
		// over between albums.
		images = null;
		selected.clear();
		setContentView(R.layout.select_multi_bucket);
		initTitle(getString(R.string.image_select_title));
		GridView grid = (GridView) findViewById(R.id.gridview);
		grid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return bucketNames.size();
			}

			@Override
			public Object getItem(int position) {
				return bucketNames.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = View.inflate(MultiBucketChooserActivity.this, R.layout.multi_bucket_chooser_item, null);
				}
				String name = bucketNames.get(position);
				List<String> list = buckets.get(name);
				((TextView) convertView.findViewById(R.id.bucket_name)).setText(name + "(" + list.size() + ")");
				// The newest image of the album serves as its cover; a list always has at least
				// one entry, since an album is created only when a path is added to it.
				ImageLoadUtils.loadImage(list.get(0), (ImageView) convertView.findViewById(R.id.image), options);
				return convertView;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showImages(bucketNames.get(position));
			}
		});
	}

	/** 一个相册里的图片，点击勾选或取消 */
	private void showImages(String bucket) {
		// images points at the live list inside buckets, not a copy.
		images = buckets.get(bucket);
		setContentView(R.layout.select_multi_image);
		initTitle(bucket);
		sendBtn = (Button) findViewById(R.id.bnt_share_photos);
		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				// The result lists the paths in the order they were tapped.
				data.putStringArrayListExtra(Intent.EXTRA_STREAM, selected);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		// Run before the grid is set up, so on a fresh album the button starts disabled and shows
		// (0).
		updateSendBtn();
		GridView grid = (GridView) findViewById(R.id.image_grid);
		final BaseAdapter adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return images.size();
			}

			@Override
			public Object getItem(int position) {
				return images.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = View.inflate(MultiBucketChooserActivity.this, R.layout.multi_image_chooser_pic, null);
				}
				String path = images.get(position);
				ImageLoadUtils.loadImage(path, (ImageView) convertView.findViewById(R.id.thumbnail_image), options);
				// The check mark follows membership in selected, so a redraw after a tap shows the
				// new state.
				convertView.findViewById(R.id.checkbox_img).setVisibility(
						selected.contains(path) ? View.VISIBLE : View.GONE);
				return convertView;
			}
		};
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = images.get(position);
				// remove returns true when the path was already picked, so one tap toggles; for
				// example, tapping A, then B, then A again leaves [B].
				if (!selected.remove(path)) {
					selected.add(path);
				}
				// A full refresh redraws the check marks, and updateSendBtn then enables the
				// button only while something is picked.
				adapter.notifyDataSetChanged();
				updateSendBtn();
			}
		});
	}

	private void updateSendBtn() {
		sendBtn.setEnabled(!selected.isEmpty());
		sendBtn.setText(getString(R.string.chat_send) + "(" + selected.size() + ")");
	}

	@Override
	public void onBackPressed() {
		// Inside an album, back returns to the album list; only from the list does it leave the
		// activity, with no result set.
		if (images != null) {
			showBuckets();
		} else {
			super.onBackPressed();
		}
	}
}
