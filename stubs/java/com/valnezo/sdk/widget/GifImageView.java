/* Stand-in for the emoji SDK's GIF view (not served): an ImageView that Glide loads a picture into; null clears it. */
package com.valnezo.sdk.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.valnezo.sdk.visible.DTOutcomeListener;

public class GifImageView extends DTImageView {
    public GifImageView(Context context) {
        super(context);
    }

    /** width and height -1 keep the picture's own size. */
    public void load(String url, int width, int height, DTOutcomeListener listener) {
        if (url == null) {
            Glide.with(getContext()).clear(this);
            setImageDrawable(null);
            return;
        }
        Glide.with(getContext()).load(url).override(width > 0 ? width : Target.SIZE_ORIGINAL, height > 0 ? height : Target.SIZE_ORIGINAL)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirst) {
                        if (listener != null) {
                            listener.onFailure(-1, String.valueOf(e));
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource source, boolean isFirst) {
                        if (listener != null) {
                            listener.onSuccess();
                        }
                        return false;
                    }
                }).into(this);
    }
}
