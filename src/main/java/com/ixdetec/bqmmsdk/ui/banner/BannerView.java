package com.ixdetec.bqmmsdk.ui.banner;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetec.bqmmsdk.utils.ImageLoader;
import com.valnezo.sdk.visible.DTOutcomeListener;

/**
 * A banner picture filling the view, with a close button in its corner.
 */
public class BannerView extends FrameLayout {
    public final ImageView bannerImage;
    public final TextView closeButton;

    public BannerView(Context context) {
        super(context);
        bannerImage = new ImageView(context);
        bannerImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(bannerImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        closeButton = new TextView(context);
        closeButton.setText("×");
        closeButton.setTextSize(18);
        closeButton.setPadding(16, 0, 16, 0);
        addView(closeButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    /** The picture is scaled to fit whatever its size (width x height); the listener hears how the load went. */
    public void loadImage(String url, int width, int height, DTOutcomeListener listener) {
        ImageLoader.with(bannerImage).listener(listener).load(url);
    }
}
