/*
 * Holds one reply type shared by two requests, so PayProportion carries both the client settings
 * and the recharge price list at once. Fields that the other request does not send stay null or 0,
 * and readers must not expect both halves filled. Callers go through getData() and then the
 * getters. The setters let code build or patch an instance by hand. pay's indexes point into
 * price_list, so both must come from the same reply to line up.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.bean.Banner;
import com.zenroro.club.sv.bean.RechargeRebate;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import java.util.List;

/**
 * Reply of /cfg/initCfg (client settings, splash ad, big gifts) and of /pay/pay_cfg (recharge prices).
 */
public class PayProportionResponse extends HttpBaseResponse {
    private PayProportion data;

    public PayProportion getData() {
        return data;
    }

    /**
     * Replaces the whole payload, so values from an earlier reply of the other request are not
     * merged in but dropped.
     */
    public void setData(PayProportion data) {
        this.data = data;
    }

    /** Client settings of /cfg/initCfg and the price list of /pay/pay_cfg. */
    public static class PayProportion {
        private int xiaona;
        private String invite_url;
        private String invite_tips;
        private String make_url;
        private String week_top1_url;
        private String boy_make_url;
        /**
         * Elements are typed Object, so a caller must check each element's type before using it.
         */
        private List<Object> ads;
        /** the splash ad */
        private Banner adx;
        private List<String> biggift;
        private int rate;
        private int first_pay;
        /**
         * PayChannels indexes refer to positions in this list, so sorting or filtering it before
         * that lookup breaks the mapping to the quick-recharge buttons.
         */
        private List<RechargeRebate> price_list;
        /**
         * Null when the reply has no pay object, as with /cfg/initCfg; check it before reading
         * andorid.
         */
        private PayChannels pay;
        /** 1: men see the people who want to know them as swipe cards */
        private int swipe_card;

        public int getSwipe_card() {
            return swipe_card;
        }

        public int getXiaona() {
            return xiaona;
        }

        public void setXiaona(int xiaona) {
            this.xiaona = xiaona;
        }

        public String getInvite_url() {
            return invite_url;
        }

        public void setInvite_url(String invite_url) {
            this.invite_url = invite_url;
        }

        public String getInvite_tips() {
            return invite_tips;
        }

        public void setInvite_tips(String invite_tips) {
            this.invite_tips = invite_tips;
        }

        public String getMake_url() {
            return make_url;
        }

        public void setMake_url(String make_url) {
            this.make_url = make_url;
        }

        public String getWeek_top1_url() {
            return week_top1_url;
        }

        public void setWeek_top1_url(String week_top1_url) {
            this.week_top1_url = week_top1_url;
        }

        public String getBoy_make_url() {
            return boy_make_url;
        }

        public void setBoy_make_url(String boy_make_url) {
            this.boy_make_url = boy_make_url;
        }

        public List<Object> getAds() {
            return ads;
        }

        public void setAds(List<Object> ads) {
            this.ads = ads;
        }

        public Banner getAdx() {
            return adx;
        }

        public void setAdx(Banner adx) {
            this.adx = adx;
        }

        public List<String> getBiggift() {
            return biggift;
        }

        public void setBiggift(List<String> biggift) {
            this.biggift = biggift;
        }

        public int getRate() {
            return rate;
        }

        public void setRate(int rate) {
            this.rate = rate;
        }

        public int getFirst_pay() {
            return first_pay;
        }

        public void setFirst_pay(int first_pay) {
            this.first_pay = first_pay;
        }

        public List<RechargeRebate> getPrice_list() {
            return price_list;
        }

        public void setPrice_list(List<RechargeRebate> price_list) {
            this.price_list = price_list;
        }

        public PayChannels getPay() {
            return pay;
        }

        public void setPay(PayChannels pay) {
            this.pay = pay;
        }

        /** Per platform, the indexes into price_list of the quick-recharge buttons (server spelling "andorid"). */
        public static class PayChannels {
            /**
             * The field name keeps the reply's key as sent; renaming it would leave the array
             * null.
             */
            private int[] andorid;

            public int[] getAndorid() {
                return andorid;
            }

            public void setAndorid(int[] andorid) {
                this.andorid = andorid;
            }
        }
    }
}
