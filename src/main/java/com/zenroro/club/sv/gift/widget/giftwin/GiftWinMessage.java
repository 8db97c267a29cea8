package com.zenroro.club.sv.gift.widget.giftwin;

import com.zenroro.club.sv.room.bean.RichMessage;

import java.util.List;

/**
 * A win notice: its level (1 a lucky-gift win, 2 a marquee), the gift, its picture, the avatar
 * shown beside it, when it came, the user and the colored text segments.
 */
public class GiftWinMessage {

    private final int level;
    private final String giftId;
    private final String giftName;
    private final String giftUrl;
    private final String appface;
    private final long time;
    private final String uid;
    private final List<RichMessage> messages;

    public GiftWinMessage(int level, String giftId, String giftName, String giftUrl, String appface,
                          long time, String uid, List<RichMessage> messages) {
        this.level = level;
        this.giftId = giftId;
        this.giftName = giftName;
        this.giftUrl = giftUrl;
        this.appface = appface;
        this.time = time;
        this.uid = uid;
        this.messages = messages;
    }

    public int getLevel() {
        return level;
    }

    public String getGiftId() {
        return giftId;
    }

    public String getGiftName() {
        return giftName;
    }

    public String getGiftUrl() {
        return giftUrl;
    }

    public String getAppface() {
        return appface;
    }

    public long getTime() {
        return time;
    }

    public String getUid() {
        return uid;
    }

    public List<RichMessage> getMessages() {
        return messages;
    }
}
