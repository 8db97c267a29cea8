package com.netease.nim.uikit.avchatkit;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.netease.nim.uikit.avchatkit.config.AVChatOptions;
import com.netease.nim.uikit.avchatkit.model.IUserInfoProvider;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.zenroro.club.sv.ActivityStack;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.bean.AVChatFrom;
import com.zenroro.club.sv.bean.http.ImCheckResponse;

/**
 * Entry of the AV-call kit: keeps its options and user-info provider, and opens the call screen
 * for an incoming call.
 */
public class AVChatKit {
    private static AVChatOptions options;
    private static IUserInfoProvider userInfoProvider;

    /** A call comes in: the screen on top opens the call screen with the caller's source and rt_id (AVChatFrom). */
    private static final Observer<AVChatData> incomingCallObserver = new Observer<AVChatData>() {
        @Override
        public void onEvent(AVChatData data) {
            AVChatFrom from = TextUtils.isEmpty(data.getExtra()) ? null : new Gson().fromJson(data.getExtra(), AVChatFrom.class);
            if (from == null) {
                from = new AVChatFrom();
            }
            Activity current = ActivityStack.getCurrentActivity();
            if (current instanceof BaseActivity) {
                ((BaseActivity) current).launchAVChatPage(data, 0, new ImCheckResponse.ImCheck(), true, from.getType(), from.getRt_id());
            }
        }
    };

    public static void init(AVChatOptions avChatOptions) {
        options = avChatOptions;
        AVChatManager.getInstance().observeIncomingCall(incomingCallObserver, true);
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
