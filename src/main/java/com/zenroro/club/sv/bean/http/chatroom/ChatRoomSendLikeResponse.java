package com.zenroro.club.sv.bean.http.chatroom;

import com.zenroro.club.sv.bean.RoomUserProfile;
import com.zenroro.club.sv.common.net.HttpBaseResponse;

/**
 * Reply of /live/gift/sendLike: whether the like counted (realLike 1) and the liker's profile.
 */
public class ChatRoomSendLikeResponse extends HttpBaseResponse {

    private ChatRoomSendLikeData data;

    public ChatRoomSendLikeData getData() {
        return data;
    }

    public void setData(ChatRoomSendLikeData data) {
        this.data = data;
    }

    /**
     * realLike 1 shows a like line; 0 means likes go as plain room messages from now on.
     */
    public static class ChatRoomSendLikeData extends RoomUserProfile {
        private int realLike;

        public int getRealLike() {
            return realLike;
        }

        public void setRealLike(int realLike) {
            this.realLike = realLike;
        }
    }
}
