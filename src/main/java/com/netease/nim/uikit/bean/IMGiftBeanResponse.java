package com.netease.nim.uikit.bean;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.util.List;

/**
 * Reply of /social/gift/giftlist: the gifts on sale (im_giftlist) and those taken off sale
 * (off_giftlist), and the user's backpack (bag_giftlist).
 */
public class IMGiftBeanResponse extends HttpBaseResponse {
    private GiftListData data;

    public GiftListData getData() {
        return data;
    }

    public void setData(GiftListData data) {
        this.data = data;
    }

    public static class GiftListData {
        private List<IMGiftBean.IMGift> im_giftlist;
        private List<IMGiftBean.IMGift> off_giftlist;
        private List<IMGiftBean.IMGift> bag_giftlist;

        /** The user's backpack: gifts owned, with their count in num. */
        public List<IMGiftBean.IMGift> getBag_giftlist() {
            return bag_giftlist;
        }

        public void setBag_giftlist(List<IMGiftBean.IMGift> bag_giftlist) {
            this.bag_giftlist = bag_giftlist;
        }

        public List<IMGiftBean.IMGift> getIm_giftlist() {
            return im_giftlist;
        }

        public void setIm_giftlist(List<IMGiftBean.IMGift> im_giftlist) {
            this.im_giftlist = im_giftlist;
        }

        public List<IMGiftBean.IMGift> getOff_giftlist() {
            return off_giftlist;
        }

        public void setOff_giftlist(List<IMGiftBean.IMGift> off_giftlist) {
            this.off_giftlist = off_giftlist;
        }
    }
}
