package com.ixdetec.bqmmsdk.listener.recommend;

/**
 * A host's listener for the store's state, kept by EmojiManager.
 */
public interface StateListener {
}
