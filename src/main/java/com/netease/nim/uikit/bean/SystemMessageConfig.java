package com.netease.nim.uikit.bean;

import java.util.HashSet;
import java.util.Set;

/**
 * Official accounts whose messages show no unread count (system notices).
 */
public class SystemMessageConfig {
    private static final Set<String> silentOfficialIds = new HashSet<>();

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
