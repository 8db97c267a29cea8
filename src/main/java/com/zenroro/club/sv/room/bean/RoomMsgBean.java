/*
 * Plain data holder with getters and setters and no logic. It extends UserBrief, so it also
 * carries that class's fields. Every field stays null or 0 until its setter runs, so a reader must
 * cope with a missing type, msg, honor or room.
 */
package com.zenroro.club.sv.room.bean;

import com.zenroro.club.sv.bean.RoomHonor;
import com.zenroro.club.sv.bean.UserBrief;
import com.zenroro.club.sv.room.state.MessageType;

/**
 * One line of the room chat list. type decides how the line is drawn; the user fields feed the
 * nickname, level badges and the tags that a tap reads back.
 */
public class RoomMsgBean extends UserBrief {

    /**
     * Null until set; nothing here picks a default kind of line.
     */
    private MessageType type;
    private String msg;
    /**
     * level, costlevel and rcostlevel are stored as given, with no range check.
     */
    private int level;
    private int costlevel;
    private int rcostlevel;
    private int sex;
    private int giftId;
    /**
     * Kept as a plain int; no values are checked or given meaning here.
     */
    private int mystery;
    private String honor;
    /**
     * Kept as the raw string; it is not parsed or checked here.
     */
    private String nicknameColor;
    private int winCoin;
    /**
     * Null unless a setter has put a room here.
     */
    private RoomHonor.Room room;

    public MessageType getType() {
        return type;
    }

    public void setType(MessageType type) {
        this.type = type;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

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

    public int getGiftId() {
        return giftId;
    }

    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }

    public int getMystery() {
        return mystery;
    }

    public void setMystery(int mystery) {
        this.mystery = mystery;
    }

    public String getHonor() {
        return honor;
    }

    public void setHonor(String honor) {
        this.honor = honor;
    }

    public String getNicknameColor() {
        return nicknameColor;
    }

    public void setNicknameColor(String nicknameColor) {
        this.nicknameColor = nicknameColor;
    }

    public int getWinCoin() {
        return winCoin;
    }

    public void setWinCoin(int winCoin) {
        this.winCoin = winCoin;
    }

    public RoomHonor.Room getRoom() {
        return room;
    }

    public void setRoom(RoomHonor.Room room) {
        this.room = room;
    }
}
