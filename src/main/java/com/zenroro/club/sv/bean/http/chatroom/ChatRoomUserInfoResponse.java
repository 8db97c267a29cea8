/*
 * Describes a user's place in a chat room together with the room's live state, as one
 * ChatRoomUserInfo reached through getData and setData. ChatRoomUserInfo extends RoomUserInfo and
 * adds fields about the room, the anchor and the user. It nests three small Serializable holders
 * defined here: EffectRank for the entry effect, StreamInfo for the stream status and WheelSurfBao
 * for the wheel treasure. It also points to shared beans such as Event, RoomBox, RoomHonor and
 * RedBagMsg.RedBagInfo. Every member is a plain getter and setter pair with no validation, so an
 * unset number reads 0 and an unset object or list reads null.
 */
package com.zenroro.club.sv.bean.http.chatroom;

import com.zenroro.club.sv.bean.Event;
import com.zenroro.club.sv.bean.RedBagMsg;
import com.zenroro.club.sv.bean.RoomBox;
import com.zenroro.club.sv.bean.RoomHonor;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.room.bean.RoomUserInfo;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of /live/room/user_chatroom_info (and the next/previous room requests): the user's own
 * profile in the room together with the room's state (anchor, stream, events, boxes, red bag,
 * wheel). The chat-room messages about members carry the same ChatRoomUserInfo.
 */
public class ChatRoomUserInfoResponse extends HttpBaseResponse {

    /**
     * Null until it is set, so callers must check getData before reading any room state.
     */
    private ChatRoomUserInfo data;

    public ChatRoomUserInfo getData() {
        return data;
    }

    public void setData(ChatRoomUserInfo data) {
        this.data = data;
    }

    /**
     * The user in the room and the room itself. broadcast_err is the chat-room error code that
     * is handed to the room enter call.
     */
    public static class ChatRoomUserInfo extends RoomUserInfo {
        private int sex;
        private int islive;
        private int likeFlag;
        /**
         * An int that is never set reads 0, so a reply without this value hands 0 to the enter
         * call.
         */
        private int broadcast_err;
        private int level;
        private String levelBgColor;
        /**
         * Null when never set; check it before reading rank, tips or bgType.
         */
        private EffectRank effectRank;
        private RoomHonor honor;
        private int car;
        private int effect;
        private String royal_msg;
        /**
         * A String, while roomid and numid are ints, so comparing room_numid with either one needs
         * a conversion on one side.
         */
        private String room_numid;
        /**
         * A long, like historyBeanNum in the gift reply, so totals above 2147483647 fit in both.
         */
        private long historyBeanNum;
        private int follow;
        /**
         * A list that may be null when never set, so guard it before iterating over the events.
         */
        private List<Event> event;
        private StreamInfo streamInfo;
        /**
         * Held as strings, so a check against a numeric user id must first turn that id into text.
         */
        private List<String> admins;
        /**
         * A list of RoomBox, unlike the single RoomBox that the gift reply carries. It is null
         * when never set.
         */
        private List<RoomBox> treasure;
        private List<String> dayGirlGod;
        private int firstPay;
        private int rocketExpire;
        /**
         * Reuses the nested RedBagInfo type of RedBagMsg, so the red bag here has the same shape
         * as in that message.
         */
        private RedBagMsg.RedBagInfo redbag;
        /**
         * Null when never set; check it before reading msg, giftid or countdown.
         */
        private WheelSurfBao wheel_bao;
        private String masterIcon;
        private String masterName;
        private String roombg;
        /**
         * roomid and numid are both ints, and an unset value reads 0 in each.
         */
        private int roomid;
        private int numid;
        private String roomname;
        /**
         * The chat room id is a String, separate from the int roomid, and is kept apart from it.
         */
        private String chatRoomid;
        private String pushStream;

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public int getIslive() {
            return islive;
        }

        public void setIslive(int islive) {
            this.islive = islive;
        }

        public int getLikeFlag() {
            return likeFlag;
        }

        public void setLikeFlag(int likeFlag) {
            this.likeFlag = likeFlag;
        }

        public int getBroadcast_err() {
            return broadcast_err;
        }

