package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

/**
 * Reply of /pushsetting/strange_tips: the user's spending level (costlevel), which decides the
 * anti-harassment prompt of the strangers' list.
 */
public class GirlStrangeTipsResponse extends HttpBaseResponse {
    private StrangeTips data;

    public StrangeTips getData() {
        return data;
    }

    public static class StrangeTips {
        private int costlevel;

        public int getCostlevel() {
            return costlevel;
        }
    }
}
