package com.zenroro.club.sv.room.view.marquee;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.room.bean.MarqueeMessage;
import com.zenroro.club.sv.util.CommonUtil;
import com.wealove.chat.R;

/**
 * The gift marquee: a big gift sent in some room runs across with the gift's icon; tapping it
 * leads to that room (getRoomid).
 */
public class MarqueeSendGiftLayout extends MarqueeSystemFrameLayout {

    private final ImageView giftIcon;

    public MarqueeSendGiftLayout(Context context) {
        this(context, null);
    }

    public MarqueeSendGiftLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        giftIcon = new ImageView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(22), dp(22));
        params.leftMargin = dp(4);
        contentLayout.addView(giftIcon, params);
        contentLayout.setBackgroundResource(R.drawable.room_marquee_gift_bg);
    }

    @Override
    protected void bind(MarqueeMessage message) {
        super.bind(message);
        if (message.getGiftId() > 0) {
            giftIcon.setVisibility(View.VISIBLE);
            CommonUtil.loadImageCrossFade(getContext(), ServerConfig.getGiftImageUrl(message.getGiftId()), 0, giftIcon);
        } else {
            giftIcon.setVisibility(View.GONE);
        }
    }

    /**
     * The room of the marquee on screen, or null when it leads nowhere.
     */
    public String getRoomid() {
        MarqueeMessage current = getCurrent();
        return current == null ? null : current.getRoomid();
    }
}
