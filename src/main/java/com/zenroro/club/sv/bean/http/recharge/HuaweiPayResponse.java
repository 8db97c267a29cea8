package com.zenroro.club.sv.bean.http.recharge;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

/**
 * Reply of /pay/huaweipay_trade. The app makes no Huawei SDK call with the order, so nothing in it
 * is read.
 */
public class HuaweiPayResponse extends HttpBaseResponse {
    private HuaweiPayData data;

    public HuaweiPayData getData() {
        return data;
    }

    public void setData(HuaweiPayData data) {
        this.data = data;
    }

    /** The order the server made; its fields are not read. */
    public static class HuaweiPayData {
    }
}
