package com.zenroro.club.sv.bean.http.recharge;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.util.List;

/**
 * Reply of /account/paydata_list: one page of the user's recharges.
 */
public class RechargeDetailResponse extends HttpBaseResponse {
    private RechargeDetailData data;

    public RechargeDetailData getData() {
        return data;
    }

    public static class RechargeDetailData {
        private List<RechargeDetail> list;

        public List<RechargeDetail> getList() {
            return list;
        }
    }

    /** One recharge: when, the money paid (yuan) and the energy it brought. */
    public static class RechargeDetail {
        private String time;
        private String money;
        private int coin;

        public String getTime() {
            return time;
        }

        public String getMoney() {
            return money;
        }

        public int getCoin() {
            return coin;
        }
    }
}
