/*
 * Starts audio or video calls through the current BaseActivity's startAVChatPage, and maps a
 * call's origin code to a CallMode. startCall puts in an empty ImCheck when none is given, so
 * startAVChatPage never gets null. It returns false and logs the uid when the top activity is
 * missing or is not a BaseActivity.
 */
package com.zenroro.club.sv.message.avchat.mode;

import android.app.Activity;

import com.zenroro.club.sv.ActivityStack;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.bean.http.ImCheckResponse;
import com.zenroro.club.sv.common.utils.LogUtil2;

/**
 * 发起音视频通话的入口，以及通话来源（fromType / chatFrom）对应的模式。
 */
public class CallLauncher {
    /** 来源：普通（私聊、资料页等） */
    public static final int FROM_NORMAL = 0;
    /** 来源：秒聊 */
    public static final int FROM_FAST = 1;
    /** 来源：任务 */
    public static final int FROM_MISSION = 3;

    /**
     * 打开通话界面呼叫 uid。由当前界面（BaseActivity，可以是正在关闭的，例如美颜预览）启动；当前没有界面时不呼叫。
     *
     * @param callType AVChatType 的值
     * @param source   0 来电，3 从悬浮窗返回，其余为去电
     * @param fromType 通话来源，见 getMode
     */
    public static boolean startCall(String uid, int callType, int source, ImCheckResponse.ImCheck imCheck, int fromType) {
        if (imCheck == null) {
            imCheck = new ImCheckResponse.ImCheck();
        }
        Activity current = ActivityStack.getCurrentActivity();
        // instanceof is false for null, so having no current activity also ends in the logged
        // false branch.
        if (current instanceof BaseActivity) {
            ((BaseActivity) current).startAVChatPage(uid, callType, source, imCheck, fromType);
            return true;
        }
        LogUtil2.getInstance().error("CallLauncher", "no screen to start the call from, uid:" + uid);
        return false;
    }

    /**
     * Code 1 gives Fast and 3 gives Mission; every other value, 2 included, gives Normal.
     */
    public static CallMode getMode(int chatFrom) {
        switch (chatFrom) {
            case FROM_FAST:
                return CallMode.Fast;
            case FROM_MISSION:
                return CallMode.Mission;
            default:
                return CallMode.Normal;
        }
    }
}
