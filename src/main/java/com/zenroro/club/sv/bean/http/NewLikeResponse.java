package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.bean.recyclerview.recommend.RecommendItem;
import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.util.List;

/**
 * Reply of the recommend lists (/v1-1/match/skill, /v1-1/match/my_list, /v1-1/match/fast,
 * /u/skill/search): a page of users, and with /v1-1/match/skill the home tab to open (tab) and the
 * channels that hide the live tab (hiddenlive) or the recommend tab (hiddenrec).
 */
public class NewLikeResponse extends HttpBaseResponse {
    private NewLikeData data;

    public NewLikeData getData() {
        return data;
    }

    public static class NewLikeData {
        private List<RecommendItem> list;
        private String tab;
        private List<Integer> hiddenlive;
        private List<Integer> hiddenrec;

        public List<RecommendItem> getList() {
            return list;
        }

        public String getTab() {
            return tab;
        }

        public List<Integer> getHiddenlive() {
            return hiddenlive;
        }

        public List<Integer> getHiddenrec() {
            return hiddenrec;
        }
    }
}
