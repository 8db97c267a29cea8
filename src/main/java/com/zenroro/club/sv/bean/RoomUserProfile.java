package com.zenroro.club.sv.bean;

/**
 * A user's profile as the room replies carry it for the chat line: nickname, avatar, level,
 * cost levels (sent and received), sex, room honor and mystery (hidden identity) level.
 */
public class RoomUserProfile extends UserFace {

    private int level;
    private int costlevel;
    private int rcostlevel;
    private int sex;
    private RoomHonor honor;
    private int mystery;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getCostlevel() {
        return costlevel;
    }

    public void setCostlevel(int costlevel) {
        this.costlevel = costlevel;
    }

    public int getRcostlevel() {
        return rcostlevel;
    }

    public void setRcostlevel(int rcostlevel) {
        this.rcostlevel = rcostlevel;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public RoomHonor getHonor() {
        return honor;
    }

    public void setHonor(RoomHonor honor) {
        this.honor = honor;
    }

    public int getMystery() {
        return mystery;
    }

    public void setMystery(int mystery) {
        this.mystery = mystery;
    }
}
