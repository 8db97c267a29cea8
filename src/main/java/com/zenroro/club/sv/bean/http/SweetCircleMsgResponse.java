/*
 * Holds who liked which of the viewer's moments. getData returns the list of Like entries as it
 * was stored. Each Like offers only getters for the liker's uid, name, avatar, the moment's id and
 * the time, all as strings. Nothing here sorts, filters or converts them.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.util.List;

/**
 * Reply of /feed/social/zanlist: who liked which of the viewer's moments, newest first.
 */
public class SweetCircleMsgResponse extends HttpBaseResponse {
    private List<Like> data;

    public List<Like> getData() {
        return data;
    }

    public static class Like {
        private String uid;
        private String uname;
        private String appface;
        /**
         * The moment id is a String, so a match against a numeric moment id must compare text.
         */
        private String dynamic_id;
        private String time;

        public String getUid() {
            return uid;
        }

        public String getUname() {
            return uname;
        }

        public String getAppface() {
            return appface;
        }

        public String getDynamic_id() {
            return dynamic_id;
        }

        public String getTime() {
            return time;
        }
    }
}
