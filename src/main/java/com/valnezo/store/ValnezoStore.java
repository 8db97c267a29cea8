package com.valnezo.store;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.bean.WebGifInfo;
import com.ixdetec.bqmmsdk.packages.EmojiDatabase;
import com.ixdetec.bqmmsdk.packages.EmojiManager;
import com.ixdetec.bqmmsdk.packages.GifCacheTask;
import com.ixdetec.bqmmsdk.ui.recommend.CollectionEntries;
import com.ixdetec.bqmmsdk.utils.ImageLoader;
import com.ixdetec.bqmmsdk.utils.PackageParser;
import com.ixdetec.bqmmsdk.utils.PackageSettings;
import com.ixdetec.bqmmsdk.utils.TaskExecutor;
import com.valnezo.sdk.visible.DTOutcomeListener;
import com.valnezo.store.data.api.model.CollectionContent;
import com.valnezo.store.data.api.model.EmojiData;
import com.valnezo.store.data.api.model.GifData;
import com.valnezo.store.visible.callback.CollectionExistsCallback;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Entry of the emoji store: initConfig starts it (EmojiManager) with the app's id and secret once
 * the privacy terms are accepted; getContext stays null until then. It shows a chat's GIFs, cached
 * under the web package "websticker_main_package", and keeps the user's collection of stickers
 * (by emoji code, from the downloaded packages) and of GIFs shown (by id).
 */
public class ValnezoStore {
    private static final String WEB_PACKAGE = "websticker_main_package";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** The addresses of the GIFs shown, by id. */
    private static final Map<String, String> gifUrls = new ConcurrentHashMap<>();
    /** The GIF each view is to show; a view reused for another GIF drops the earlier one. */
    private static final Map<ImageView, String> wanted = new WeakHashMap<>();

    public static void initConfig(Context ctx, String id, String secret) {
        EmojiManager.getInstance().init(ctx, id, secret);
    }

    public static Context getContext() {
        return EmojiManager.getInstance().getContext();
    }

    /** Shows the GIF at width x height pixels, from the cache or downloaded into it; nothing when it can't be had. */
    public static void loadImageInto(ImageView view, String url, String imageId, int width, int height) {
        view.setImageDrawable(null);
        wanted.put(view, imageId);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            params.width = width;
            params.height = height;
            view.setLayoutParams(params);
        }
        gifUrls.put(imageId, url);
        TaskExecutor.execute(() -> {
            PackageSettings settings = PackageSettings.getInstance();
            File file = new File(getContext().getCacheDir(), GifCacheTask.cachePath(WEB_PACKAGE, imageId));
            try {
                if (!file.isFile() || !settings.getWebGifs(WEB_PACKAGE).contains(imageId)) {
                    ImageLoader.download(url, file);
                    settings.addWebGif(WEB_PACKAGE, imageId);
                }
                WebGifInfo gif = new WebGifInfo();
                gif.setGifGuid(imageId);
                gif.setPackageGuid(WEB_PACKAGE);
                gif.setUrl(url);
                EmojiDatabase.getInstance().saveWebGif(gif);
                MAIN.post(() -> {
                    if (imageId.equals(wanted.get(view))) {
                        ImageLoader.with(view).load(file.getPath());
                    }
                });
            } catch (Exception e) {
                Log.w("ValnezoStore", "GIF " + imageId + " not shown: " + e);
            }
        });
    }

    public static void collectionHasGif(String imageId, CollectionExistsCallback callback) {
        exists("gif", imageId, callback);
    }

    public static void collectionHasSticker(String code, CollectionExistsCallback callback) {
        exists("emoji", code, callback);
    }

    /** Only a GIF shown since the store started can be collected. */
    public static void collectGif(String imageId, DTOutcomeListener listener) {
        String url = gifUrls.get(imageId);
        if (url == null) {
            answer(listener, false, "GIF " + imageId + " not shown");
            return;
        }
        GifData gif = new GifData();
        gif.imageId = imageId;
        gif.imageUrl = url;
        gif.thumbId = imageId;
        gif.thumbUrl = url;
        gif.packageId = WEB_PACKAGE;
        answer(listener, CollectionEntries.add(new CollectionContent("gif", gif), imageId), "GIF collected already");
    }

    /** Only a sticker of a downloaded package can be collected. */
    public static void collectSticker(String code, DTOutcomeListener listener) {
        TaskExecutor.execute(() -> {
            List<Emoji> found = EmojiDatabase.getInstance().findEmojisByCode(code);
            if (found.isEmpty()) {
                answer(listener, false, "no sticker " + code);
                return;
            }
            // The code looked up is the emoji's own (emoCode matches it exactly).
            EmojiData data = PackageParser.toData(found.get(0));
            answer(listener, CollectionEntries.add(new CollectionContent("emoji", data), code), "sticker collected already");
        });
    }

    public static void removeCollectedGif(String imageId, DTOutcomeListener listener) {
        answer(listener, CollectionEntries.remove("gif", imageId), "GIF not collected");
    }

    public static void removeCollectedSticker(String code, DTOutcomeListener listener) {
        answer(listener, CollectionEntries.remove("emoji", code), "sticker not collected");
    }

    private static void exists(String type, String id, CollectionExistsCallback callback) {
        if (getContext() == null) {
            MAIN.post(() -> callback.onFailure(-1, "store not started"));
        } else {
            boolean exists = CollectionEntries.contains(type, id);
            MAIN.post(() -> callback.onSuccess(exists));
        }
    }

    private static void answer(DTOutcomeListener listener, boolean done, String failure) {
        MAIN.post(() -> {
            if (done) {
                listener.onSuccess();
            } else {
                listener.onFailure(-1, failure);
            }
        });
    }
}
