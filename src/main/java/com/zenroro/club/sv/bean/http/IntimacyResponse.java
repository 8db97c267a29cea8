package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

/**
 * /social/friend/level: the sweet level with a user, the energy toward the next level, and per
 * minute what a call costs (price) or earns (bean), for voice and video (live).
 */
public class IntimacyResponse extends HttpBaseResponse {
    private Intimacy data;

    public Intimacy getData() {
        return data;
    }

    public static class Intimacy {
        private int level;
        private int score;
        private int nextlevel;
        private int nextscore;
        private PerMinute price;
        private PerMinute bean;

        public int getLevel() {
            return level;
        }

        public int getScore() {
            return score;
        }

        public int getNextlevel() {
            return nextlevel;
        }

        public int getNextscore() {
            return nextscore;
        }

        public PerMinute getPrice() {
            return price;
        }

        public PerMinute getBean() {
            return bean;
        }
    }

    public static class PerMinute {
        private int voice;
        private int live;

        public int getVoice() {
            return voice;
        }

        public int getLive() {
            return live;
        }
    }
}
