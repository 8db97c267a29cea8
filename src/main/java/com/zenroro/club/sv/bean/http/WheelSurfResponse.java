package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.io.Serializable;

/**
 * Reply of /live/wheel/draw: the prize of one wheel turn and the coins left.
 */
public class WheelSurfResponse extends HttpBaseResponse {

    private WheelPrize data;

    public WheelPrize getData() {
        return data;
    }

    public void setData(WheelPrize data) {
        this.data = data;
    }

    /**
     * The gift won, its name, the text to show and the balance after paying the turn.
     */
    public static class WheelPrize implements Serializable {
        private int giftid;
        private String giftName;
        private String msg;
        private int coin;

        public int getGiftid() {
            return giftid;
        }

        public void setGiftid(int giftid) {
            this.giftid = giftid;
        }

        public String getGiftName() {
            return giftName;
        }

        public void setGiftName(String giftName) {
            this.giftName = giftName;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public int getCoin() {
            return coin;
        }

        public void setCoin(int coin) {
            this.coin = coin;
        }
    }
}
