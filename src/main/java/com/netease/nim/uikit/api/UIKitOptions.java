package com.netease.nim.uikit.api;

/**
 * Options of the UI kit, given to NimUIKit.init.
 */
public class UIKitOptions {
    /**
     * Folder for the kit's cached files (audio, images); null keeps the app cache folder.
     */
    public String appCacheDir;
}
