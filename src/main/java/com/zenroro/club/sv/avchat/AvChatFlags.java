/*
 * Static, mutable call flags that the whole process shares.
 */
package com.zenroro.club.sv.avchat;

public class AvChatFlags {
    public static boolean inCalling = false;
    public static int callType = 1;
    // 通话录制模式的默认值（服务器未给出时）
    public static int defaultRecordMode = 0;
}
