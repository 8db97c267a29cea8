package com.valnezo.store.data.api.model;

/**
 * A GIF as the collection keeps it. hasNoWatermark is "1" for true.
 */
public class GifData {
    public String imageId;
    public String imageMd5;
    public String imageUrl;
    public String thumbId;
    public String thumbMd5;
    public String thumbUrl;
    public String noWatermarkMd5;
    public String packageId;
    public String boxId;
    public String hasNoWatermark;
}