        public void setBroadcast_err(int broadcast_err) {
            this.broadcast_err = broadcast_err;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public String getLevelBgColor() {
            return levelBgColor;
        }

        public void setLevelBgColor(String levelBgColor) {
            this.levelBgColor = levelBgColor;
        }

        public EffectRank getEffectRank() {
            return effectRank;
        }

        public void setEffectRank(EffectRank effectRank) {
            this.effectRank = effectRank;
        }

        public RoomHonor getHonor() {
            return honor;
        }

        public void setHonor(RoomHonor honor) {
            this.honor = honor;
        }

        public int getCar() {
            return car;
        }

        public void setCar(int car) {
            this.car = car;
        }

        public int getEffect() {
            return effect;
        }

        public void setEffect(int effect) {
            this.effect = effect;
        }

        public String getRoyal_msg() {
            return royal_msg;
        }

        public void setRoyal_msg(String royal_msg) {
            this.royal_msg = royal_msg;
        }

        public String getRoom_numid() {
            return room_numid;
        }

        public void setRoom_numid(String room_numid) {
            this.room_numid = room_numid;
        }

        public long getHistoryBeanNum() {
            return historyBeanNum;
        }

        public void setHistoryBeanNum(long historyBeanNum) {
            this.historyBeanNum = historyBeanNum;
        }

        public int getFollow() {
            return follow;
        }

        public void setFollow(int follow) {
            this.follow = follow;
        }

        public List<Event> getEvent() {
            return event;
        }

        public void setEvent(List<Event> event) {
            this.event = event;
        }

        public StreamInfo getStreamInfo() {
            return streamInfo;
        }

        public void setStreamInfo(StreamInfo streamInfo) {
            this.streamInfo = streamInfo;
        }

        public List<String> getAdmins() {
            return admins;
        }

        public void setAdmins(List<String> admins) {
            this.admins = admins;
        }

        public List<RoomBox> getTreasure() {
            return treasure;
        }

        public void setTreasure(List<RoomBox> treasure) {
            this.treasure = treasure;
        }

        public List<String> getDayGirlGod() {
            return dayGirlGod;
        }

        public void setDayGirlGod(List<String> dayGirlGod) {
            this.dayGirlGod = dayGirlGod;
        }

        public int getFirstPay() {
            return firstPay;
        }

        public void setFirstPay(int firstPay) {
            this.firstPay = firstPay;
        }

        public int getRocketExpire() {
            return rocketExpire;
        }

        public void setRocketExpire(int rocketExpire) {
            this.rocketExpire = rocketExpire;
        }

        public RedBagMsg.RedBagInfo getRedbag() {
            return redbag;
        }

        public void setRedbag(RedBagMsg.RedBagInfo redbag) {
            this.redbag = redbag;
        }

        public WheelSurfBao getWheel_bao() {
            return wheel_bao;
        }

        public void setWheel_bao(WheelSurfBao wheel_bao) {
            this.wheel_bao = wheel_bao;
        }

        public String getMasterIcon() {
            return masterIcon;
        }

        public void setMasterIcon(String masterIcon) {
            this.masterIcon = masterIcon;
        }

        public String getMasterName() {
            return masterName;
        }

        public void setMasterName(String masterName) {
            this.masterName = masterName;
        }

        public String getRoombg() {
            return roombg;
        }

        public void setRoombg(String roombg) {
            this.roombg = roombg;
        }

        public int getRoomid() {
            return roomid;
        }

        public void setRoomid(int roomid) {
            this.roomid = roomid;
        }

        public int getNumid() {
            return numid;
        }

        public void setNumid(int numid) {
            this.numid = numid;
        }

        public String getRoomname() {
            return roomname;
        }

        public void setRoomname(String roomname) {
            this.roomname = roomname;
        }

        public String getChatRoomid() {
            return chatRoomid;
        }

        public void setChatRoomid(String chatRoomid) {
            this.chatRoomid = chatRoomid;
        }

        public String getPushStream() {
            return pushStream;
        }

        public void setPushStream(String pushStream) {
            this.pushStream = pushStream;
        }

    }

    /**
     * The user's rich-rank entry effect: rank, tip text and background type.
     */
    public static class EffectRank implements Serializable {
        /**
         * An unset rank also reads 0, so 0 cannot be told apart from a missing rank here.
         */
        private int rank;
        private String tips;
        private int bgType;

        public int getRank() {
            return rank;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public String getTips() {
            return tips;
        }

        public void setTips(String tips) {
            this.tips = tips;
        }

        public int getBgType() {
            return bgType;
        }

        public void setBgType(int bgType) {
            this.bgType = bgType;
        }

    }

    /**
     * The anchor's stream status; status 0 shows content as a system line.
     */
    public static class StreamInfo implements Serializable {
        /**
         * An unset status reads 0, which is the status whose content is shown as a system line. So
         * a StreamInfo created without a status behaves as status 0.
         */
        private int status;
        /**
         * Null when never set, so a status-0 line needs a null check before it is shown.
         */
        private String content;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

    }

    /**
     * The wheel treasure: its system line, the gift shown and the seconds it stays.
     */
    public static class WheelSurfBao implements Serializable {
        private String msg;
        /**
         * An int, the same type as giftid in WheelSurfResponse.WheelPrize and giftId in the gift
         * reply, so the ids can be compared directly.
         */
        private int giftid;
        /**
         * An unset countdown reads 0 seconds.
         */
        private int countdown;

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public int getGiftid() {
            return giftid;
        }

        public void setGiftid(int giftid) {
            this.giftid = giftid;
        }

        public int getCountdown() {
            return countdown;
        }

        public void setCountdown(int countdown) {
            this.countdown = countdown;
        }

    }
}
