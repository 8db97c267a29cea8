package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.io.Serializable;

/**
 * Reply of /live/redbag/grab: the coins grabbed from the room's red bag (0 when none was left).
 */
public class RedBagResponse extends HttpBaseResponse {

    private RedBagPrize data;

    public RedBagPrize getData() {
        return data;
    }

    public void setData(RedBagPrize data) {
        this.data = data;
    }

    /**
     * Coins grabbed and the text to show.
     */
    public static class RedBagPrize implements Serializable {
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
