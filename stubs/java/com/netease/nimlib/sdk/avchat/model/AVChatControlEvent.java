/* Stand-in for the NetEase AV call SDK (not served here): no media; a test or the start command plays the peer (AVChatManager). */
package com.netease.nimlib.sdk.avchat.model;

/** A control command sent by the peer during a call (e.g. 3 video on, 4 video off, 13/14 recording). */
public class AVChatControlEvent extends AVChatCommonEvent {
    private final byte controlCommand;

    public AVChatControlEvent(long chatId, String account, byte controlCommand) {
        super(chatId, account, System.currentTimeMillis());
        this.controlCommand = controlCommand;
    }

    public byte getControlCommand() {
        return controlCommand;
    }
}
