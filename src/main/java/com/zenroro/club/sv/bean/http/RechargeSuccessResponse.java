package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

/**
 * Reply of a charge (message, call minute, review report): the balances after it.
 * -1 in a balance means the server did not send it.
 */
public class RechargeSuccessResponse extends HttpBaseResponse {
    private RechargeData data;

    public RechargeData getData() {
        return data;
    }

    public void setData(RechargeData data) {
        this.data = data;
    }

    /** The balances: coin (能量), bean (蜜友豆), gold (积分). */
    public static class RechargeData {
        private int _mycoin = -1;
        private int _mybean = -1;
        private int _mygold = -1;

        public int get_mycoin() {
            return _mycoin;
        }

        public void set_mycoin(int _mycoin) {
            this._mycoin = _mycoin;
        }

        public int get_mybean() {
            return _mybean;
        }

        public void set_mybean(int _mybean) {
            this._mybean = _mybean;
        }

        public int get_mygold() {
            return _mygold;
        }

        public void set_mygold(int _mygold) {
            this._mygold = _mygold;
        }
    }
}
