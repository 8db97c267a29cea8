/*
 * Carries the wallet reply as data holding one CoinData. Each balance is an int that reads 0 when
 * the reply leaves it out, so a zero balance cannot be told apart from a missing one.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

/**
 * Reply of /user/wallet: the balances of the logged-in user (coin 能量, bean 蜜友豆, gold 积分).
 */
public class CoinResponse extends HttpBaseResponse {
    private CoinData data;

    public CoinData getData() {
        return data;
    }

    public void setData(CoinData data) {
        this.data = data;
    }

    /** The three balances. */
    public static class CoinData {
        /**
         * Plain ints; the setters store any value, negatives included, without a check.
         */
        private int coin;
        private int bean;
        private int gold;

        public int getCoin() {
            return coin;
        }

        public void setCoin(int coin) {
            this.coin = coin;
        }

        public int getBean() {
            return bean;
        }

        public void setBean(int bean) {
            this.bean = bean;
        }

        public int getGold() {
            return gold;
        }

        public void setGold(int gold) {
            this.gold = gold;
        }
    }
}
