/*
 * Carries the result of a login. LoginResponse wraps one LoginData holding the account's ids, its
 * session tokens and a basic profile. Unlike most replies here, both levels have setters, so code
 * can build a LoginData itself or change one after parsing and put it into a response.
 */
package com.zenroro.club.sv.bean.http.login;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

/**
 * Reply of every /passport login request (phone, code, flash, WeChat, guest).
 */
public class LoginResponse extends HttpBaseResponse {
    /**
     * Null until parsing or setData fills it, and it stays null when the reply has no data object,
     * so check it before reading the account.
     */
    private LoginData data;

    public LoginData getData() {
        return data;
    }

    public void setData(LoginData data) {
        this.data = data;
    }

    /** The logged-in account: type is "login" for a known user and "reg" for a new one. */
    public static class LoginData {
        private String type;
        /**
         * uid and numid are two separate ints, so one cannot stand in for the other when a call
         * asks for a specific id.
         */
        private int uid;
        /**
         * token and netease_token are independent strings; setting one leaves the other unchanged,
         * so both must be stored for later calls.
         */
        private String token;
        private String netease_token;
        private int numid;
        private int sex;
        private String appface;
        private String nickname;
        /**
         * Reads 0 when the reply leaves the key out, the same as a real 0.
         */
        private int reg_model;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public int getUid() {
            return uid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getNetease_token() {
            return netease_token;
        }

        public void setNetease_token(String netease_token) {
            this.netease_token = netease_token;
        }

        public int getNumid() {
            return numid;
        }

        public void setNumid(int numid) {
            this.numid = numid;
        }

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public String getAppface() {
            return appface;
        }

        public void setAppface(String appface) {
            this.appface = appface;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public int getReg_model() {
            return reg_model;
        }

        public void setReg_model(int reg_model) {
            this.reg_model = reg_model;
        }
    }
}
