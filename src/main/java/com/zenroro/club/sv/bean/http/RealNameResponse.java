/*
 * Carries the stored real-name record: callers read result first, as -3 marks a manual review
 * still pending, then read the strings under data. Every field is a String with a setter, so a
 * screen can also fill an instance itself.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

/**
 * Reply of /account/verifyInfo_v2: the stored real-name data; result -3 means a manual review is pending.
 */
public class RealNameResponse extends HttpBaseResponse {
    /**
     * Null when the reply holds no data object, so check it before calling its getters.
     */
    private RealNameData data;

    public RealNameData getData() {
        return data;
    }

    public void setData(RealNameData data) {
        this.data = data;
    }

    /** Verified identity and bank card, when present. */
    public static class RealNameData {
        private String phone;
        private String realname;
        /**
         * Kept as a String, so leading zeros and non-digit characters survive unchanged.
         */
        private String card_num;
        private String bankName;
        /**
         * Also a String, so a long card number neither overflows a numeric type nor loses leading
         * zeros.
         */
        private String bankNum;

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getRealname() {
            return realname;
        }

        public void setRealname(String realname) {
            this.realname = realname;
        }

        public String getCard_num() {
            return card_num;
        }

        public void setCard_num(String card_num) {
            this.card_num = card_num;
        }

        public String getBankName() {
            return bankName;
        }

        public void setBankName(String bankName) {
            this.bankName = bankName;
        }

        public String getBankNum() {
            return bankNum;
        }

        public void setBankNum(String bankNum) {
            this.bankNum = bankNum;
        }
    }
}
