package com.zenroro.club.sv.bean;

import java.io.Serializable;

/**
 * A level-up notice shown on the big gift panel: who rose, to which level, and the text.
 */
public class RoomLevelUpTips implements Serializable {

    private String uid;
    private String nickname;
    private String appface;
    private int level;
    private String msg;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAppface() {
        return appface;
    }

    public void setAppface(String appface) {
        this.appface = appface;
    }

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
