/* Stand-in for the NetEase AV call SDK (not served here): places no real call and connects no peer. */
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
