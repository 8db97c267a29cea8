package com.zenroro.club.sv.avchat;

/**
 * Process-wide mutable statics with no locking. callType starts at 1.
 */
public class AvChatFlags {
    public static boolean inCalling = false;
    public static int callType = 1;
}
