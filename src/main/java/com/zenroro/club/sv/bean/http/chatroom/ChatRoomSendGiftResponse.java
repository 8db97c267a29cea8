/*
 * Models the gift-send reply as one ChatRoomSendGiftData, reached through getData and setData.
 * That type extends RoomUserProfile, so the sender's profile fields and the outcome of the gift
 * live in a single object. Every member is a plain getter and setter pair with no checks. Callers
 * see exactly what was stored: 0 for numbers never set, and null for strings, the list and the box
 * never set.
 */
package com.zenroro.club.sv.bean.http.chatroom;

import com.zenroro.club.sv.bean.RoomBox;
import com.zenroro.club.sv.bean.RoomUserProfile;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.room.bean.RichMessage;
import java.util.List;

/**
 * Reply of /live/gift/sendGift: the sender's balances and the gift line to show in the room.
 */
public class ChatRoomSendGiftResponse extends HttpBaseResponse {

    /**
     * Null until it is set, so check getData before reading the balances.
     */
    private ChatRoomSendGiftData data;

    public ChatRoomSendGiftData getData() {
        return data;
    }

    public void setData(ChatRoomSendGiftData data) {
        this.data = data;
    }

    /**
     * Balances after the gift (coin, gold), the sender's score in the room, the gift and the sender's profile, a treasure box or rich marquee it may bring and the bag item left (_num of item id).
     */
    public static class ChatRoomSendGiftData extends RoomUserProfile {
        private int coin;
        private int gold;
        private int score;
        private int sort;
        /**
         * Kept as a long, unlike the int counters around it, so a running total above 2147483647
         * still fits. The room-info reply declares a historyBeanNum of the same type.
         */
        private long historyBeanNum;
        private int winCoin;
        private String giftName;
        private int giftId;
        private int repeatNum;
        private int show;
        private int supergift;
        private String svgaurl;
        /**
         * Left null when never set, so test it before iterating over the RichMessage pieces.
         */
        private List<RichMessage> richText;
        /**
         * A single RoomBox here, whereas ChatRoomUserInfo in the room-info reply holds a list of
         * them.
         */
        private RoomBox treasure;
        /**
         * Read together with id: _num is the count left of the bag item whose id is in id. Both
         * stay 0 when never set, so 0 cannot tell an empty bag slot from a missing value.
         */
        private int _num;
        private int id;
        /**
         * ChatRoomUserInfo declares an int rocketExpire of the same name.
         */
        private int rocketExpire;

        public int getCoin() {
            return coin;
        }

        public void setCoin(int coin) {
            this.coin = coin;
        }

        public int getGold() {
            return gold;
        }

        public void setGold(int gold) {
            this.gold = gold;
        }

        public int getScore() {
            return score;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public int getSort() {
            return sort;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }

        public long getHistoryBeanNum() {
            return historyBeanNum;
        }

        public void setHistoryBeanNum(long historyBeanNum) {
            this.historyBeanNum = historyBeanNum;
        }

        public int getWinCoin() {
            return winCoin;
        }

        public void setWinCoin(int winCoin) {
            this.winCoin = winCoin;
        }

        public String getGiftName() {
            return giftName;
        }

        public void setGiftName(String giftName) {
            this.giftName = giftName;
        }

        public int getGiftId() {
            return giftId;
        }

        public void setGiftId(int giftId) {
            this.giftId = giftId;
        }

        public int getRepeatNum() {
            return repeatNum;
        }

        public void setRepeatNum(int repeatNum) {
            this.repeatNum = repeatNum;
        }

        public int getShow() {
            return show;
        }

        public void setShow(int show) {
            this.show = show;
        }

        public int getSupergift() {
            return supergift;
        }

        public void setSupergift(int supergift) {
            this.supergift = supergift;
        }

        public String getSvgaurl() {
            return svgaurl;
        }

        public void setSvgaurl(String svgaurl) {
            this.svgaurl = svgaurl;
        }

        public List<RichMessage> getRichText() {
            return richText;
        }

        public void setRichText(List<RichMessage> richText) {
            this.richText = richText;
        }

        public RoomBox getTreasure() {
            return treasure;
        }

        public void setTreasure(RoomBox treasure) {
            this.treasure = treasure;
        }

        public int get_num() {
            return _num;
        }

        public void set_num(int _num) {
            this._num = _num;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getRocketExpire() {
            return rocketExpire;
        }

        public void setRocketExpire(int rocketExpire) {
            this.rocketExpire = rocketExpire;
        }
    }
}
