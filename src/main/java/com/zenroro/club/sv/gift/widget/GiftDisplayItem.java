package com.zenroro.club.sv.gift.widget;

/**
 * One gift line for the small gift slots: which gift, the text ("送了3个X"), the count, the combo
 * number, the gift picture and the sender. A later item with the same sender and gift continues
 * the combo of the one on screen.
 */
public class GiftDisplayItem {

    private final String giftId;
    private final String giftText;
    private final int giftCount;
    private int combo;
    private final String giftUrl;
    private final String uid;
    private final String nickname;
    private final String appface;
    private Long sendTime;

    public GiftDisplayItem(String giftId, String giftText, int giftCount, int combo, String giftUrl,
                           String uid, String nickname, String appface, Long sendTime) {
        this.giftId = giftId;
        this.giftText = giftText;
        this.giftCount = giftCount;
        this.combo = combo;
        this.giftUrl = giftUrl;
        this.uid = uid;
        this.nickname = nickname;
        this.appface = appface;
        this.sendTime = sendTime;
    }

    public String getGiftId() {
        return giftId;
    }

    public String getGiftText() {
        return giftText;
    }

    public int getGiftCount() {
        return giftCount;
    }

    public int getCombo() {
        return combo;
    }

    public void setCombo(int combo) {
        this.combo = combo;
    }

    public String getGiftUrl() {
        return giftUrl;
    }

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAppface() {
        return appface;
    }

    public Long getSendTime() {
        return sendTime;
    }

    public void setSendTime(Long sendTime) {
        this.sendTime = sendTime;
    }

    /**
     * Same sender and same gift.
     */
    public boolean sameCombo(GiftDisplayItem other) {
        return other != null && giftId != null && giftId.equals(other.giftId)
                && uid != null && uid.equals(other.uid);
    }
}
