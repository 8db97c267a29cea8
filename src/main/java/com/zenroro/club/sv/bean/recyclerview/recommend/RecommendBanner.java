/*
 * Wraps banners as one item, so all of them fill a single row whose layout the factory picks
 * through type.
 */
package com.zenroro.club.sv.bean.recyclerview.recommend;

import com.zenroro.club.sv.bean.Banner;
import com.zenroro.club.sv.bean.recyclerview.ListTypeFactory;
import com.zenroro.club.sv.bean.recyclerview.Visitable;

import java.util.List;

/** A row of banners inside the recommend list. */
public class RecommendBanner implements Visitable {
    /**
     * Null until setHome runs, so the binding code must handle null.
     */
    private List<Banner> home;

    public List<Banner> getHome() {
        return home;
    }

    public void setHome(List<Banner> home) {
        this.home = home;
    }

    @Override
    public int type(ListTypeFactory typeFactory) {
        return typeFactory.type(this);
    }
}
