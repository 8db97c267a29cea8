/*
 * Holds the server's reply to an Alipay authorisation request. data wraps one AlipayAuthor made
 * only of string fields with getters and setters, and no member here validates, orders or encodes
 * them. data and each of its fields stay null unless filled, so a reader must check data before
 * reaching into it.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

/**
 * Reply of the Alipay authorisation request: the fields CommonUtil.buildAlipayParams joins.
 */
public class AlipayAuthoriResponse extends HttpBaseResponse {
    /**
     * Stays null until setData or the reply fills it; getData returns the same object, not a copy.
     */
    private AlipayAuthor data;

    public AlipayAuthor getData() {
        return data;
    }

    public void setData(AlipayAuthor data) {
        this.data = data;
    }

    /** The signed fields of an Alipay authorisation request. */
    public static class AlipayAuthor {
        /**
         * Each field keeps the snake_case form of its key, and the getters follow it, for example
         * app_id and getApp_id; renaming a field breaks that match with the reply.
         */
        private String app_id;
        private String pid;
        private String apiname;
        private String method;
        private String app_name;
        private String biz_type;
        private String product_id;
        private String scope;
        private String target_id;
        private String auth_type;
        /**
         * sign_type names the algorithm behind sign. The other fields are the signed ones, so
         * changing any of them on the client leaves sign no longer matching what was signed.
         */
        private String sign_type;
        /**
         * Kept exactly as received; it is an opaque value, to be passed on without trimming or
         * re-encoding.
         */
        private String sign;

        public String getApp_id() {
            return app_id;
        }

        public void setApp_id(String app_id) {
            this.app_id = app_id;
        }

        public String getPid() {
            return pid;
        }

        public void setPid(String pid) {
            this.pid = pid;
        }

        public String getApiname() {
            return apiname;
        }

        public void setApiname(String apiname) {
            this.apiname = apiname;
        }

        public String getMethod() {
            return method;
        }

        public void setMethod(String method) {
            this.method = method;
        }

        public String getApp_name() {
            return app_name;
        }

        public void setApp_name(String app_name) {
            this.app_name = app_name;
        }

        public String getBiz_type() {
            return biz_type;
        }

        public void setBiz_type(String biz_type) {
            this.biz_type = biz_type;
        }

        public String getProduct_id() {
            return product_id;
        }

        public void setProduct_id(String product_id) {
            this.product_id = product_id;
        }

        public String getScope() {
            return scope;
        }

        public void setScope(String scope) {
            this.scope = scope;
        }

        public String getTarget_id() {
            return target_id;
        }

        public void setTarget_id(String target_id) {
            this.target_id = target_id;
        }

        public String getAuth_type() {
            return auth_type;
        }

        public void setAuth_type(String auth_type) {
            this.auth_type = auth_type;
        }

        public String getSign_type() {
            return sign_type;
        }

        public void setSign_type(String sign_type) {
            this.sign_type = sign_type;
        }

        public String getSign() {
            return sign;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }
    }
}
