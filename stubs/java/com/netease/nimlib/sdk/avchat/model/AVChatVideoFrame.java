/* Stand-in for the NetEase AV call SDK (not served here): no media; a test or the start command plays the peer (AVChatManager). */
package com.netease.nimlib.sdk.avchat.model;

/** Passed to AVChatStateObserver only; the stand-in never produces one. */
public class AVChatVideoFrame {
}
