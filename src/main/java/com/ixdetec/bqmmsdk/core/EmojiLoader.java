package com.ixdetec.bqmmsdk.core;

import android.os.Handler;
import android.os.Looper;

import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.packages.EmojiCallback;
import com.ixdetec.bqmmsdk.packages.EmojiDatabase;
import com.ixdetec.bqmmsdk.utils.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the emojis of codes in the database off the main thread; the callback, on the main thread,
 * gets those found in the codes' order (unknown codes are left out) or the error.
 */
public class EmojiLoader {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void load(List<String> codes, EmojiCallback callback) {
        TaskExecutor.execute(() -> {
            try {
                List<Emoji> emojis = new ArrayList<>();
                for (String code : codes) {
                    List<Emoji> found = EmojiDatabase.getInstance().findEmojisByCode(code);
                    if (!found.isEmpty()) {
                        emojis.add(found.get(0));
                    }
                }
                MAIN.post(() -> callback.onEmojisLoaded(emojis));
            } catch (RuntimeException e) {
                MAIN.post(() -> callback.onError(e));
            }
        });
    }
}
