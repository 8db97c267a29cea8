package com.zenroro.club.sv.bean.http;

import java.io.Serializable;
import java.util.List;
import com.zenroro.club.sv.bean.UserBrief;
import com.zenroro.club.sv.common.net.HttpBaseResponse;

/**
 * Reply of /live/linkmic/list: the users waiting for or in a link mic with the anchor.
 */
public class LianMaiListResponse extends HttpBaseResponse {

    private LianMaiListData data;

    public LianMaiListData getData() {
        return data;
    }

    public void setData(LianMaiListData data) {
        this.data = data;
    }

    /**
     * The waiting count and the users, in apply order.
     */
    public static class LianMaiListData implements Serializable {
        private int count;
        private List<LianMaiUser> list;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public List<LianMaiUser> getList() {
            return list;
        }

        public void setList(List<LianMaiUser> list) {
            this.list = list;
        }
    }

    /**
     * One applicant: uid, nickname, avatar, level and state (0 waiting, 1 linked).
     */
    public static class LianMaiUser extends UserBrief {
        private int level;
        private int state;

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }
    }
}
