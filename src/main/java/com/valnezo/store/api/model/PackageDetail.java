package com.valnezo.store.api.model;

import com.valnezo.store.data.api.model.EmojiData;

import java.util.List;

/**
 * A package as the store sends it: its cover and, in a package's detail, its emojis.
 */
public class PackageDetail {
    public String guid;
    public String name;
    public String cover;
    public List<EmojiData> emojis;
}
