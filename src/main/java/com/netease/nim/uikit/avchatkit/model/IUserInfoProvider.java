package com.netease.nim.uikit.avchatkit.model;

import com.netease.nimlib.sdk.uinfo.model.UserInfo;

/**
 * Where the AV-call kit takes the other party's name and avatar from.
 */
public interface IUserInfoProvider {
    UserInfo getUserInfo(String account);

    String getUserDisplayName(String account);
}
