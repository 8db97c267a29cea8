/*
 * Looks up the images grid and exposes it as a public field. It neither shows the view nor sets
 * its images or tap listener, which leaves all of that to the binding code.
 */
package com.zenroro.club.sv.sweetcircle.adapter.holder;

import android.view.View;

import com.wealove.chat.R;
import com.zenroro.club.sv.sweetcircle.view.MultiImageView;

/**
 * A moment row whose images the adapter fills itself.
 */
public class PlainImageDynamicViewHolder extends DynamicViewHolder {
    public final MultiImageView imagesView;

    public PlainImageDynamicViewHolder(View view, int viewType) {
        super(view, viewType);
        imagesView = (MultiImageView) view.findViewById(R.id.sweet_circle_item_images);
    }
}
