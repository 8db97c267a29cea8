/* Stand-in for the NetEase IM SDK (not served here): no network; state is kept in memory. */
package com.netease.nimlib.sdk.msg.constant;

public enum MsgTypeEnum {
    text, audio, custom, tip
}
