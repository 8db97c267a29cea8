/*
 * Reads and writes the earpiece setting for voice messages in a private preferences file. Without
 * a kit context, reads give false and writes are skipped.
 */
package com.netease.nim.uikit.business.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.nim.uikit.api.NimUIKit;

/**
 * The kit's user settings, kept in the "nim_user_preferences" preferences.
 */
public class UserPreferences {
    private static final String KEY_EARPHONE_MODE = "earphone_mode";

    private static SharedPreferences prefs() {
        Context context = NimUIKit.getContext();
        // Null when NimUIKit has no context yet, so both callers check for null and nothing fails
        // before the kit is set up.
        return context == null ? null : context.getSharedPreferences("nim_user_preferences", Context.MODE_PRIVATE);
    }

    /** Audio messages play through the earpiece; off by default. */
    public static boolean isEarPhoneModeEnable() {
        SharedPreferences prefs = prefs();
        return prefs != null && prefs.getBoolean(KEY_EARPHONE_MODE, false);
    }

    public static void setEarPhoneModeEnable(boolean on) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putBoolean(KEY_EARPHONE_MODE, on).apply();
        }
    }
}
