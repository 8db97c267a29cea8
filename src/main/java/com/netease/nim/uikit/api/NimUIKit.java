/*
 * Static state shared by the kit: init stores the application context and options, setAccount
 * records the logged-in IM account, and putUserInfo fills a map that userInfoProvider reads,
 * telling userInfoObservable's observers after each put. logout ends the IM session and clears the
 * account and the map.
 */
package com.netease.nim.uikit.api;

import android.content.Context;
import android.text.TextUtils;

import com.netease.nim.uikit.api.model.OnlineStateContentProvider;
import com.netease.nim.uikit.api.model.UserInfoProvider;
import com.netease.nim.uikit.api.model.user.UserInfoObservable;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Entry of the app's IM UI kit: its options, the current IM account, the user infos it shows
 * and the IM logout.
 */
public class NimUIKit {
    private static Context context;
    private static UIKitOptions options;
    private static String account;
    private static OnlineStateContentProvider onlineStateContentProvider;
    /**
     * Every access below locks the map itself.
     */
    private static final Map<String, UserInfo> userInfos = new HashMap<>();
    private static final UserInfoObservable userInfoObservable = new UserInfoObservable();

    private static final UserInfoProvider userInfoProvider = new UserInfoProvider() {
        @Override
        public UserInfo getUserInfo(String account) {
            if (TextUtils.isEmpty(account)) {
                return null;
            }
            synchronized (userInfos) {
                UserInfo info = userInfos.get(account);
                // An account never put still gets an info whose name is the account itself and
                // whose avatar is null, e.g. "u123" shows as "u123"; this fallback is built anew
                // on each call and never stored.
                return info != null ? info : new SimpleUserInfo(account, account, null);
            }
        }
    };

    public static void init(Context ctx, UIKitOptions uiKitOptions) {
        // Keeping the application context lets the static field outlive screens; the given context
        // is used only when it has none.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        // A null options argument is replaced, so getOptions returns non-null once init has run;
        // before init it is still null.
        options = uiKitOptions != null ? uiKitOptions : new UIKitOptions();
    }

    public static Context getContext() {
        return context;
    }

    public static UIKitOptions getOptions() {
        return options;
    }

    public static String getAccount() {
        return account;
    }

    public static void setAccount(String imAccount) {
        account = imAccount;
    }

    public static UserInfoProvider getUserInfoProvider() {
        return userInfoProvider;
    }

    /** Records what the app knows of a user (name, avatar) for the kit's screens. */
    public static void putUserInfo(String account, String name, String avatar) {
        if (TextUtils.isEmpty(account)) {
            return;
        }
        synchronized (userInfos) {
            userInfos.put(account, new SimpleUserInfo(account, name, avatar));
        }
        // Called outside the map's lock; every put notifies, even when name and avatar are
        // unchanged.
        userInfoObservable.notifyUserInfoChanged(Collections.singletonList(account));
    }

    public static UserInfoObservable getUserInfoObservable() {
        return userInfoObservable;
    }

    public static void setOnlineStateContentProvider(OnlineStateContentProvider provider) {
        onlineStateContentProvider = provider;
    }

    public static OnlineStateContentProvider getOnlineStateContentProvider() {
        return onlineStateContentProvider;
    }

    /** Logs the IM account out and forgets it and the user infos. */
    public static void logout() {
        // Ends the SDK session first; after the clear, getUserInfo falls back to the
        // account-as-name info.
        NIMClient.getService(AuthService.class).logout();
        account = null;
        synchronized (userInfos) {
            userInfos.clear();
        }
    }

    private static class SimpleUserInfo implements UserInfo {
        private final String account;
        private final String name;
        private final String avatar;

        SimpleUserInfo(String account, String name, String avatar) {
            this.account = account;
            this.name = name;
            this.avatar = avatar;
        }

        @Override
        public String getAccount() {
            return account;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getAvatar() {
            return avatar;
        }
    }
}
