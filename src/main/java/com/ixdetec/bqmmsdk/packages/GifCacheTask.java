/*
 * Background cleanup for cached web gifs. run first removes the database rows through
 * EmojiDatabase, either all of them or only those beyond the newest 100. It then tells
 * PackageSettings which gif guids of the two websticker packages were dropped. Finally it deletes
 * each removed gif's cached file and its per-frame png files, using the application context it
 * reads through its EmojiManager.
 */
package com.ixdetec.bqmmsdk.packages;

import com.ixdetec.baseframe.utils.FileUtils;
import com.ixdetec.bqmmsdk.bean.WebGifInfo;
import com.ixdetec.bqmmsdk.utils.PackageSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Drops web gif records from the database and removes their cached files.
 */
public class GifCacheTask implements Runnable {
    final EmojiManager manager;
    final boolean includeAll;

    GifCacheTask(EmojiManager manager, boolean loadAll) {
        this.manager = manager;
        this.includeAll = loadAll;
    }

    /** Where a web gif is cached, relative to the app's cache folder. */
    public static String cachePath(String packageId, String gifGuid) {
        // For package p and gif g this yields mmemoji_cache/p/IMAGE_ggif, joined with the platform
        // separator.
        return "mmemoji_cache" + File.separator + packageId + File.separator + "IMAGE_" + gifGuid + "gif";
    }

    @Override
    public void run() {
        try {
            List<WebGifInfo> webGifInfos = includeAll
                ? EmojiDatabase.getInstance().getAllWebGifs()
                : EmojiDatabase.getInstance().removeOldWebGifs();

            List<String> mainEmojis = new ArrayList<>();
            List<String> thumbs = new ArrayList<>();

            // Gifs of other packages are skipped here, but their files are still deleted below.
            for (int i = 0; i < webGifInfos.size(); i++) {
                WebGifInfo gif = webGifInfos.get(i);
                if (gif.getPackageGuid().equals("websticker_main_package")) {
                    mainEmojis.add(gif.getGifGuid());
                } else if (gif.getPackageGuid().equals("websticker_thumb_package")) {
                    thumbs.add(gif.getGifGuid());
                }
            }

            if (mainEmojis.size() > 0) {
                PackageSettings.getInstance().removeWebGifs("websticker_main_package", mainEmojis);
            }

            if (thumbs.size() > 0) {
                PackageSettings.getInstance().removeWebGifs("websticker_thumb_package", thumbs);
            }

            for (int i = 0; i < webGifInfos.size(); i++) {
                WebGifInfo gif = webGifInfos.get(i);
                String packageId = gif.getPackageGuid();
                FileUtils.deleteCacheFile(manager.appContext, cachePath(packageId, gif.getGifGuid()));

                // One png per frame: a frame count of 3 deletes g0.png, g1.png and g2.png under
                // bqmm_gif/packageId.
                for (int j = 0; j < gif.getGifFrameCount(); j++) {
                    FileUtils.deleteCacheFile(manager.appContext, "bqmm_gif" + File.separator + packageId + File.separator + gif.getGifGuid() + j + ".png");
                }
            }
        } catch (Exception e) {
            // Any failure ends the run after the stack trace is printed; the database rows are
            // already gone, so this task does not retry the remaining files.
            e.printStackTrace();
        }
    }
}
