/* Stand-in for the NetEase AV call SDK (not served here): no media; a test or the start command plays the peer (AVChatManager). */
package com.netease.nimlib.sdk.avchat.model;

import java.io.Serializable;

public class AVChatNotifyOption implements Serializable {
    /** Handed to the callee with the call (here: kept in the call's AVChatData extra). */
    public String extendMessage;
    /** Whether the call keeps ringing while the callee is offline. */
    public boolean forceKeepCalling = true;
    /** The push sound file for an offline callee. */
    public String pushSound;
}
