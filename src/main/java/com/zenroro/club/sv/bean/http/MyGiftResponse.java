package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.bean.UserBrief;
import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.util.List;

/**
 * Reply of /account/charge_gift: a page of the gifts the user received (type 1) or sent (type 2),
 * each with the other user, newest first.
 */
public class MyGiftResponse extends HttpBaseResponse {
    private List<MyGift> data;

    public List<MyGift> getData() {
        return data;
    }

    /** One gift, with the other user (uid, nickname, avatar). */
    public static class MyGift extends UserBrief {
        private int giftid;
        private String giftname;
        private int giftnum;
        private String time;

        public int getGiftid() {
            return giftid;
        }

        public String getGiftname() {
            return giftname;
        }

        public int getGiftnum() {
            return giftnum;
        }

        public String getTime() {
            return time;
        }
    }
}
