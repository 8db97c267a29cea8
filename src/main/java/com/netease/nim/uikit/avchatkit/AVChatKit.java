package com.netease.nim.uikit.avchatkit;

import com.netease.nim.uikit.avchatkit.config.AVChatOptions;
import com.netease.nim.uikit.avchatkit.model.IUserInfoProvider;

/**
 * Entry of the AV-call kit: keeps its options and user-info provider.
 */
public class AVChatKit {
    private static AVChatOptions options;
    private static IUserInfoProvider userInfoProvider;

    public static void init(AVChatOptions avChatOptions) {
        options = avChatOptions;
    }

    public static AVChatOptions getAvChatOptions() {
        return options;
    }

    public static void setUserInfoProvider(IUserInfoProvider provider) {
        userInfoProvider = provider;
    }

    public static IUserInfoProvider getUserInfoProvider() {
        return userInfoProvider;
    }
}
