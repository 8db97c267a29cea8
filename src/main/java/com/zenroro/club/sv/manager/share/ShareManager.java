package com.zenroro.club.sv.manager.share;

/**
 * What is being shared right now, so the share's answer (WeChat comes back through its entry
 * activity) can be told apart.
 */
public class ShareManager {

    public enum ShareStatus {
        None, Room, VideoShow
    }

    public enum ShareScene {
        None
    }

    private static ShareStatus shareStatus = ShareStatus.None;
    private static ShareScene shareScene = ShareScene.None;

    public static void setShareStatus(ShareStatus status) {
        shareStatus = status;
    }

    public static ShareStatus getShareStatus() {
        return shareStatus;
    }

    public static void setShareScene(ShareScene scene) {
        shareScene = scene;
    }

    /** The share went through: nothing is being shared any more. */
    public static void onShareSuccess() {
        shareStatus = ShareStatus.None;
        shareScene = ShareScene.None;
    }
}
