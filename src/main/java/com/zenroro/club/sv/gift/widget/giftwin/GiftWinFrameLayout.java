/*
 * A strip view that shows one GiftWinMessage for 4 s. show builds one styled text from the
 * message's segments, keeping only those typed "text" and coloring each with its own color string,
 * then loads the gift picture, slides the strip in and posts a hide runnable. When that runnable
 * fires the strip clears its message, hides and calls its listener, through which GiftWinManager
 * gives it the next waiting notice. release stops the timer and hides without calling the
 * listener.
 */
package com.zenroro.club.sv.gift.widget.giftwin;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenroro.club.sv.room.bean.RichMessage;
import com.zenroro.club.sv.util.CommonUtil;
import com.wealove.chat.R;

/**
 * One win strip: the gift picture and the colored text segments of a GiftWinMessage, shown for
 * 4 s. setGiftBg picks the strip color (1 gold, 2 purple).
 */
public class GiftWinFrameLayout extends FrameLayout {

    public static final long SHOW_MILLIS = 4000;

    interface OnWinFreeListener {
        void onWinFree(GiftWinFrameLayout layout);
    }

    private ImageView giftImage;
    private TextView winText;
    private GiftWinMessage current;
    /**
     * Starts at 1, but no background is applied until setGiftBg is called; getGiftBg just reports
     * this stored value.
     */
    private int giftBg = 1;
    private OnWinFreeListener freeListener;

    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            current = null;
            setVisibility(INVISIBLE);
            if (freeListener != null) {
                freeListener.onWinFree(GiftWinFrameLayout.this);
            }
        }
    };

    public GiftWinFrameLayout(Context context) {
        super(context);
        init();
    }

    public GiftWinFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.gift_win_item, this, true);
        giftImage = findViewById(R.id.gift_win_image);
        winText = findViewById(R.id.gift_win_text);
        setVisibility(INVISIBLE);
    }

    void setOnWinFreeListener(OnWinFreeListener listener) {
        this.freeListener = listener;
    }

    public void setGiftBg(int type) {
        this.giftBg = type;
        // Any value other than 2, including 1 and 0, gets the first background.
        setBackgroundResource(type == 2 ? R.drawable.gift_win_bg_2 : R.drawable.gift_win_bg_1);
    }

    public int getGiftBg() {
        return giftBg;
    }

    public boolean isFree() {
        return current == null;
    }

    public GiftWinMessage getCurrent() {
        return current;
    }

    public void show(GiftWinMessage message) {
        current = message;
        // Calling show while a notice is up replaces it and restarts the full 4 s from now.
        removeCallbacks(hide);
        SpannableStringBuilder text = new SpannableStringBuilder();
        if (message.getMessages() != null) {
            for (RichMessage part : message.getMessages()) {
                // Null segments, segments without content and non-text segments are skipped, so a
                // notice with no text segments shows an empty text.
                if (part == null || part.getContent() == null || !"text".equals(part.getType())) {
                    continue;
                }
                // start and the new length bound exactly this segment, e.g. after "Tom " (4 chars)
                // a segment "won" spans 4 to 7.
                int start = text.length();
                text.append(part.getContent());
                try {
                    if (part.getColor() != null) {
                        // Color.parseColor throws IllegalArgumentException on an unknown color
                        // string; the catch lets that segment keep the default color instead of
                        // stopping the whole notice.
                        text.setSpan(new ForegroundColorSpan(Color.parseColor(part.getColor())), start, text.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                } catch (IllegalArgumentException ignored) {
                }
            }
        }
        winText.setText(text);
        CommonUtil.loadCenterCropImage(getContext(), message.getGiftUrl(), 0, giftImage);
        setVisibility(VISIBLE);
        startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.push_down_in));
        postDelayed(hide, SHOW_MILLIS);
    }

    public void release() {
        removeCallbacks(hide);
        current = null;
        setVisibility(INVISIBLE);
    }
}
