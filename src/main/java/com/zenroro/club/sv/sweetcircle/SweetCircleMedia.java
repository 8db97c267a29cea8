/*
 * Opens a moment's media from one static call: a video starts VideoAuthPlayActivity with the first
 * entry's url as its "path" extra, and images are copied into LocalMedia entries and previewed
 * with PictureSelector, starting at position.
 */
package com.zenroro.club.sv.sweetcircle;

import android.app.Activity;
import android.content.Intent;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.DoubleUtils;
import com.wealove.chat.R;
import com.zenroro.club.sv.bean.sweetcircle.SweetCircleImg;
import com.zenroro.club.sv.videoauth.activity.VideoAuthPlayActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The showing of a moment's media that every SweetCircleActions screen shares.
 */
public final class SweetCircleMedia {
    private SweetCircleMedia() {
    }

    public static void show(Activity activity, List<SweetCircleImg> imgs, int position, boolean isVideo) {
        // A null or empty list opens nothing, so imgs.get(0) below always has an entry.
        if (imgs == null || imgs.isEmpty()) {
            return;
        }
        if (isVideo) {
            // A tap that DoubleUtils counts as a fast double click opens nothing, so a quick
            // second tap doesn't start the player twice.
            if (!DoubleUtils.isFastDoubleClick()) {
                activity.startActivity(new Intent(activity, VideoAuthPlayActivity.class).putExtra("path", imgs.get(0).getUrl()));
            }
        } else {
            List<LocalMedia> images = new ArrayList<>();
            for (SweetCircleImg img : imgs) {
                LocalMedia media = new LocalMedia();
                // Images preview from getUrl2, while a video plays from getUrl.
                media.setPath(img.getUrl2());
                media.setWidth(img.getWidth());
                media.setHeight(img.getHeight());
                images.add(media);
            }
            PictureSelector.create(activity).themeStyle(R.style.picture_default_style).openExternalPreview(position, images);
        }
    }
}
