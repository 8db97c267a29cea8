/*
 * Shows at most one box at a time and counts down once a second on the view's own message queue
 * until the box hides itself or is tapped. showBox cancels any running countdown before starting
 * the new one, so two ticks never run together.
 */
package com.zenroro.club.sv.room.view.gift;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenroro.club.sv.bean.RoomBox;
import com.wealove.chat.R;

/**
 * 宝箱: a dropped box stays for its boxTime seconds with a countdown; a tap opens it once (the
 * callback asks the server for the prize) and hides it. A new box replaces the shown one.
 */
public class GiftBoxLayout extends FrameLayout {

    public interface GiftBoxCallback {
        void onOpen();
    }

    private TextView countdownText;
    private RoomBox box;
    private GiftBoxCallback callback;
    private int remaining;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Counts whole seconds. With boxTime 3 it shows 3s, then 2s and 1s, and the third tick
            // reaches 0 and clears the box.
            remaining--;
            if (remaining <= 0) {
                clearBox();
            } else {
                countdownText.setText(remaining + "s");
                postDelayed(this, 1000);
            }
        }
    };

    public GiftBoxLayout(Context context) {
        super(context);
        init();
    }

    public GiftBoxLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.room_gift_box, this, true);
        countdownText = findViewById(R.id.gift_box_countdown);
        setVisibility(GONE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read before clearBox sets callback to null, so the open request still reaches
                // the box's own callback.
                GiftBoxCallback cb = callback;
                clearBox();
                if (cb != null) {
                    cb.onOpen();
                }
            }
        });
    }

    public void showBox(RoomBox box, GiftBoxCallback callback) {
        removeCallbacks(tick);
        this.box = box;
        this.callback = callback;
        // A box without a positive time lasts 30 s.
        remaining = box.getBoxTime() > 0 ? box.getBoxTime() : 30;
        countdownText.setText(remaining + "s");
        setVisibility(VISIBLE);
        postDelayed(tick, 1000);
    }

    public RoomBox getBox() {
        return box;
    }

    public void clearBox() {
        removeCallbacks(tick);
        box = null;
        callback = null;
        // Hiding the whole view also keeps taps from reaching the open listener.
        setVisibility(GONE);
    }
}
