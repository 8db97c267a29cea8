/*
 * Wraps one emoji drawable resource id, read back through getResId.
 */
package com.zenroro.club.sv.bqmm;

public class EmojiItem {

    private int resId; //emoji 资源 id

    public EmojiItem(int code, int resId) {
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }

}
