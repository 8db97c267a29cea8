/* Stand-in for the NetEase NIS live-face check SDK (not served here): the action steps it reports. */
package com.netease.nis.alivedetected;

public enum ActionType {
    ACTION_STRAIGHT_AHEAD("0", "正视前方"),
    ACTION_TURN_HEAD_TO_RIGHT("1", "向右转头"),
    ACTION_TURN_HEAD_TO_LEFT("2", "向左转头"),
    ACTION_OPEN_MOUTH("3", "张张嘴"),
    ACTION_BLINK_EYES("4", "眨眨眼"),
    ACTION_ERROR("5", "检测出错"),
    ACTION_PASSED("6", "动作通过");

    private final String actionID;
    private final String actionTip;

    ActionType(String actionID, String actionTip) {
        this.actionID = actionID;
        this.actionTip = actionTip;
    }

    /** One character per action, so a sequence reads as a string of ids. */
    public String getActionID() {
        return actionID;
    }

    public String getActionTip() {
        return actionTip;
    }
}
