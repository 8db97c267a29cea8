package com.zenroro.club.sv.my.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.common.utils.LogUtil2;
import com.zenroro.club.sv.util.CommonUtil;
import com.wealove.chat.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops a picture to a square. Extra "path" is the picture; the screen shows the square it will
 * keep (the centre, as the preview shows it). Confirm writes the square, at most 720 pixels wide,
 * as a JPEG in the cache and returns RESULT_OK with its file under extra "path". A picture that
 * cannot be read or written returns result code 404; cancel returns RESULT_CANCELED.
 */
public class PhotoClipActivity extends BaseActivity implements View.OnClickListener {
	/** Result code when the picture cannot be read or the crop cannot be written. */
	public static final int RESULT_CLIP_FAILED = 404;
	private static final int MAX_SIZE = 720;

	private ImageView clipImage;
	private Bitmap source;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_clip);
		RelativeLayout topBack = (RelativeLayout) findViewById(R.id.top_back);
		TextView topTitle = (TextView) findViewById(R.id.top_title);
		topTitle.setText(getString(R.string.photo_clip_title));
		clipImage = (ImageView) findViewById(R.id.photo_clip_image);
		TextView cancel = (TextView) findViewById(R.id.photo_clip_cancel);
		TextView confirm = (TextView) findViewById(R.id.photo_clip_confirm);
		topBack.setOnClickListener(this);
		cancel.setOnClickListener(this);
		confirm.setOnClickListener(this);

		String path = getIntent().getStringExtra("path");
		source = TextUtils.isEmpty(path) ? null : decode(path);
		if (source == null) {
			CommonUtil.showToast(this, getString(R.string.photo_clip_unreadable));
			setResult(RESULT_CLIP_FAILED);
			finish();
			return;
		}
		clipImage.setImageBitmap(source);
	}

	/** Decodes the picture scaled down to about twice the output size. */
	private static Bitmap decode(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int shortSide = Math.min(options.outWidth, options.outHeight);
		int sample = 1;
		while (shortSide / (sample * 2) >= MAX_SIZE * 2) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	private void clip() {
		int side = Math.min(source.getWidth(), source.getHeight());
		int left = (source.getWidth() - side) / 2;
		int top = (source.getHeight() - side) / 2;
		Bitmap square = Bitmap.createBitmap(source, left, top, side, side);
		if (side > MAX_SIZE) {
			square = Bitmap.createScaledBitmap(square, MAX_SIZE, MAX_SIZE, true);
		}
		File out = new File(getCacheDir(), "clip_" + System.currentTimeMillis() + ".jpg");
		try (FileOutputStream stream = new FileOutputStream(out)) {
			square.compress(Bitmap.CompressFormat.JPEG, 90, stream);
		} catch (IOException e) {
			LogUtil2.getInstance().error(e);
			CommonUtil.showToast(this, getString(R.string.photo_clip_unwritable));
			setResult(RESULT_CLIP_FAILED);
			finish();
			return;
		}
		Intent data = new Intent();
		data.putExtra("path", out.getAbsolutePath());
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.photo_clip_confirm) {
			clip();
		} else if (id == R.id.top_back || id == R.id.photo_clip_cancel) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		clipImage.setImageBitmap(null);
	}
}
