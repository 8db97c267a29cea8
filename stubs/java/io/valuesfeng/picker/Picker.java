/*
 * Stand-in for the valuesfeng photo picker (io.valuesfeng.picker, not served here). The real
 * picker opens its own gallery screen; here forResult asks the system for an image picker with
 * the same request code, and starts nothing when no gallery app is installed, so no picture comes
 * back. A picture that does come back is read with PicturePickerUtils.obtainResult.
 */
package io.valuesfeng.picker;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import io.valuesfeng.picker.engine.ImageLoaderEngine;

public class Picker {
    private final Activity activity;
    private int count = 1;
    private boolean enableCamera;
    private ImageLoaderEngine engine;

    private Picker(Activity activity) {
        this.activity = activity;
    }

    public static Picker from(Activity activity) {
        return new Picker(activity);
    }

    public Picker count(int count) {
        this.count = count;
        return this;
    }

    public Picker enableCamera(boolean enableCamera) {
        this.enableCamera = enableCamera;
        return this;
    }

    public Picker setEngine(ImageLoaderEngine engine) {
        this.engine = engine;
        return this;
    }

    public void forResult(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, count > 1);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            Log.w("Picker", "no gallery app to pick a picture from");
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
