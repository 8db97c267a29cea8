/*
 * Shows an enlarged preview of one collection entry by centring either an emoji view or a GIF view
 * in the same square and hiding the other. setItem picks the view from the entry's content type.
 * When the entry, its content or its data is missing, its type is unknown or its data cannot be
 * read, both views are hidden and the GIF view is loaded with null. Touches are never consumed.
 */
package com.valnezo.store.collection;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.valnezo.sdk.widget.GifImageView;
import com.valnezo.store.data.api.model.CollectionContent;
import com.valnezo.store.data.api.model.EmojiData;
import com.valnezo.store.data.api.model.GifData;
import com.ixdetec.bqmmsdk.ui.recommend.CollectionEntries;
import com.ixdetec.bqmmsdk.view.EmojiTextView;

import org.json.JSONArray;

public class PreviewView extends ViewGroup {
  private CollectionEntries.Entry item;

  private EmojiTextView emojiView;
  private GifImageView gifView;

  public PreviewView(Context context) {
    super(context);

    emojiView = new EmojiTextView(context);
    addView(emojiView);

    gifView = new GifImageView(context);
    addView(gifView);
  }

  public void setItem(CollectionEntries.Entry item) {
    this.item = item;
    if (item != null && item.content != null) {
      CollectionContent obj = item.content;
      {
        // The image URL is loaded with -1 for both dimensions, and any failure falls through to
        // the reset at the end.
        if (TextUtils.equals(obj.type, "gif")) {
          emojiView.setVisibility(View.GONE);
          gifView.setVisibility(View.VISIBLE);
          if (obj.data != null) {
            try {
              GifData gif = (GifData) obj.data;
              gifView.load(gif.imageUrl, -1, -1, null);
              return;
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }
        else if (TextUtils.equals(obj.type, "emoji")) {
          emojiView.setVisibility(View.VISIBLE);
          gifView.setVisibility(View.GONE);
          if (obj.data != null) {
            try {
              EmojiData emoji = (EmojiData) obj.data;
              // The emoji view takes an array of [code, "2"] pairs; here the array holds one pair
              // for this emoji.
              JSONArray item0 = new JSONArray();
              JSONArray item1 = new JSONArray();
              item1.put(emoji.code);
              item1.put("2");
              item0.put(item1);
              emojiView.showEmojis(item0);
              return;
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }
      }
    }
    // Reset path for null items, unknown types, null data and failed casts; it loads null into the
    // GIF view before hiding both views.
    gifView.load(null, -1, -1, null);
    gifView.setVisibility(View.GONE);
    emojiView.setVisibility(View.GONE);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    // Runs only when the bounds change; both children get the same emoji-sized square, centred.
    // E.g. a 110x110 view with a 90px size places them at (10, 10) to (100, 100).
    if (!changed) {
      return;
    }

    int width = getWidth();
    int height = getHeight();
    int dim2 = emojiView.getEmojiSize();
    int x = Math.round((width - dim2) * 0.5f);
    int y = Math.round((height - dim2) * 0.5f);
    emojiView.layout(x, y, x + dim2, y + dim2);
    gifView.layout(x, y, x + dim2, y + dim2);
  }

  public void setImageSize(int size) {
    // Only the emoji view stores the size, and onLayout reads it back to size both children.
    emojiView.setEmojiSize(size);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Returning false leaves every touch to the view's parent.
    return false;
  }
}
