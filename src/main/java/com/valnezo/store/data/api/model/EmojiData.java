package com.valnezo.store.data.api.model;

/**
 * An emoji as the store sends it and as the collection keeps it.
 */
public class EmojiData {
    public String code;
    public String guid;
    public String text;
    public String thumbnail;
    public String mainImage;
    public String packageId;
}
