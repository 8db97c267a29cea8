/* Stand-in for the NetEase AV call SDK (not served here): places no real call and connects no peer. */
package com.netease.nimlib.sdk.avchat.constant;

/** How a call recorded in the session ended. */
public enum AVChatRecordState {
    Success, Missed, Rejected, Canceled
}
