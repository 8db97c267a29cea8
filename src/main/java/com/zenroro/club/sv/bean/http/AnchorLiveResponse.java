package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.bean.UserFace;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import java.io.Serializable;

/**
 * Reply of /live/anchor/start_live: where the anchor pushes and which chat room the live uses.
 */
public class AnchorLiveResponse extends HttpBaseResponse {

    private AnchorLive data;

    public AnchorLive getData() {
        return data;
    }

    public void setData(AnchorLive data) {
        this.data = data;
    }

    /**
     * The RTMP push URL, the anchor's avatar and nickname, the chat room and the RTC room token.
     */
    public static class AnchorLive extends UserFace {
        private String rtmp;
        private ChatRoom chatRoom;
        private String roomtoken;

        public String getRtmp() {
            return rtmp;
        }

        public void setRtmp(String rtmp) {
            this.rtmp = rtmp;
        }

        public ChatRoom getChatRoom() {
            return chatRoom;
        }

        public void setChatRoom(ChatRoom chatRoom) {
            this.chatRoom = chatRoom;
        }

        public String getRoomtoken() {
            return roomtoken;
        }

        public void setRoomtoken(String roomtoken) {
            this.roomtoken = roomtoken;
        }
    }

    /**
     * The chat room of the live.
     */
    public static class ChatRoom implements Serializable {
        private String chatRoomid;

        public String getChatRoomid() {
            return chatRoomid;
        }

        public void setChatRoomid(String chatRoomid) {
            this.chatRoomid = chatRoomid;
        }
    }
}
