package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.room.bean.RoomUserInfo;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of /live/fans/contribution: the gold coupons (金券) a user has received in total and the
 * fans who gave them, highest score first.
 */
public class GoldCouponResponse extends HttpBaseResponse {

    private GoldCoupon data;

    public GoldCoupon getData() {
        return data;
    }

    public void setData(GoldCoupon data) {
        this.data = data;
    }

    /**
     * The total and the contributing fans (score is each fan's contribution).
     */
    public static class GoldCoupon implements Serializable {
        private long total;
        private List<RoomUserInfo> list;

        public long getTotal() {
            return total;
        }

        public void setTotal(long total) {
            this.total = total;
        }

        public List<RoomUserInfo> getList() {
            return list;
        }

        public void setList(List<RoomUserInfo> list) {
            this.list = list;
        }
    }
}
