package com.zenroro.club.sv.room.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One marquee line: its background, its rich text, the room it leads to (null: none) and the gift
 * it is about.
 */
public class MarqueeMessage implements Serializable {
    private int bgResId;
    private List<RichMessage> richText;
    private String roomid;
    private int giftId;

    public int getBgResId() {
        return bgResId;
    }

    public void setBgResId(int bgResId) {
        this.bgResId = bgResId;
    }

    public List<RichMessage> getRichText() {
        return richText;
    }

    public void setRichText(List<RichMessage> richText) {
        this.richText = richText;
    }

    public String getRoomid() {
        return roomid;
    }

    public void setRoomid(String roomid) {
        this.roomid = roomid;
    }

    public int getGiftId() {
        return giftId;
    }

    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }
}
