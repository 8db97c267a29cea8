package com.netease.nim.uikit.api.model.user;

import java.util.List;

/**
 * Told when the kit learns new names or avatars of these accounts.
 */
public interface UserInfoObserver {
    void onUserInfoChanged(List<String> accounts);
}
