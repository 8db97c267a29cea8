/*
 * Holds the data of a gift message and reports it as custom_gift. Only the gift id and count come
 * in through the constructor. The other fields have no setters here, so they start as null or 0.
 */
package com.zenroro.club.sv.message.custom.attachment;

import com.zenroro.club.sv.message.model.MessageType;

/**
 * 礼物消息的附件：礼物 id、数量、名称、图片、礼物类型和特效，收礼方得到的蜜友豆（bonus），
 * 以及送礼中奖得到的能量（winGold，0 为没中奖）。
 */
public class GiftAttachment extends CustomAttachment {
    private String giftId;
    private int giftNum;
    private String giftName;
    private String imageUrl;
    private int giftType;
    private String giftEffect;
    private int bonus;
    private int winGold;

    /**
     * An object built this way has null name, image and effect, and 0 for type, bonus and winGold;
     * a winGold of 0 means no win.
     */
    public GiftAttachment(String giftId, int giftNum) {
        this.giftId = giftId;
        this.giftNum = giftNum;
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.custom_gift;
    }

    public String getGiftId() {
        return giftId;
    }

    public int getGiftNum() {
        return giftNum;
    }

    public String getGiftName() {
        return giftName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getGiftType() {
        return giftType;
    }

    public String getGiftEffect() {
        return giftEffect;
    }

    public int getBonus() {
        return bonus;
    }

    public int getWinGold() {
        return winGold;
    }
}
