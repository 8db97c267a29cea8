package com.ixdetec.bqmmsdk.listener.recommend;

/**
 * A host's listener for the store's data, kept by EmojiManager.
 */
public interface DataListener {
}
