/*
 * Singleton front to the user-info provider registered with NimUIKit. It stores nothing itself and
 * asks the provider again on every lookup.
 */
package com.netease.nim.uikit.impl.cache;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

/**
 * 用户资料（名字、头像）的查询入口，资料来自 NimUIKit 的 UserInfoProvider。
 */
public class NimUserInfoCache {
    private static final NimUserInfoCache instance = new NimUserInfoCache();

    private NimUserInfoCache() {
    }

    public static NimUserInfoCache getInstance() {
        return instance;
    }

    /**
     * 没有这个帐号的资料时为 null
     */
    public UserInfo getUserInfo(String account) {
        // A null account, or no registered provider, returns null without calling the provider.
        if (account == null || NimUIKit.getUserInfoProvider() == null) {
            return null;
        }
        return NimUIKit.getUserInfoProvider().getUserInfo(account);
    }

    /**
     * True only when the provider returns info for the account.
     */
    public boolean hasUser(String account) {
        return getUserInfo(account) != null;
    }
}
