/*
 * Carries three verification states in one VerifyData, reached through getData and setData. Each
 * state is an int with its own getter and setter, and no code ties the three together.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

/**
 * Reply of /v1-1/user/verify: each verification state, 0 while not verified.
 */
public class VerifyResponse extends HttpBaseResponse {
    private VerifyData data;

    public VerifyData getData() {
        return data;
    }

    public void setData(VerifyData data) {
        this.data = data;
    }

    /** Real-name, video and zhima verification states. */
    public static class VerifyData {
        /**
         * As primitive ints, states that were never set keep Java's default 0, the same value that
         * means not verified.
         */
        private int userverify;
        private int approve;
        private int zhimaverify;

        public int getUserverify() {
            return userverify;
        }

        public void setUserverify(int userverify) {
            this.userverify = userverify;
        }

        public int getApprove() {
            return approve;
        }

        public void setApprove(int approve) {
            this.approve = approve;
        }

        public int getZhimaverify() {
            return zhimaverify;
        }

        public void setZhimaverify(int zhimaverify) {
            this.zhimaverify = zhimaverify;
        }
    }
}
