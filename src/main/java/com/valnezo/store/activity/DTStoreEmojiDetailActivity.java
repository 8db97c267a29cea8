/*
 * Shows one emoji as a sticker, centred and drawn at 200 dp, from the code passed in the starting
 * intent.
 */
package com.valnezo.store.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;

import com.ixdetec.bqmmsdk.view.EmojiTextView;

/**
 * One emoji shown large; its code comes in the extra "Emoji_Detail_Code".
 */
public class DTStoreEmojiDetailActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EmojiTextView view = new EmojiTextView(this);
        view.setGravity(Gravity.CENTER);
        // Converts 200 dp to pixels by the screen density, so a density of 2.0 gives 400 px.
        view.setEmojiSize(Math.round(200 * getResources().getDisplayMetrics().density));
        setContentView(view);
        String code = getIntent().getStringExtra("Emoji_Detail_Code");
        view.showSticker(code);
    }
}
