/*
 * Holds the prepaid WeChat order the server created. WeChatResponse wraps a single WeChatData
 * whose string fields are the order values the payment call needs, each with a getter and a
 * setter.
 */
package com.zenroro.club.sv.bean.http.recharge;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

/**
 * Reply of /pay/newWxPay: the prepaid order the WeChat SDK pays; return_msg is "OK" when the order was made.
 */
public class WeChatResponse extends HttpBaseResponse {
    private WeChatData data;

    public WeChatData getData() {
        return data;
    }

    public void setData(WeChatData data) {
        this.data = data;
    }

    /** The prepaid order. */
    public static class WeChatData {
        /**
         * The other fields only matter when this equals "OK"; a missing key leaves null, which
         * fails that test too, so compare with "OK".equals(...) to avoid a NullPointerException.
         */
        private String return_msg;
        private String appid;
        private String mch_id;
        private String prepay_id;
        private String nonce_str;
        /**
         * Kept as a String, so no parsing or reformatting changes it before it is passed on.
         */
        private String timestamp;
        /**
         * The setters do not recompute sign, so changing any other order value after parsing
         * leaves sign describing the old values.
         */
        private String sign;

        public String getReturn_msg() {
            return return_msg;
        }

        public void setReturn_msg(String return_msg) {
            this.return_msg = return_msg;
        }

        public String getAppid() {
            return appid;
        }

        public void setAppid(String appid) {
            this.appid = appid;
        }

        public String getMch_id() {
            return mch_id;
        }

        public void setMch_id(String mch_id) {
            this.mch_id = mch_id;
        }

        public String getPrepay_id() {
            return prepay_id;
        }

        public void setPrepay_id(String prepay_id) {
            this.prepay_id = prepay_id;
        }

        public String getNonce_str() {
            return nonce_str;
        }

        public void setNonce_str(String nonce_str) {
            this.nonce_str = nonce_str;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }

        public String getSign() {
            return sign;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }
    }
}
