package com.netease.nim.uikit.bean;

import java.io.Serializable;

/**
 * Gift list entries of /social/gift/giftlist, kept in GiftCache.
 */
public class IMGiftBean implements Serializable {

    /** One gift: its id and the picture shown for it. */
    public static class IMGift implements Serializable {
        private String giftid;
        private String giftUrl;
        private String name;
        private int price;
        private int num;

        /** In the backpack list: how many of this gift the user owns. */
        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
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

        public String getGiftid() {
            return giftid;
        }

        public void setGiftid(String giftid) {
            this.giftid = giftid;
        }

        public String getGiftUrl() {
            return giftUrl;
        }

        public void setGiftUrl(String giftUrl) {
            this.giftUrl = giftUrl;
        }
    }
}
