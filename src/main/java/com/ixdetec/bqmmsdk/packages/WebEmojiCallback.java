/*
 * Asynchronous result of a web emoji request: either the list or the failure.
 */
package com.ixdetec.bqmmsdk.packages;

import com.ixdetec.bqmmsdk.bean.WebEmoji;

import java.util.List;

public interface WebEmojiCallback {
    void onSuccess(List<WebEmoji> list);

    void onError(Throwable error);
}
