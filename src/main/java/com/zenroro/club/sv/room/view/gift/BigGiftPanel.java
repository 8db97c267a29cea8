/*
 * Shows two overlays in one frame: a queue of large gift animations and a single text banner. Each
 * is hidden again by a timed Runnable on the main-thread handler. showGift adds to giftQueue and
 * starts playNext only when nothing is playing. Each gift's end runnable hides the gift and calls
 * playNext, so the queue drains one entry at a time until poll returns null. The banner has no
 * queue: a new text replaces the one shown and restarts its timer.
 */
package com.zenroro.club.sv.room.view.gift;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenroro.club.sv.bean.RoomLevelUpTips;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.util.CommonUtil;
import com.wealove.chat.R;

import java.util.LinkedList;

/**
 * 大礼物与横幅层. Big gifts (style above 0) play one after another, 4 s each, as the gift picture
 * with the sender's avatar and count. The banner strip shows a lucky-gift win ("X ×n 喜中m能量")
 * or a level-up notice for 3 s. clear drops what is queued; release also stops the timers.
 */
public class BigGiftPanel extends FrameLayout {

    private static final long GIFT_MILLIS = 4000;
    private static final long BANNER_MILLIS = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Each entry is {giftId, count, appface, extra} in that order, and playNext casts the slots
     * back by position.
     */
    private final LinkedList<Object[]> giftQueue = new LinkedList<>();
    private View giftLayout;
    private ImageView giftImage;
    private ImageView senderAvatar;
    private TextView giftCount;
    private TextView bannerText;
    /**
     * Set by playNext and cleared by giftEnd or clear. While it is true, showGift only queues.
     */
    private boolean playing = false;

    private final Runnable giftEnd = new Runnable() {
        @Override
        public void run() {
            giftLayout.setVisibility(GONE);
            playing = false;
            playNext();
        }
    };

    private final Runnable bannerEnd = new Runnable() {
        @Override
        public void run() {
            bannerText.setVisibility(GONE);
        }
    };

    public BigGiftPanel(Context context) {
        super(context);
        init();
    }

    public BigGiftPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.room_big_gift_panel, this, true);
        giftLayout = findViewById(R.id.big_gift_layout);
        giftImage = findViewById(R.id.big_gift_image);
        senderAvatar = findViewById(R.id.big_gift_sender_avatar);
        giftCount = findViewById(R.id.big_gift_count);
        bannerText = findViewById(R.id.big_gift_banner);
        giftLayout.setVisibility(GONE);
        bannerText.setVisibility(GONE);
    }

    /**
     * A lucky-gift win: the gift name, how many were sent and the coins won.
     */
    public void showBanner(String giftName, int giftNum, int winCoin) {
        // A null gift name becomes an empty string, so the format never prints null.
        showBannerText(getContext().getString(R.string.big_gift_win_banner, giftName == null ? "" : giftName,
                giftNum, CommonUtil.formatWanCount(winCoin)));
    }

    public void showLevelUpTips(RoomLevelUpTips tips) {
        if (tips == null) {
            return;
        }
        // A message sent with the tips is shown as is. Only without one is the text built from
        // nickname and level.
        String text = !TextUtils.isEmpty(tips.getMsg()) ? tips.getMsg()
                : getContext().getString(R.string.big_gift_level_up, tips.getNickname() == null ? "" : tips.getNickname(), tips.getLevel());
        showBannerText(text);
    }

    private void showBannerText(String text) {
        // Dropping the earlier timer lets a new banner stay its full 3 s instead of vanishing when
        // the previous one's time runs out.
        handler.removeCallbacks(bannerEnd);
        bannerText.setText(text);
        bannerText.setVisibility(VISIBLE);
        bannerText.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.push_down_in));
        handler.postDelayed(bannerEnd, BANNER_MILLIS);
    }

    /**
     * Queues a big gift. Gifts of style 0 are shown by the small gift slots only.
     */
    public void showGift(int giftId, int giftStyle, int count, String appface, String extra) {
        if (giftStyle <= 0) {
            return;
        }
        giftQueue.add(new Object[]{giftId, count, appface, extra});
        if (!playing) {
            playNext();
        }
    }

    public int getQueuedCount() {
        return giftQueue.size();
    }

    public boolean isPlaying() {
        return playing;
    }

    private void playNext() {
        // An empty queue ends the chain here with playing already false, so the next showGift
        // starts at once.
        Object[] gift = giftQueue.poll();
        if (gift == null) {
            return;
        }
        playing = true;
        int giftId = (Integer) gift[0];
        String extra = (String) gift[3];
        // An extra starting with http is used as the image address; otherwise the picture comes
        // from the gift id. E.g. an empty extra with giftId 12 uses
        // ServerConfig.getGiftImageUrl(12).
        String url = !TextUtils.isEmpty(extra) && extra.startsWith("http") ? extra : ServerConfig.getGiftImageUrl(giftId);
        CommonUtil.loadCenterCropImage(getContext(), url, 0, giftImage);
        CommonUtil.loadCenterCropImage(getContext(), (String) gift[2], R.drawable.default_newblogfaceico, senderAvatar);
        // Shows the count with an x prefix, e.g. 5 gives x5.
        giftCount.setText("x" + gift[1]);
        giftLayout.setVisibility(VISIBLE);
        giftLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.push_down_in));
        handler.postDelayed(giftEnd, GIFT_MILLIS);
    }

    public void clear() {
        giftQueue.clear();
        handler.removeCallbacks(giftEnd);
        handler.removeCallbacks(bannerEnd);
        // Reset so a gift queued after clear plays at once, rather than waiting for a giftEnd that
        // was just removed.
        playing = false;
        giftLayout.setVisibility(GONE);
        bannerText.setVisibility(GONE);
    }

    public void release() {
        clear();
        // Also drops anything else posted to this handler.
        handler.removeCallbacksAndMessages(null);
    }
}
