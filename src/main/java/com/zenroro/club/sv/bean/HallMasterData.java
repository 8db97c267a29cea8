package com.zenroro.club.sv.bean;

/**
 * A live room as the hall lists show it and as the player opens it (passed as Serializable under
 * "hall_master_data").
 */
public class HallMasterData extends UserFace {
    private int roomid;
    private int numid;
    private String roomname;
    private String chatRoomid;
    private String pull_stream;
    private String roombg;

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
}
