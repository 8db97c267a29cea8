package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.bean.recyclerview.recommend.RecommendItem;
import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.util.List;

/** Reply of /user/search: the users whose number is the one searched. */
public class SearchResultResponse extends HttpBaseResponse {
    private List<RecommendItem> data;

    public List<RecommendItem> getData() {
        return data;
    }
}
