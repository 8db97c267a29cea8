package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.bean.LiveManageBean;
import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.util.List;

/**
 * Reply of /live/chat/getList: one page of the users banned from chatting in the room.
 */
public class LiveChatResponse extends HttpBaseResponse {
    private LiveChat data;

    public LiveChat getData() {
        return data;
    }

    public static class LiveChat {
        private List<LiveManageBean> list;

        public List<LiveManageBean> getList() {
            return list;
        }
    }
}
