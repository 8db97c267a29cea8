package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.util.List;

/**
 * Reply of /account/convert_list: one page of the user's exchanges of 蜜友豆 into energy.
 */
public class PresentDetailResponse extends HttpBaseResponse {
    private PresentDetailData data;

    public PresentDetailData getData() {
        return data;
    }

    public static class PresentDetailData {
        private List<PresentDetail> list;

        public List<PresentDetail> getList() {
            return list;
        }
    }

    /** One exchange: when, the 蜜友豆 given and the energy got. */
    public static class PresentDetail {
        private String time;
        private int bean;
        private int coin;

        public String getTime() {
            return time;
        }

        public int getBean() {
            return bean;
        }

        public int getCoin() {
            return coin;
        }
    }
}
