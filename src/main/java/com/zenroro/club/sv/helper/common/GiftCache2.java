/*
 * Downloads big gift animations by name into the cache folder biggift and finds them there as
 * <name>.webp. Each download writes to <name>.part and is renamed to .webp only on success, so a
 * file under the .webp name is a finished download and getCachedGift can rely on its existence
 * alone. A failed download, or one whose rename fails, deletes its partial file; clear removes
 * every file in the folder, .part files included.
 */
package com.zenroro.club.sv.helper.common;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.utils.LogUtil2;
import com.zenroro.club.sv.config.ServerConfig;

import java.io.File;
import java.util.List;

import org.apache.http.Header;

/**
 * The big (full-screen) gift animations, fetched ahead of time into the cache folder "biggift"
 * so they play at once. A gift already in the folder is not fetched again.
 */
public class GiftCache2 {
    private static final String DIR = "biggift";

    public static File getCacheDir(Context context) {
        return new File(context.getCacheDir(), DIR);
    }

    /** The cached animation of a gift, or null while it is not fetched. */
    public static File getCachedGift(Context context, String gift) {
        // The file name is the gift string plus ".webp", e.g. "rose" gives biggift/rose.webp.
        File file = new File(getCacheDir(context), gift + ".webp");
        return file.exists() ? file : null;
    }

    public static void cacheBiggifts(Context context, List<String> gifts) {
        if (context == null || gifts == null || gifts.isEmpty()) {
            return;
        }
        File dir = getCacheDir(context);
        // If the folder is missing and cannot be created, no gift is fetched.
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        for (final String gift : gifts) {
            if (TextUtils.isEmpty(gift)) {
                continue;
            }
            final File target = new File(dir, gift + ".webp");
            if (target.exists()) {
                continue;
            }
            final File part = new File(dir, gift + ".part");
            // Requests run asynchronously on the shared HttpRequestHelper client; the loop returns
            // before any of them finishes.
            HttpRequestHelper.client.get(ServerConfig.getGiftUrl(gift), new FileAsyncHttpResponseHandler(part) {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                    LogUtil2.getInstance().warn("GiftCache2", "big gift " + gift + " not fetched: " + statusCode);
                    file.delete();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, File file) {
                    // When the rename fails the downloaded file is discarded, so a later
                    // cacheBiggifts call fetches that gift again.
                    if (!file.renameTo(target)) {
                        file.delete();
                    }
                }
            });
        }
    }

    /** Deletes every cached big gift. */
    public static void clear(Context context) {
        File[] files = getCacheDir(context).listFiles();
        // listFiles returns null when the folder does not exist yet or cannot be read.
        if (files == null) {
            return;
        }
        for (File file : files) {
            file.delete();
        }
    }
}
