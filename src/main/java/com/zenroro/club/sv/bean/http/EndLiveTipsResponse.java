/*
 * Carries the summary sent when a live ends. data holds one EndLiveTips, a Serializable holder of
 * the figures, with plain getters and setters and no derived values.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;
import java.io.Serializable;

/**
 * Reply of /live/room/on_wheat (end live): the live's summary.
 */
public class EndLiveTipsResponse extends HttpBaseResponse {

    private EndLiveTips data;

    public EndLiveTips getData() {
        return data;
    }

    public void setData(EndLiveTips data) {
        this.data = data;
    }

    /**
     * How long the live ran (seconds), the cash and gold earned, new fans and viewers.
     */
    public static class EndLiveTips implements Serializable {
        /**
         * Unlike the counts below, the duration is kept as text, so a caller wanting arithmetic
         * must parse it and handle null or non-numeric input. For example, "3600" parses to 3600
         * seconds, one hour.
         */
        private String live_time;
        /**
         * cash_num and gold_num are the earnings, and fans_num and view_num the audience counts;
         * each reads 0 when absent, the same as a real zero.
         */
        private int cash_num;
        private int gold_num;
        private int fans_num;
        private int view_num;

        public String getLive_time() {
            return live_time;
        }

        public void setLive_time(String live_time) {
            this.live_time = live_time;
        }

        public int getCash_num() {
            return cash_num;
        }

        public void setCash_num(int cash_num) {
            this.cash_num = cash_num;
        }

        public int getGold_num() {
            return gold_num;
        }

        public void setGold_num(int gold_num) {
            this.gold_num = gold_num;
        }

        public int getFans_num() {
            return fans_num;
        }

        public void setFans_num(int fans_num) {
            this.fans_num = fans_num;
        }

        public int getView_num() {
            return view_num;
        }

        public void setView_num(int view_num) {
            this.view_num = view_num;
        }
    }
}
