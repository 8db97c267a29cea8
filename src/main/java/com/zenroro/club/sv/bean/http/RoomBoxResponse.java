package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.bean.RoomUserProfile;
import com.zenroro.club.sv.common.net.HttpBaseResponse;

/**
 * Reply of /live/gift/treasurePrize: the coins won from a room box and the winner's profile for the chat line.
 */
public class RoomBoxResponse extends HttpBaseResponse {

    private RoomBoxPrize data;

    public RoomBoxPrize getData() {
        return data;
    }

    public void setData(RoomBoxPrize data) {
        this.data = data;
    }

    /**
     * Coins won, the chat line text and the winner's profile.
     */
    public static class RoomBoxPrize extends RoomUserProfile {
        private int coin;
        private String msg;

        public int getCoin() {
            return coin;
        }

        public void setCoin(int coin) {
            this.coin = coin;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
    }
}
