package com.valnezo.store.ui.keyboard;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import com.ixdetec.bqmmsdk.ui.recommend.CollectionEntries;
import com.ixdetec.bqmmsdk.utils.ImageLoader;
import com.valnezo.store.data.api.model.EmojiData;
import com.valnezo.store.data.api.model.GifData;

/**
 * A cell of the collection keyboard: the item's thumbnail, or the settings button's grey square.
 */
public class CollectionItemView extends ImageView {
    private CollectionEntries.Entry item;

    public CollectionItemView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setItem(CollectionEntries.Entry item) {
        this.item = item;
        if (item == null || item.isSettingButton) {
            setImageDrawable(item == null ? null : new ColorDrawable(0xFFBCBCBC));
            return;
        }
        Object data = item.content.data;
        ImageLoader.with(this).load(data instanceof GifData ? ((GifData) data).thumbUrl : ((EmojiData) data).thumbnail);
    }

    public CollectionEntries.Entry getItem() {
        return item;
    }

    /** Dims the cell for a moment, as a tap's answer. */
    public void notifyTapped() {
        setAlpha(0.5f);
        postDelayed(() -> setAlpha(1f), 150);
    }
}
