package com.zenroro.club.sv.bean;

import java.io.Serializable;

/**
 * A user's room honor: the badge id (u), the nickname color and, for room honors, the room whose
 * title is shown in the chat line.
 */
public class RoomHonor implements Serializable {

    private String u;
    private String color;
    private Room room;

    public String getU() {
        return u;
    }

    public void setU(String u) {
        this.u = u;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public Room getRoom() {
        return room;
    }

    public void setRoom(Room room) {
        this.room = room;
    }

    /**
     * The honored room: its id and the title shown beside the nickname.
     */
    public static class Room implements Serializable {
        private String roomid;
        private String title;

        public String getRoomid() {
            return roomid;
        }

        public void setRoomid(String roomid) {
            this.roomid = roomid;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
