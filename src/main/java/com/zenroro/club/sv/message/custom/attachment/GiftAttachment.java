package com.zenroro.club.sv.message.custom.attachment;

import com.zenroro.club.sv.message.model.MessageType;

/**
 * 礼物消息的附件：礼物 id、数量、名称、价值（能量）、礼物类型和特效。
 */
public class GiftAttachment extends CustomAttachment {
    private String presentId;
    private int giftNum;
    private String giftName;
    private int giftCoin;
    private int giftType;
    private String giftEffect;

    public GiftAttachment() {
    }

    public GiftAttachment(String presentId, int giftNum, String giftName, int giftCoin, int giftType, String giftEffect) {
        this.presentId = presentId;
        this.giftNum = giftNum;
        this.giftName = giftName;
        this.giftCoin = giftCoin;
        this.giftType = giftType;
        this.giftEffect = giftEffect;
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.custom_gift;
    }

    public String getPresentId() {
        return presentId;
    }

    public void setPresentId(String presentId) {
        this.presentId = presentId;
    }

    public int getGiftNum() {
        return giftNum;
    }

    public void setGiftNum(int giftNum) {
        this.giftNum = giftNum;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public int getGiftCoin() {
        return giftCoin;
    }

    public void setGiftCoin(int giftCoin) {
        this.giftCoin = giftCoin;
    }

    public int getGiftType() {
        return giftType;
    }

    public void setGiftType(int giftType) {
        this.giftType = giftType;
    }

    public String getGiftEffect() {
        return giftEffect;
    }

    public void setGiftEffect(String giftEffect) {
        this.giftEffect = giftEffect;
    }
}
