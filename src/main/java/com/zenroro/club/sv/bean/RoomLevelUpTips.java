package com.zenroro.club.sv.bean;

/**
 * A level-up notice shown on the big gift panel: who rose, to which level, and the text.
 */
public class RoomLevelUpTips extends UserBrief {

    private int level;
    private String msg;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
