package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.bean.UserBrief;
import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.util.List;

/**
 * Reply of /rank/user_top1_rank: the users who gave a user the most this week, most first.
 */
public class UserTopRankResponse extends HttpBaseResponse {
    private TopRank data;

    public TopRank getData() {
        return data;
    }

    public static class TopRank {
        private List<UserBrief> weekList;

        public List<UserBrief> getWeekList() {
            return weekList;
        }
    }
}
