/*
 * A slot view that shows one GiftDisplayItem at a time and hides itself on a timer. showGift
 * either starts a new display (loads avatar and gift images, sets the texts, slides in) or, for
 * the same sender and gift as the one shown, only updates the combo count; both restart the 3 s
 * hide runnable posted on this view. When that runnable fires the slot clears its gift, hides and
 * calls its listener, through which GiftPanelManager hands it a waiting gift. release cancels the
 * timer and hides without calling the listener.
 */
package com.zenroro.club.sv.gift.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenroro.club.sv.util.CommonUtil;
import com.wealove.chat.R;

/**
 * One small gift slot: sender avatar and nickname, the gift text and picture, and the combo
 * count. A shown gift stays 3 s after its last combo, then the slot frees itself and tells the
 * manager.
 */
public class GiftFrameLayout extends FrameLayout {

    public static final long SHOW_MILLIS = 3000;

    interface OnSlotFreeListener {
        void onSlotFree(GiftFrameLayout layout);
    }

    private ImageView avatar;
    private TextView nickname;
    private TextView giftText;
    private ImageView giftImage;
    private TextView comboText;
    private GiftDisplayItem current;
    private OnSlotFreeListener slotFreeListener;

    /**
     * current is cleared before the listener runs, so isFree is already true when the manager
     * dispatches to this slot.
     */
    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            current = null;
            setVisibility(INVISIBLE);
            if (slotFreeListener != null) {
                slotFreeListener.onSlotFree(GiftFrameLayout.this);
            }
        }
    };

    public GiftFrameLayout(Context context) {
        super(context);
        init();
    }

    public GiftFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.gift_frame_item, this, true);
        avatar = findViewById(R.id.gift_frame_avatar);
        nickname = findViewById(R.id.gift_frame_nickname);
        giftText = findViewById(R.id.gift_frame_text);
        giftImage = findViewById(R.id.gift_frame_image);
        comboText = findViewById(R.id.gift_frame_combo);
        // Starts hidden and free; nothing shows until showGift.
        setVisibility(INVISIBLE);
    }

    void setOnSlotFreeListener(OnSlotFreeListener listener) {
        this.slotFreeListener = listener;
    }

    public boolean isFree() {
        return current == null;
    }

    public GiftDisplayItem getCurrentGift() {
        return current;
    }

    public void showGift(GiftDisplayItem item) {
        // Compared before current is replaced; a free slot has current null, which sameCombo
        // rejects, so the first gift in a slot always takes the full display path.
        boolean continued = item.sameCombo(current);
        current = item;
        // Dropping the pending hide makes each combo keep the slot up until 3 s after the latest
        // gift.
        removeCallbacks(hide);
        if (!continued) {
            CommonUtil.loadCenterCropImage(getContext(), item.getAppface(), R.drawable.default_newblogfaceico, avatar);
            CommonUtil.loadCenterCropImage(getContext(), item.getGiftUrl(), 0, giftImage);
            nickname.setText(item.getNickname());
            giftText.setText(item.getGiftText());
            setVisibility(VISIBLE);
            startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.push_down_in));
        }
        // A combo of 0 or below still reads x1, e.g. combo 0 shows "x1" and combo 5 shows "x5".
        comboText.setText("x" + Math.max(1, item.getCombo()));
        postDelayed(hide, SHOW_MILLIS);
    }

    public void release() {
        removeCallbacks(hide);
        current = null;
        setVisibility(INVISIBLE);
    }
}
