/*
 * Shows a row list twice: first at once with each emoji code as text, then again after the
 * pictures load. showEmojis gathers the codes, asks EmojiManager.loadEmojis for their emojis,
 * decodes each main image on TaskExecutor's threads and posts back to the main thread, where build
 * turns the rows into spanned text. The field shown holds the rows last given, so only the newest
 * call's pictures ever reach the screen.
 */
package com.ixdetec.bqmmsdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.packages.EmojiCallback;
import com.ixdetec.bqmmsdk.packages.EmojiManager;
import com.ixdetec.bqmmsdk.utils.ImageLoader;
import com.ixdetec.bqmmsdk.utils.TaskExecutor;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Text with emojis. showEmojis takes rows [value, type]: type "0" is text, any other an emoji code,
 * drawn as the emoji's picture once found (EmojiManager.loadEmojis); until then, or when the code
 * is unknown, the code shows as "[code]".
 */
public class EmojiTextView extends TextView {
    /**
     * Main-thread handler: pictures are decoded off the UI thread, and setText must run on it.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private int emojiSize;
    private JSONArray shown;

    public EmojiTextView(Context context) {
        this(context, null);
    }

    public EmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Default size is 1.5 times the text size, e.g. 16 px text gives 24 px.
        emojiSize = Math.round(getTextSize() * 1.5f);
    }

    public void setEmojiSize(int size) {
        emojiSize = size;
    }

    public int getEmojiSize() {
        return emojiSize;
    }

    /** The picture size of an emoji of this type. */
    protected int sizeOf(String type) {
        return emojiSize;
    }

    /** A single sticker: one row [code, "2"]. */
    public void showSticker(String code) {
        showEmojis(new JSONArray().put(new JSONArray().put(code).put("2")));
    }

    /** Text only (no emoji codes) is shown at once, without looking anything up. */
    public void showEmojis(JSONArray rows) {
        shown = rows;
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            JSONArray row = rows.optJSONArray(i);
            // optString gives "" for a missing type, so a row without one counts as a code too.
            if (!"0".equals(row.optString(1))) {
                codes.add(row.optString(0));
            }
        }
        // The empty map makes this first pass bracket every code.
        setText(build(rows, new HashMap<>()));
        if (codes.isEmpty()) {
            return;
        }
        EmojiManager.getInstance().loadEmojis(codes, new EmojiCallback() {
            @Override
            public void onEmojisLoaded(List<Emoji> emojis) {
                Map<String, Bitmap> pictures = new HashMap<>();
                // Runs off the main thread; a code whose image gives no bitmap is left out of
                // pictures and stays bracketed.
                TaskExecutor.execute(() -> {
                    for (Emoji emoji : emojis) {
                        Bitmap bitmap = ImageLoader.bitmap(emoji.getMainImage());
                        if (bitmap != null) {
                            pictures.put(emoji.getEmoCode(), bitmap);
                        }
                    }
                    MAIN.post(() -> {
                        // Identity check: after showEmojis(A) then showEmojis(B), A's late post
                        // finds shown == B and is dropped.
                        if (shown == rows) {
                            setText(build(rows, pictures));
                        }
                    });
                });
            }

            @Override
            public void onError(Throwable error) {
            }
        });
    }

    private CharSequence build(JSONArray rows, Map<String, Bitmap> pictures) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        for (int i = 0; i < rows.length(); i++) {
            JSONArray row = rows.optJSONArray(i);
            String value = row.optString(0);
            String type = row.optString(1);
            Bitmap picture = pictures.get(value);
            if ("0".equals(type)) {
                text.append(value);
            } else if (picture == null) {
                text.append("[").append(value).append("]");
            } else {
                int start = text.length();
                // The span covers the code's own characters, so the text keeps the code while a
                // square picture of sizeOf(type) is drawn in its place.
                text.append(value);
                BitmapDrawable drawable = new BitmapDrawable(getResources(), picture);
                drawable.setBounds(0, 0, sizeOf(type), sizeOf(type));
                text.setSpan(new ImageSpan(drawable), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return text;
    }
}
