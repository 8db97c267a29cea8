package com.ixdetec.bqmmsdk.res;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * The store's pictures shipped in the app's assets; null when one is missing.
 */
public class AssetLoader {
    public static Drawable loadDrawable(String name, Context context) {
        try (InputStream in = context.getAssets().open(name)) {
            return Drawable.createFromStream(in, name);
        } catch (IOException e) {
            return null;
        }
    }
}
