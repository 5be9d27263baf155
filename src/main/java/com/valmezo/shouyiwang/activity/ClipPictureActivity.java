/*
 * Lets the user confirm an avatar crop. The original image is decoded at reduced size and shown.
 * On confirm, its centred square is scaled to 300×300 and written as a quality-90 JPEG to the
 * target path. Any other click, a failed save, or a missing image or path ends the screen without
 * RESULT_OK.
 */
package com.valmezo.shouyiwang.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 裁剪头像（布局 clip_picture）：显示 image_path_original 的图片，确定后把中间的正方形
 * 缩放为头像大小，以 JPEG 写到 image_path_after_crop，返回 RESULT_OK；取消返回 RESULT_CANCELED。
 */
public class ClipPictureActivity extends Activity implements View.OnClickListener {

    /** 裁剪后头像的边长（像素） */
    private static final int CLIP_SIZE = 300;
    /** 读入图片的最大边长（像素），大图按比例缩小读入 */
    private static final int MAX_SIDE = 1024;

    private String cropPath;
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clip_picture);
        cropPath = getIntent().getStringExtra("image_path_after_crop");
        bitmap = decode(getIntent().getStringExtra("image_path_original"));
        // This branch also runs when the file cannot be decoded, because decode then returns null.
        if (bitmap == null || cropPath == null) {
            Toast.makeText(this, R.string.clipping_photos_failure, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.src_pic)).setImageBitmap(bitmap);
        findViewById(R.id.lt_close).setOnClickListener(this);
        findViewById(R.id.lt_difine).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.lt_difine) {
            if (saveClip()) {
                setResult(RESULT_OK);
            } else {
                Toast.makeText(this, R.string.clipping_photos_failure, Toast.LENGTH_SHORT).show();
            }
        }
        // Every click finishes the screen; when setResult was not called, the caller sees
        // RESULT_CANCELED.
        finish();
    }

    private static Bitmap decode(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        // Doubles the power-of-two sample size until the longest side fits within 1024. For
        // 4000×3000 the side goes 4000 → 2000 → 1000, so sample 4 yields about 1000×750.
        while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }

    /** 中间的正方形缩放为 CLIP_SIZE 写到 cropPath */
    private boolean saveClip() {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int side = Math.min(w, h);
        // The centred square takes the shorter side: for 1000×750 the side is 750 and the offsets
        // are (125, 0).
        Bitmap square = Bitmap.createBitmap(bitmap, (w - side) / 2, (h - side) / 2, side, side);
        Bitmap clip = Bitmap.createScaledBitmap(square, CLIP_SIZE, CLIP_SIZE, true);
        File out = new File(cropPath);
        out.getParentFile().mkdirs();
        try {
            FileOutputStream fos = new FileOutputStream(out);
            try {
                // The compress result becomes the return value. close still runs in finally, and
                // an exception from either call is caught below and reported as failure.
                return clip.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            LogUtil.e("裁剪头像失败", e);
            return false;
        }
    }
}
