package com.zenroro.club.sv.bean;

import java.io.Serializable;

/**
 * The nickname and avatar (appface) that a reply or a list entry carries for a user; the beans
 * that carry them extend this one (Gson fills the fields by name).
 */
public class UserFace implements Serializable {

    private String nickname;
    private String appface;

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
}
