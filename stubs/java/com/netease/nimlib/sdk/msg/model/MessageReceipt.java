/* Stand-in for the NetEase IM SDK (not served here): no network; state is kept in memory. */
package com.netease.nimlib.sdk.msg.model;

/** A peer's read receipt; no peer here sends one. */
public class MessageReceipt {
}
