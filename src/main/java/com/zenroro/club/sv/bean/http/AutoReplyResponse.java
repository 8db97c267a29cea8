package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.util.List;

/**
 * Reply of /social/autoreply/get: the user's greeting replies.
 */
public class AutoReplyResponse extends HttpBaseResponse {
    private List<AutoReply> data;

    public List<AutoReply> getData() {
        return data;
    }

    /**
     * type 1 text (msg is the text), 2 voice (msg is the clip's address, duration in ms); state 1
     * approved, 0 under review.
     */
    public static class AutoReply {
        private int id;
        private int type;
        private String msg;
        private long duration;
        private int state;

        public int getId() {
            return id;
        }

        public int getType() {
            return type;
        }

        public String getMsg() {
            return msg;
        }

        public long getDuration() {
            return duration;
        }

        public int getState() {
            return state;
        }
    }
}
