package com.zenroro.club.sv.room.bean;

import java.io.Serializable;

/**
 * One entry of the room's top-user list: uid, avatar, nickname, score (contribution), sort
 * (rank group; the "-10001" placeholder uses -1) and the mystery (hidden identity) level.
 */
public class RoomUserInfo implements Serializable {

    private String uid;
    private String appface;
    private String nickname;
    private int score;
    private int sort;
    private int mystery;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAppface() {
        return appface;
    }

    public void setAppface(String appface) {
        this.appface = appface;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getMystery() {
        return mystery;
    }

    public void setMystery(int mystery) {
        this.mystery = mystery;
    }
}
