/*
 * Carries the check made before a call. data wraps one ImCheck of plain values with getters and
 * setters. These mix billing terms (price, income, _mycoin, _hangup_msg) with review settings
 * (rt_id, illegal, the check timing and the record flags). Nothing here computes or validates
 * them. Every int reads 0 and every boolean false when the reply leaves it out, which makes a
 * missing price look like a free call.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

/**
 * Reply of the check made before an audio or video call: whether it may start and on which terms.
 */
public class ImCheckResponse extends HttpBaseResponse {
    private ImCheck data;

    public ImCheck getData() {
        return data;
    }

    public void setData(ImCheck data) {
        this.data = data;
    }

    /** The terms of a call: price per minute, what the callee earns, the caller's coins, the hang-up text, the
     * review id and level, and when and how the call is checked and recorded. */
    public static class ImCheck {
        private int price;
        private int income;
        /**
         * The leading underscore in _mycoin and _hangup_msg is part of each name, and the getters
         * get_mycoin and get_hangup_msg carry it too. Renaming the field breaks its match with the
         * reply key.
         */
        private int _mycoin;
        private String _hangup_msg;
        private String rt_id;
        private int illegal;
        /**
         * No unit is stored with these four timing values, so the reader must use the unit the
         * server sends. A 0 from a missing key looks the same as a real 0.
         */
        private int checkStartAt;
        private int checkStartCount;
        private int checkStartInterval;
        private int checkInterval;
        /**
         * recordVideo and recordAudio are separate flags, so a call can be set to record one
         * stream without the other. recordMode is a bare int code with no named values in this
         * class.
         */
        private boolean recordVideo;
        private boolean recordAudio;
        private int recordMode;

        public int getPrice() {
            return price;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public int getIncome() {
            return income;
        }

        public void setIncome(int income) {
            this.income = income;
        }

        public int get_mycoin() {
            return _mycoin;
        }

        public void set_mycoin(int _mycoin) {
            this._mycoin = _mycoin;
        }

        public String get_hangup_msg() {
            return _hangup_msg;
        }

        public void set_hangup_msg(String _hangup_msg) {
            this._hangup_msg = _hangup_msg;
        }

        public String getRt_id() {
            return rt_id;
        }

        public void setRt_id(String rt_id) {
            this.rt_id = rt_id;
        }

        public int getIllegal() {
            return illegal;
        }

        public void setIllegal(int illegal) {
            this.illegal = illegal;
        }

        public int getCheckStartAt() {
            return checkStartAt;
        }

        public void setCheckStartAt(int checkStartAt) {
            this.checkStartAt = checkStartAt;
        }

        public int getCheckStartCount() {
            return checkStartCount;
        }

        public void setCheckStartCount(int checkStartCount) {
            this.checkStartCount = checkStartCount;
        }

        public int getCheckStartInterval() {
            return checkStartInterval;
        }

        public void setCheckStartInterval(int checkStartInterval) {
            this.checkStartInterval = checkStartInterval;
        }

        public int getCheckInterval() {
            return checkInterval;
        }

        public void setCheckInterval(int checkInterval) {
            this.checkInterval = checkInterval;
        }

        public boolean isRecordVideo() {
            return recordVideo;
        }

        public void setRecordVideo(boolean recordVideo) {
            this.recordVideo = recordVideo;
        }

        public boolean isRecordAudio() {
            return recordAudio;
        }

        public void setRecordAudio(boolean recordAudio) {
            this.recordAudio = recordAudio;
        }

        public int getRecordMode() {
            return recordMode;
        }

        public void setRecordMode(int recordMode) {
            this.recordMode = recordMode;
        }
    }
}
