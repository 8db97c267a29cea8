package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.bean.UserFace;
import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.util.List;

/**
 * Reply of /pushsetting/livePushList: the hosts whose going live the user is told of.
 */
public class PushLiveListResponse extends HttpBaseResponse {
    private PushLiveListData data;

    public PushLiveListData getData() {
        return data;
    }

    public static class PushLiveListData {
        private List<PushLive> list;

        public List<PushLive> getList() {
            return list;
        }
    }

    /** A host: nickname and avatar. */
    public static class PushLive extends UserFace {
    }
}
