package com.zenroro.club.sv.bean.http.chatroom;

import com.zenroro.club.sv.bean.RoomUserProfile;
import com.zenroro.club.sv.common.net.HttpBaseResponse;

/**
 * Reply of /live/chat/sendMsg and /live/gift/sendBarrage: the sender's coin after sending and his profile.
 */
public class ChatRoomSendBarrageResponse extends HttpBaseResponse {

    private ChatRoomSendBarrageData data;

    public ChatRoomSendBarrageData getData() {
        return data;
    }

    public void setData(ChatRoomSendBarrageData data) {
        this.data = data;
    }

    /**
     * coin left, super_dan (a super barrage), bindphone 1 to ask for a phone, and the sender's profile.
     */
    public static class ChatRoomSendBarrageData extends RoomUserProfile {
        private int coin;
        private int super_dan;
        private int bindphone;

        public int getCoin() {
            return coin;
        }

        public void setCoin(int coin) {
            this.coin = coin;
        }

        public int getSuper_dan() {
            return super_dan;
        }

        public void setSuper_dan(int super_dan) {
            this.super_dan = super_dan;
        }

        public int getBindphone() {
            return bindphone;
        }

        public void setBindphone(int bindphone) {
            this.bindphone = bindphone;
        }
    }
}
