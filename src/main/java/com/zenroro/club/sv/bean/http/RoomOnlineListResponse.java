package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.room.bean.RoomUserInfo;
import java.io.Serializable;
import java.util.List;

/**
 * Reply of /live/room/onlinelist: the online count and the top users of the room.
 */
public class RoomOnlineListResponse extends HttpBaseResponse {

    private RoomOnlineInfo data;

    public RoomOnlineInfo getData() {
        return data;
    }

    public void setData(RoomOnlineInfo data) {
        this.data = data;
    }

    /**
     * The number of users online and the top list, highest score first.
     */
    public static class RoomOnlineInfo implements Serializable {
        private int online;
        private List<RoomUserInfo> tops;

        public int getOnline() {
            return online;
        }

        public void setOnline(int online) {
            this.online = online;
        }

        public List<RoomUserInfo> getTops() {
            return tops;
        }

        public void setTops(List<RoomUserInfo> tops) {
            this.tops = tops;
        }
    }
}
