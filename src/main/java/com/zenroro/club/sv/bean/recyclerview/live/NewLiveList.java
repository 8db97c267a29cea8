/*
 * Wraps a list of rooms as one item, so the whole list fills a single row whose layout
 * ListTypeFactory picks through type.
 */
package com.zenroro.club.sv.bean.recyclerview.live;

import com.zenroro.club.sv.bean.HallMasterData;
import com.zenroro.club.sv.bean.recyclerview.ListTypeFactory;
import com.zenroro.club.sv.bean.recyclerview.Visitable;

import java.util.List;

/** The live hall's row of recommended rooms. */
public class NewLiveList implements Visitable {
    /**
     * Null until setList is called.
     */
    private List<HallMasterData> list;

    public List<HallMasterData> getList() {
        return list;
    }

    public void setList(List<HallMasterData> list) {
        this.list = list;
    }

    @Override
    public int type(ListTypeFactory typeFactory) {
        return typeFactory.type(this);
    }
}
