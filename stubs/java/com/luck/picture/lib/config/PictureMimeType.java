/* Stand-in for the PictureSelector fork (com.luck.picture.lib, not served in the API the code calls): media kinds. */
package com.luck.picture.lib.config;

public final class PictureMimeType {
    public static final int TYPE_ALL = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_AUDIO = 3;

    private PictureMimeType() {
    }

    /** Pick from pictures, videos and audio alike. */
    public static int ofAll() {
        return TYPE_ALL;
    }

    /** 1 for a picture, 2 for a video, 3 for audio, by the mime type ("video/mp4" ...). */
    public static int pictureToVideo(String pictureType) {
        if (pictureType == null) {
            return TYPE_IMAGE;
        }
        if (pictureType.startsWith("video")) {
            return TYPE_VIDEO;
        }
        if (pictureType.startsWith("audio")) {
            return TYPE_AUDIO;
        }
        return TYPE_IMAGE;
    }
}
