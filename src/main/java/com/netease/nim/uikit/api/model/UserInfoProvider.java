package com.netease.nim.uikit.api.model;

import com.netease.nimlib.sdk.uinfo.model.UserInfo;

/**
 * Where the kit takes a user's name and avatar from.
 */
public interface UserInfoProvider {
    UserInfo getUserInfo(String account);
}
