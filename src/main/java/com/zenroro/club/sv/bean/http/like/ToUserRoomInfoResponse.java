package com.zenroro.club.sv.bean.http.like;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.io.Serializable;

/**
 * Reply that carries a user's profile; /account/zhimaVerify answers with it once the zhima
 * verification is stored.
 */
public class ToUserRoomInfoResponse extends HttpBaseResponse {
    private ToUserRoom data;

    public ToUserRoom getData() {
        return data;
    }

    public void setData(ToUserRoom data) {
        this.data = data;
    }

    /**
     * The user's profile: zhima is the user's zhima verification text ("未认证" while not
     * verified), myZhima the viewer's own.
     */
    public static class ToUserRoom implements Serializable {
        private String zhima;
        private String myZhima;

        public String getZhima() {
            return zhima;
        }

        public void setZhima(String zhima) {
            this.zhima = zhima;
        }

        public String getMyZhima() {
            return myZhima;
        }

        public void setMyZhima(String myZhima) {
            this.myZhima = myZhima;
        }
    }
}
