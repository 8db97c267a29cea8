package com.valnezo.store.data.api.model;

/**
 * One item of the collection: type "emoji" with EmojiData, or "gif" with GifData.
 */
public class CollectionContent {
    public String type;
    public Object data;

    public CollectionContent(String type, Object data) {
        this.type = type;
        this.data = data;
    }
}
