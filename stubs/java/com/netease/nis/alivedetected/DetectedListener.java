/* Stand-in for the NetEase NIS live-face check SDK (not served here): the detection callbacks. */
package com.netease.nis.alivedetected;

public interface DetectedListener {
    void onReady(boolean isSuccess);

    void onActionCommands(ActionType[] actionTypes);

    void onStateTipChanged(ActionType actionType, String stateTip);

    void onPassed(boolean isPassed, String token);

    void onError(int code, String msg, String token);

    void onOverTime();
}
