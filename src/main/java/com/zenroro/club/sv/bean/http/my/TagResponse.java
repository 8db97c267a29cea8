package com.zenroro.club.sv.bean.http.my;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.util.List;

/**
 * A list of choices by id and name: the tags of one tag group (/account/tag_cfg), the industries
 * (/account/trade_cfg) and the questions a user can answer (/account/question_cfg).
 */
public class TagResponse extends HttpBaseResponse {
    private List<Tags> data;

    public List<Tags> getData() {
        return data;
    }

    /** One choice; click is whether it is chosen. */
    public static class Tags {
        private String id;
        private String name;
        private boolean click;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public boolean isClick() {
            return click;
        }

        public void setClick(boolean click) {
            this.click = click;
        }
    }
}
