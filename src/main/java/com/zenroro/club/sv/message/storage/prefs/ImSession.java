package com.zenroro.club.sv.message.storage.prefs;

import com.zenroro.club.sv.common.utils.PreferenceHelper;
import com.zenroro.club.sv.message.AppContext;

/**
 * The IM account and its token, saved after an IM login so the next start logs in again. They
 * live in the "login_params" preferences, which logout clears.
 */
public class ImSession {
    private static final String FILE = "login_params";
    private static final String KEY_ACCOUNT = "im_account";
    private static final String KEY_TOKEN = "im_token";

    private static PreferenceHelper store() {
        return PreferenceHelper.getInstance(AppContext.getContext(), FILE);
    }

    public static String getAccountId() {
        return (String) store().get(KEY_ACCOUNT, "");
    }

    public static String getAccountToken() {
        return (String) store().get(KEY_TOKEN, "");
    }

    public static void setAccount(String account) {
        store().put(KEY_ACCOUNT, account == null ? "" : account);
    }

    public static void setToken(String token) {
        store().put(KEY_TOKEN, token == null ? "" : token);
    }
}
