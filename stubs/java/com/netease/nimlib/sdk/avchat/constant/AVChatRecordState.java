/* Stand-in for the NetEase AV call SDK (not served here): no media; a test or the start command plays the peer (AVChatManager). */
package com.netease.nimlib.sdk.avchat.constant;

/** How a call recorded in the session ended. */
public enum AVChatRecordState {
    Success, Missed, Rejected, Canceled
}
