package com.zenroro.club.sv.bean;

import com.zenroro.club.sv.bean.recyclerview.ListTypeFactory;
import com.zenroro.club.sv.bean.recyclerview.Visitable;

import java.io.Serializable;

/**
 * A live room as the hall lists show it and as the player opens it (passed as Serializable under
 * "hall_master_data").
 */
public class HallMasterData extends UserFace implements Visitable {
    private int roomid;
    private int numid;
    private String roomname;
    private String chatRoomid;
    private String pull_stream;
    private String roombg;
    /**
     * The hall list's extras: 1 = a plain cell that opens nothing, the anchor's city, viewers, a
     * rocket room, a red bag (1), on air (not 0).
     */
    private int is_common;
    private String region;
    private int view_num;
    private String rocketRoomid;
    private Honor honor;
    private int redbag;
    private int isonline;

    public int getRoomid() {
        return roomid;
    }

    public void setRoomid(int roomid) {
        this.roomid = roomid;
    }

    public int getNumid() {
        return numid;
    }

    public void setNumid(int numid) {
        this.numid = numid;
    }

    public String getRoomname() {
        return roomname;
    }

    public void setRoomname(String roomname) {
        this.roomname = roomname;
    }

    public String getChatRoomid() {
        return chatRoomid;
    }

    public void setChatRoomid(String chatRoomid) {
        this.chatRoomid = chatRoomid;
    }

    public String getPull_stream() {
        return pull_stream;
    }

    public void setPull_stream(String pull_stream) {
        this.pull_stream = pull_stream;
    }

    public String getRoombg() {
        return roombg;
    }

    public void setRoombg(String roombg) {
        this.roombg = roombg;
    }

    public int getIs_common() {
        return is_common;
    }

    public String getRegion() {
        return region;
    }

    public int getView_num() {
        return view_num;
    }

    public String getRocketRoomid() {
        return rocketRoomid;
    }

    public Honor getHonor() {
        return honor;
    }

    public int getRedbag() {
        return redbag;
    }

    public int getIsonline() {
        return isonline;
    }

    @Override
    public int type(ListTypeFactory typeFactory) {
        return typeFactory.type(this);
    }

    /** The anchor's honor; its tag is the badge on the room's cell. */
    public static class Honor implements Serializable {
        private HonorTag tag;

        public HonorTag getTag() {
            return tag;
        }
    }
}
