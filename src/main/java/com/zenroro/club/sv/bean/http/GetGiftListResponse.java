package com.zenroro.club.sv.bean.http;

import java.io.Serializable;
import java.util.List;
import com.zenroro.club.sv.common.net.HttpBaseResponse;

/**
 * Reply of /live/gift/getGiftList: the gifts of the room gift panel, in panel order.
 */
public class GetGiftListResponse extends HttpBaseResponse {

    private List<Gift> data;

    public List<Gift> getData() {
        return data;
    }

    public void setData(List<Gift> data) {
        this.data = data;
    }

    /**
     * One gift: id, name, price in coins (能量), picture, whether it plays as a big animation and,
     * for an entry of the user's bag, how many of it he has there (0 for a gift paid in coins).
     */
    public static class Gift implements Serializable {
        private int giftid;
        private String name;
        private int price;
        private String giftUrl;
        private int style;
        private int num;

        public int getGiftid() {
            return giftid;
        }

        public void setGiftid(int giftid) {
            this.giftid = giftid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getPrice() {
            return price;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public String getGiftUrl() {
            return giftUrl;
        }

        public void setGiftUrl(String giftUrl) {
            this.giftUrl = giftUrl;
        }

        public int getStyle() {
            return style;
        }

        public void setStyle(int style) {
            this.style = style;
        }

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }
    }
}
