package com.ixdetec.bqmmsdk.packages.stat;

/**
 * The statistics events of the collection keyboard.
 */
public class StatEvents {
    public enum Type {
        clickSettingButtonOnCollectionKeyboard, clickBigEmojiOnCollectionKeyboard, clickGifOnCollectionKeyboard
    }
}
