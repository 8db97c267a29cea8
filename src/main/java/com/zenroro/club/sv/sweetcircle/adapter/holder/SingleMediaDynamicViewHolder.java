/*
 * The constructor reveals the single-media block of the row, and setMedia fills it on each bind.
 * setMedia toggles the play mark, loads the cover or image, and routes a tap to
 * SweetCircleActions.showMedia.
 */
package com.zenroro.club.sv.sweetcircle.adapter.holder;

import android.view.View;
import android.widget.ImageView;

import com.wealove.chat.R;
import com.zenroro.club.sv.bean.sweetcircle.SweetCircleImg;
import com.zenroro.club.sv.sweetcircle.SweetCircleActions;
import com.zenroro.club.sv.util.CommonUtil;

import java.util.Collections;

/**
 * A moment with one image, or a video (its cover with a play mark).
 */
public class SingleMediaDynamicViewHolder extends DynamicViewHolder {
    private final ImageView mediaView;
    private final View playView;

    public SingleMediaDynamicViewHolder(View view, int viewType) {
        super(view, viewType);
        mediaView = (ImageView) view.findViewById(R.id.sweet_circle_item_media);
        playView = view.findViewById(R.id.sweet_circle_item_play);
        view.findViewById(R.id.sweet_circle_item_media_layout).setVisibility(View.VISIBLE);
    }

    public void setMedia(final SweetCircleImg media, final boolean isVideo, final SweetCircleActions listener) {
        playView.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        // A video shows its poster image from getPost, while a photo shows getUrl itself.
        CommonUtil.loadCenterCropImage(itemView.getContext(), isVideo ? media.getPost() : media.getUrl(), R.drawable.default_newblogface, mediaView);
        mediaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The viewer gets a one-element list opened at index 0, with isVideo telling it
                // how to show the item. listener must be non-null by tap time.
                listener.showMedia(Collections.singletonList(media), 0, isVideo);
            }
        });
    }
}
