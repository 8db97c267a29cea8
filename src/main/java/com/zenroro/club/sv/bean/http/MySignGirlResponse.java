package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.bean.Banner;
import com.zenroro.club.sv.common.net.HttpBaseResponse;

/**
 * Reply of /live/anchor/check: whether the user may go live (state 1) or must apply first (0),
 * the three application steps (realname, approve = video verification, qq = WeChat/QQ contact;
 * 0 to do, 1 under review, 2 done), the application page's banner and the stream settings.
 */
public class MySignGirlResponse extends HttpBaseResponse {
    private MySignGirl data;

    public MySignGirl getData() {
        return data;
    }

    public static class MySignGirl {
        private int state;
        private int realname;
        private int approve;
        private int qq;
        private Banner banner;
        private int high_px;
        private int code_rate_min;
        private int code_rate_max;

        public int getState() {
            return state;
        }

        public int getRealname() {
            return realname;
        }

        public int getApprove() {
            return approve;
        }

        public int getQq() {
            return qq;
        }

        public Banner getBanner() {
            return banner;
        }

        public int getHigh_px() {
            return high_px;
        }

        public int getCode_rate_min() {
            return code_rate_min;
        }

        public int getCode_rate_max() {
            return code_rate_max;
        }
    }
}
