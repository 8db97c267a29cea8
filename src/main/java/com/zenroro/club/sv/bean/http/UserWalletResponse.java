package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

/**
 * Reply of /wallet/exchange_rate and /wallet/exchange: the 蜜友豆 to 能量 rate, and after an exchange the new balances.
 */
public class UserWalletResponse extends HttpBaseResponse {
    private UserWallet data;

    public UserWallet getData() {
        return data;
    }

    public void setData(UserWallet data) {
        this.data = data;
    }

    /** Balances after an exchange, and the rates. */
    public static class UserWallet {
        private int _mycoin;
        private int _mybean;
        private float rate;
        private float cash_rate;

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

        public float getRate() {
            return rate;
        }

        public void setRate(float rate) {
            this.rate = rate;
        }

        public float getCash_rate() {
            return cash_rate;
        }

        public void setCash_rate(float cash_rate) {
            this.cash_rate = cash_rate;
        }
    }
}
