package com.zenroro.club.sv.image;

import android.app.ActivityManager;

import com.facebook.common.internal.Supplier;
import com.facebook.common.util.ByteConstants;
import com.facebook.imagepipeline.cache.MemoryCacheParams;

/**
 * Size of Fresco's decoded-bitmap cache: a quarter of the app's memory class (at most 32 MB) so
 * the image cache never takes the heap from the screens.
 */
public class ActivityMemoryTrimmer implements Supplier<MemoryCacheParams> {
    private static final int MAX_CACHE_ENTRIES = 56;
    private static final int MAX_CACHE_ASHM_ENTRIES = 128;
    private static final int MAX_CACHE_EVICTION_SIZE = 5 * ByteConstants.MB;

    private final ActivityManager activityManager;

    public ActivityMemoryTrimmer(ActivityManager activityManager) {
        this.activityManager = activityManager;
    }

    @Override
    public MemoryCacheParams get() {
        return new MemoryCacheParams(getMaxCacheSize(), MAX_CACHE_ENTRIES, MAX_CACHE_EVICTION_SIZE,
                MAX_CACHE_ASHM_ENTRIES, getMaxCacheSize() / 8);
    }

    private int getMaxCacheSize() {
        int memoryClassMb = activityManager == null ? 64 : activityManager.getMemoryClass();
        int maxMemory = Math.min(memoryClassMb * ByteConstants.MB, Integer.MAX_VALUE);
        return Math.min(maxMemory / 4, 32 * ByteConstants.MB);
    }
}
