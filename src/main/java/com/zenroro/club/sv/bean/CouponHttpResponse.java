package com.zenroro.club.sv.bean;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.util.List;

/**
 * Reply of /rank/getrank: the ranked users of one list plus the current user's own place on it.
 */
public class CouponHttpResponse extends HttpBaseResponse {
    private Coupon data;

    public Coupon getData() {
        return data;
    }

    public void setData(Coupon data) {
        this.data = data;
    }

    public static class Coupon {
        /** The ranked users, first place first. */
        private List<CouponClass> rank;
        /** The current user's own value on this list. */
        private int my_value;
        private String my_appface;
        /** The current user's place, 0 or below when not on the list. */
        private int my_rank;
        /** 1 shows each entry's value in the list. */
        private int show_score;

        public List<CouponClass> getRank() {
            return rank;
        }

        public int getMy_value() {
            return my_value;
        }

        public String getMy_appface() {
            return my_appface;
        }

        public int getMy_rank() {
            return my_rank;
        }

        public int getShow_score() {
            return show_score;
        }
    }

    /** One ranked user. */
    public static class CouponClass extends UserBrief {
        private int value;

        public int getValue() {
            return value;
        }
    }
}
