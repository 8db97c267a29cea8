package com.ixdetec.bqmmsdk.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Switches of the store, read from its settings ("offline_mode", "download_blocked"); both are off
 * unless a host sets them.
 */
public class AppConfig {
    public static boolean isOfflineMode() {
        return PackageSettings.getInstance().getFlag("offline_mode");
    }

    public static boolean isDownloadBlocked() {
        return PackageSettings.getInstance().getFlag("download_blocked");
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
