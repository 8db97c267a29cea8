/*
 * Makes the images grid visible on creation; setImages fills it and wires its taps to
 * SweetCircleActions.showMedia as photos.
 */
package com.zenroro.club.sv.sweetcircle.adapter.holder;

import android.view.View;

import com.wealove.chat.R;
import com.zenroro.club.sv.bean.sweetcircle.SweetCircleImg;
import com.zenroro.club.sv.sweetcircle.SweetCircleActions;
import com.zenroro.club.sv.sweetcircle.view.MultiImageView;

import java.util.List;

/**
 * A moment with several images, three to a row; a tap opens them at the tapped one.
 */
public class ThreeImageDynamicViewHolder extends DynamicViewHolder {
    private final MultiImageView imagesView;

    public ThreeImageDynamicViewHolder(View view, int viewType) {
        super(view, viewType);
        imagesView = (MultiImageView) view.findViewById(R.id.sweet_circle_item_images);
        imagesView.setVisibility(View.VISIBLE);
    }

    public void setImages(final List<SweetCircleImg> imgs, final SweetCircleActions listener) {
        imagesView.setList(imgs);
        // The listener is replaced on every bind and captures that bind's list. A tap on a
        // recycled row therefore opens the current moment's images at the tapped index.
        imagesView.setOnItemClickListener(new MultiImageView.OnImageItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                listener.showMedia(imgs, position, false);
            }
        });
    }
}
