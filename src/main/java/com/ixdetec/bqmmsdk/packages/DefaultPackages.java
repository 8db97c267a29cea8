package com.ixdetec.bqmmsdk.packages;

import com.ixdetec.bqmmsdk.bean.EmojiPackage;

/**
 * The fallback package (保底包) that ends the shown list unless the user removed it; its emojis
 * are those the database holds under its guid.
 */
class DefaultPackages {
    static EmojiPackage getDefaultPackage() {
        return create("bqmm_default", "默认");
    }

    static EmojiPackage getEnglishDefaultPackage() {
        return create("bqmm_default_en", "Default");
    }

    private static EmojiPackage create(String guid, String name) {
        EmojiPackage pack = new EmojiPackage();
        pack.setGuid(guid);
        pack.setName(name);
        pack.setDownstate("1");
        return pack;
    }
}
