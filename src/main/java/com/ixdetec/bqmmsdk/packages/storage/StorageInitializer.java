package com.ixdetec.bqmmsdk.packages.storage;

import android.content.Context;

import java.io.File;

/**
 * Makes the cache folders the store keeps its files in.
 */
public class StorageInitializer {
    public static void init(Context context) {
        for (String dir : new String[]{"mmemoji_cache", "bqmm_gif", "bqmm_images"}) {
            new File(context.getCacheDir(), dir).mkdirs();
        }
    }
}
