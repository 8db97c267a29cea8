package com.zenroro.club.sv.glide;

/**
 * How the app keeps downloaded images: cached on disk, and a cache the user may clear from the app
 * settings. Both hold in this app.
 */
public class ImageCacheConfig {
    private static final ImageCacheConfig INSTANCE = new ImageCacheConfig();

    private final boolean cacheEnabled = true;
    private final boolean cacheClearEnabled = true;

    public static ImageCacheConfig getInstance() {
        return INSTANCE;
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public boolean isCacheClearEnabled() {
        return cacheClearEnabled;
    }
}
