package com.ixdetec.bqmmsdk.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The decoded images last shown, by address or file path.
 */
public class ResourceCache {
    private static final ResourceCache instance = new ResourceCache();
    private final LruCache<String, Bitmap> bitmaps = new LruCache<>(64);

    public static ResourceCache getInstance() {
        return instance;
    }

    public Bitmap get(String key) {
        return bitmaps.get(key);
    }

    public void put(String key, Bitmap bitmap) {
        bitmaps.put(key, bitmap);
    }

    /** Drops every image, so changed files are read again. */
    public void flush() {
        bitmaps.evictAll();
    }
}
