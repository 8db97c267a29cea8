package com.zenroro.club.sv.bean;

/**
 * A user known by uid, with nickname and avatar.
 */
public class UserBrief extends UserFace {

    private String uid;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
