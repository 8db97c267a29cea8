package com.zenroro.club.sv.bean;

/**
 * A user on a room's admin list or chat list (LiveRoomManagerActivity); mystery marks a user who
 * hides as 神秘人.
 */
public class LiveManageBean extends UserFace {
    private int uid;
    private int mystery;

    public int getUid() {
        return uid;
    }

    public int getMystery() {
        return mystery;
    }
}
