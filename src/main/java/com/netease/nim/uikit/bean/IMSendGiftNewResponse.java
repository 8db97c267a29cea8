package com.netease.nim.uikit.bean;

import com.zenroro.club.sv.bean.http.CoinResponse;
import com.zenroro.club.sv.common.net.HttpBaseResponse;

/**
 * Reply of /social/gift/send: the sender's energy balance after the gift (-1 when not told), and
 * for a backpack gift its id and the count left. Result -5 means the balance is too low.
 */
public class IMSendGiftNewResponse extends HttpBaseResponse {
    private SendGiftData data;

    public SendGiftData getData() {
        return data;
    }

    public void setData(SendGiftData data) {
        this.data = data;
    }

    /** Balance and backpack state after sending. */
    public static class SendGiftData {
        private int _mycoin = -1;
        private String id;
        private int _num;
        private int isim;
        private int sweetLevel;
        private CoinResponse.CoinData _price;

        public int get_mycoin() {
            return _mycoin;
        }

        public void set_mycoin(int _mycoin) {
            this._mycoin = _mycoin;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int get_num() {
            return _num;
        }

        public void set_num(int _num) {
            this._num = _num;
        }

        /** 1 when a backpack gift starts a video call */
        public int getIsim() {
            return isim;
        }

        public int getSweetLevel() {
            return sweetLevel;
        }

        /** what the gift changed: coins spent, beans earned */
        public CoinResponse.CoinData get_price() {
            return _price;
        }
    }
}
