/*
 * Holds the income figures of a /user/mycash reply for reading only: callers take data, then
 * choose between the plain trio and the _gold and _bean trios by yuan. With no setters, callers
 * cannot change the values.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

/**
 * Reply of /user/mycash: a woman's income today, yesterday and this month, in yuan (yuan 1) or
 * as gold (积分) and beans (蜜友豆).
 */
public class MyCashResponse extends HttpBaseResponse {
    private MyCash data;

    public MyCash getData() {
        return data;
    }

    public static class MyCash {
        /**
         * A flag, not an amount: when it is 1 the plain today, yesterday and month figures apply;
         * otherwise the gold and bean trios do.
         */
        private int yuan;
        /**
         * Unset ints stay at Java's default 0, so a zero here cannot tell no income from a missing
         * value.
         */
        private int today, yesterday, month;
        private int today_gold, yesterday_gold, month_gold;
        private int today_bean, yesterday_bean, month_bean;

        public int getYuan() {
            return yuan;
        }

        public int getToday() {
            return today;
        }

        public int getYesterday() {
            return yesterday;
        }

        public int getMonth() {
            return month;
        }

        public int getToday_gold() {
            return today_gold;
        }

        public int getYesterday_gold() {
            return yesterday_gold;
        }

        public int getMonth_gold() {
            return month_gold;
        }

        public int getToday_bean() {
            return today_bean;
        }

        public int getYesterday_bean() {
            return yesterday_bean;
        }

        public int getMonth_bean() {
            return month_bean;
        }
    }
}
