/*
 * Adds the images grid to the common moment row; setImages rebuilds the grid through
 * MultiImageView.setList.
 */
package com.zenroro.club.sv.sweetcircle.adapter.holder;

import android.view.View;

import com.wealove.chat.R;
import com.zenroro.club.sv.bean.sweetcircle.SweetCircleImg;
import com.zenroro.club.sv.sweetcircle.view.MultiImageView;

import java.util.List;

/**
 * A moment row showing its images as a grid.
 */
public class GridImageDynamicViewHolder extends DynamicViewHolder {
    public final MultiImageView imagesView;

    public GridImageDynamicViewHolder(View view, int viewType) {
        super(view, viewType);
        imagesView = (MultiImageView) view.findViewById(R.id.sweet_circle_item_images);
    }

    /**
     * Attaches no tap listener, so taps do nothing unless the caller sets one on imagesView.
     */
    public void setImages(List<SweetCircleImg> imgs) {
        imagesView.setList(imgs);
    }
}
