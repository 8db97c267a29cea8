package com.zenroro.club.sv.common.net.bean;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

/**
 * Reply of /trace/getbuvid: the request id this install sends with every request.
 */
public class GetBuvidResponse extends HttpBaseResponse {
    private BuvidData data;

    public BuvidData getData() {
        return data;
    }

    public void setData(BuvidData data) {
        this.data = data;
    }

    /** The id, "<channel>_<rest>". */
    public static class BuvidData {
        private String buvid;

        public String getBuvid() {
            return buvid;
        }

        public void setBuvid(String buvid) {
            this.buvid = buvid;
        }

        @Override
        public String toString() {
            return "BuvidData{buvid=" + buvid + "}";
        }
    }
}
