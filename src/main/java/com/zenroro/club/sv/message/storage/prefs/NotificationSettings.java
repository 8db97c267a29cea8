/*
 * Reads and writes one flag in the "notification_settings" preferences file.
 */
package com.zenroro.club.sv.message.storage.prefs;

import com.zenroro.club.sv.common.utils.PreferenceHelper;
import com.zenroro.club.sv.message.AppContext;

/**
 * Whether IM messages raise notifications; on unless the user turned them off.
 */
public class NotificationSettings {
    private static final String FILE = "notification_settings";
    private static final String KEY_ENABLED = "notification_enabled";

    public static boolean isNotificationEnabled() {
        // Defaults to true when the key has never been written; the stored value is unboxed from a
        // Boolean.
        return (Boolean) PreferenceHelper.getInstance(AppContext.getContext(), FILE).get(KEY_ENABLED, true);
    }

    public static void setNotificationEnabled(boolean enabled) {
        PreferenceHelper.getInstance(AppContext.getContext(), FILE).put(KEY_ENABLED, enabled);
    }
}
