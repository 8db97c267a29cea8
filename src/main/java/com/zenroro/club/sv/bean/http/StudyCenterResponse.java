package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.bean.UserFace;
import com.zenroro.club.sv.common.net.HttpBaseResponse;

/**
 * Reply of /user/school_center_v2: the user's wealth (spending) and charm (earning) levels of this
 * half-month and the last one, the way to the next level, and the top intimacy level.
 */
public class StudyCenterResponse extends HttpBaseResponse {
    private StudyCenterData data;

    public StudyCenterData getData() {
        return data;
    }

    /** The levels, with the user's nickname and avatar. */
    public static class StudyCenterData extends UserFace {
        private int currWealthLevel;
        private int lastWealthLevel;
        private int maxWealthLevel;
        private int nextWealthNeedExp;
        private float wealthPercent;
        private int currCharmLevel;
        private int lastCharmLevel;
        private int maxCharmLevel;
        private int nextCharmNeedExp;
        private float charmPercent;
        private int maxSweetLevel;

        public int getCurrWealthLevel() {
            return currWealthLevel;
        }

        public int getLastWealthLevel() {
            return lastWealthLevel;
        }

        public int getMaxWealthLevel() {
            return maxWealthLevel;
        }

        public int getNextWealthNeedExp() {
            return nextWealthNeedExp;
        }

        public float getWealthPercent() {
            return wealthPercent;
        }

        public int getCurrCharmLevel() {
            return currCharmLevel;
        }

        public int getLastCharmLevel() {
            return lastCharmLevel;
        }

        public int getMaxCharmLevel() {
            return maxCharmLevel;
        }

        public int getNextCharmNeedExp() {
            return nextCharmNeedExp;
        }

        public int getCharmPercent() {
            return (int) charmPercent;
        }

        public int getMaxSweetLevel() {
            return maxSweetLevel;
        }
    }
}
