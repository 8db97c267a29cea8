/* Stand-in for the NetEase AV call SDK (not served here): places no real call and connects no peer. */
package com.netease.nimlib.sdk.avchat.model;

/** Passed to AVChatStateObserver only; the stand-in never produces one. */
public class AVChatVideoFrame {
}
