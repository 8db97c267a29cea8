/*
 * Asynchronous result of loading emojis: either the list or the failure.
 */
package com.ixdetec.bqmmsdk.packages;

import com.ixdetec.bqmmsdk.bean.Emoji;

import java.util.List;

public interface EmojiCallback {
    void onEmojisLoaded(List<Emoji> list);

    void onError(Throwable error);
}
