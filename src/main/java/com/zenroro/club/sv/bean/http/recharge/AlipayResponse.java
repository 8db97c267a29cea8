package com.zenroro.club.sv.bean.http.recharge;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

/**
 * Reply of /pay/alipay_trade: the signed order string handed to the Alipay SDK, and its sign for /pay/isverify.
 */
public class AlipayResponse extends HttpBaseResponse {
    private AlipayData data;

    public AlipayData getData() {
        return data;
    }

    public void setData(AlipayData data) {
        this.data = data;
    }

    /** The signed order. */
    public static class AlipayData {
        private String sign_data;
        private String sign;

        public String getSign_data() {
            return sign_data;
        }

        public void setSign_data(String sign_data) {
            this.sign_data = sign_data;
        }

        public String getSign() {
            return sign;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }
    }
}
