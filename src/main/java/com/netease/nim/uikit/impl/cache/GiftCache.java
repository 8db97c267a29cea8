package com.netease.nim.uikit.impl.cache;

import com.netease.nim.uikit.bean.IMGiftBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide cache of the gift list from /social/gift/giftlist: the gifts on sale and the ones
 * taken off sale (still needed to show old gift messages). Null until the list is first stored.
 */
public class GiftCache {
    private static final GiftCache instance = new GiftCache();

    private List<IMGiftBean.IMGift> giftList;
    private List<IMGiftBean.IMGift> offGiftList;

    private GiftCache() {
    }

    public static GiftCache getInstance() {
        return instance;
    }

    public synchronized List<IMGiftBean.IMGift> getGiftList() {
        return giftList;
    }

    public synchronized List<IMGiftBean.IMGift> getOffGiftList() {
        return offGiftList;
    }

    public synchronized void setGiftList(List<IMGiftBean.IMGift> giftList, List<IMGiftBean.IMGift> offGiftList) {
        this.giftList = giftList == null ? null : new ArrayList<>(giftList);
        this.offGiftList = offGiftList == null ? null : new ArrayList<>(offGiftList);
    }
}
