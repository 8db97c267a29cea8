package com.zenroro.club.sv.room.bean;

import com.zenroro.club.sv.bean.UserBrief;

/**
 * One entry of the room's top-user list: uid, avatar, nickname, score (contribution), sort
 * (rank group; the "-10001" placeholder uses -1) and the mystery (hidden identity) level.
 */
public class RoomUserInfo extends UserBrief {

    private int score;
    private int sort;
    private int mystery;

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
