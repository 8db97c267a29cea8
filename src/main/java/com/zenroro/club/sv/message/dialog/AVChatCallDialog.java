package com.zenroro.club.sv.message.dialog;

import android.app.Activity;

import com.netease.nimlib.sdk.avchat.constant.AVChatType;

/**
 * The same prompt as CallLimitDialog, for callers that pass the call type as 4 (audio) or
 * 3 (video) and the chat session container first (not used).
 */
public class AVChatCallDialog extends CallLimitDialog {

    public AVChatCallDialog(Object container, Activity activity, int type) {
        super(activity, type == 3 ? AVChatType.VIDEO : AVChatType.AUDIO);
    }
}
