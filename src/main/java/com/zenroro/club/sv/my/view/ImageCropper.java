package com.zenroro.club.sv.my.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.zenroro.club.sv.my.activity.PhotoClipActivity;

/**
 * Opens the app's clip screen (PhotoClipActivity) on a picture; its result comes back under
 * REQUEST_CROP, with the clipped file under "path". The clip screen picks its own output file.
 */
public class ImageCropper {
    public static final int REQUEST_CROP = 6709;

    private final Uri source;

    private ImageCropper(Uri source) {
        this.source = source;
    }

    public static ImageCropper of(Uri source, Uri destination) {
        return new ImageCropper(source);
    }

    /** The clip screen always keeps a square. */
    public ImageCropper asSquare() {
        return this;
    }

    public void start(Activity activity) {
        Intent intent = new Intent(activity, PhotoClipActivity.class);
        intent.putExtra("path", source.getPath());
        activity.startActivityForResult(intent, REQUEST_CROP);
    }
}
