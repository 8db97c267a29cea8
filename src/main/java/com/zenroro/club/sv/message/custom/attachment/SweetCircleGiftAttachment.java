/*
 * A gift message tied to one sweet-circle post. The gift fields and getters come from
 * GiftAttachment, but the type reported is custom_sweet_circle_gift instead of custom_gift, so
 * MessageType.typeOf tells the two apart.
 */
package com.zenroro.club.sv.message.custom.attachment;

import com.zenroro.club.sv.bean.sweetcircle.SweetCircleDynamic;
import com.zenroro.club.sv.message.model.MessageType;

/**
 * 送给一条甜蜜圈动态的礼物：礼物之外带上那条动态。
 */
public class SweetCircleGiftAttachment extends GiftAttachment {
    private SweetCircleDynamic dynamic;

    public SweetCircleGiftAttachment(String giftId, int giftNum, SweetCircleDynamic dynamic) {
        super(giftId, giftNum);
        this.dynamic = dynamic;
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.custom_sweet_circle_gift;
    }

    public SweetCircleDynamic getDynamic() {
        return dynamic;
    }
}
