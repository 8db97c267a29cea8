package com.zenroro.club.sv.manager.share;

/**
 * What is being shared right now, so the share's answer (WeChat comes back through its entry
 * activity) can be told apart.
 */
public class ShareManager {

    public enum ShareStatus {
        None, Room, VideoShow
    }

    private static ShareStatus shareStatus = ShareStatus.None;

    public static void setShareStatus(ShareStatus status) {
        shareStatus = status;
    }

    public static ShareStatus getShareStatus() {
        return shareStatus;
    }
}
