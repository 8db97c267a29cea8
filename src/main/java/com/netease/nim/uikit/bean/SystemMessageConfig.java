package com.netease.nim.uikit.bean;

import com.netease.nim.uikit.api.NimUIKit;
import com.zenroro.club.sv.common.utils.PreferenceHelper;

import java.util.HashSet;
import java.util.Set;

/**
 * The official accounts: the system account whose notices open the official message list, the
 * customer-service account (initCfg's xiaona, "Customer_uid" in file_settings) and the account of
 * system tips ("911"); and those of them whose messages show no unread count.
 */
public class SystemMessageConfig {
    private static final String SYSTEM_MESSAGE_UID = "10000";
    private static final String SYSTEM_TIPS_UID = "911";
    private static final Set<String> silentOfficialIds = new HashSet<>();

    public static String getSystemMessageUid() {
        return SYSTEM_MESSAGE_UID;
    }

    public static String getCustomUid() {
        return String.valueOf(PreferenceHelper.getInstance(NimUIKit.getContext(), "file_settings").get("Customer_uid", 0));
    }

    /** An official account of any kind (no stranger). */
    public static boolean isOfficialId(String account) {
        return isOfficialIdShow(account) || SYSTEM_TIPS_UID.equals(account);
    }

    /** An official account that has a row in the conversation list: the system and the service account. */
    public static boolean isOfficialIdShow(String account) {
        return SYSTEM_MESSAGE_UID.equals(account) || getCustomUid().equals(account);
    }

    public static boolean isOfficialIdShowNone(String account) {
        synchronized (silentOfficialIds) {
            return account != null && silentOfficialIds.contains(account);
        }
    }

    public static void setOfficialIdShowNone(String account, boolean showNone) {
        synchronized (silentOfficialIds) {
            if (showNone) {
                silentOfficialIds.add(account);
            } else {
                silentOfficialIds.remove(account);
            }
        }
    }
}
