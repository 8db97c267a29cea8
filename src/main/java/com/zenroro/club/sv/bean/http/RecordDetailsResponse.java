package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.util.List;

/**
 * Reply of /user/wallet_record (type all, get, cost, pay) and /user/totalcash: one page of wallet
 * records.
 */
public class RecordDetailsResponse extends HttpBaseResponse {
    private List<RecordDetails> data;

    public List<RecordDetails> getData() {
        return data;
    }

    public void setData(List<RecordDetails> data) {
        this.data = data;
    }

    /**
     * One record row. Wallet records carry msg, timeline, coin and coin_type (1 能量, 2 蜜友豆,
     * 3 积分); earnings rows (/user/totalcash) carry ymd, bean and gold.
     */
    public static class RecordDetails {
        private String msg;
        private String timeline;
        private int coin;
        private int coin_type;
        private String ymd;
        private int bean;
        private int gold;

        public String getMsg() {
            return msg;
        }

        public String getTimeline() {
            return timeline;
        }

        public int getCoin() {
            return coin;
        }

        public int getCoin_type() {
            return coin_type;
        }

        public String getYmd() {
            return ymd;
        }

        public int getBean() {
            return bean;
        }

        public int getGold() {
            return gold;
        }
    }
}
