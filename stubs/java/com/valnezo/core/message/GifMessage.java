/* Stand-in for the emoji SDK's GIF message (not served): a plain holder of what a sent GIF carries. */
package com.valnezo.core.message;

public class GifMessage {
    public String sessionId, imageId, imageMd5, imageUrl, thumbId, thumbMd5, thumbUrl, noWatermarkMd5, packageId, boxId;
    public boolean hasNoWatermark;

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public void setImageMd5(String imageMd5) {
        this.imageMd5 = imageMd5;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setThumbId(String thumbId) {
        this.thumbId = thumbId;
    }

    public void setThumbMd5(String thumbMd5) {
        this.thumbMd5 = thumbMd5;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setNoWatermarkMd5(String noWatermarkMd5) {
        this.noWatermarkMd5 = noWatermarkMd5;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public void setBoxId(String boxId) {
        this.boxId = boxId;
    }

    public void setHasNoWatermark(boolean hasNoWatermark) {
        this.hasNoWatermark = hasNoWatermark;
    }
}
