package com.zenroro.club.sv.bean.http;

import java.io.Serializable;
import com.zenroro.club.sv.common.net.HttpBaseResponse;

/**
 * Reply of the link-mic check and ask requests; with result 12 data tells the level the user needs.
 */
public class LianMaiSweetTipsResponse extends HttpBaseResponse {

    private SweetTips data;

    public SweetTips getData() {
        return data;
    }

    public void setData(SweetTips data) {
        this.data = data;
    }

    /**
     * The user level a link mic needs.
     */
    public static class SweetTips implements Serializable {
        private int need_level;

        public int getNeed_level() {
            return need_level;
        }

        public void setNeed_level(int need_level) {
            this.need_level = need_level;
        }
    }
}
