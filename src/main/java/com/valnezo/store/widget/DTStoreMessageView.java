package com.valnezo.store.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.ixdetec.bqmmsdk.view.EmojiTextView;

import org.json.JSONArray;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A message's text or sticker: a sticker (an emoji code) is drawn at the sticker size, the codes
 * written "[code]" in a text at the emoji size.
 */
public class DTStoreMessageView extends EmojiTextView {
    private static final Pattern CODE = Pattern.compile("\\[([^\\[\\]]+)]");
    private int stickerSize;

    public DTStoreMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        stickerSize = getEmojiSize() * 3;
    }

    public void setStickerSize(int size) {
        stickerSize = size;
    }

    @Override
    protected int sizeOf(String type) {
        return "2".equals(type) ? stickerSize : super.sizeOf(type);
    }

    public void showText(String text) {
        JSONArray rows = new JSONArray();
        Matcher m = CODE.matcher(text == null ? "" : text);
        int at = 0;
        while (m.find()) {
            rows.put(new JSONArray().put(text.substring(at, m.start())).put("0"));
            rows.put(new JSONArray().put(m.group(1)).put("1"));
            at = m.end();
        }
        rows.put(new JSONArray().put(text == null ? "" : text.substring(at)).put("0"));
        showEmojis(rows);
    }
}
