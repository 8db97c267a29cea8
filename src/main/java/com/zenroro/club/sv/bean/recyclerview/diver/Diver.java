package com.zenroro.club.sv.bean.recyclerview.diver;

import com.zenroro.club.sv.bean.recyclerview.ListTypeFactory;
import com.zenroro.club.sv.bean.recyclerview.Visitable;

/** A divider row of the live hall's list. */
public class Diver implements Visitable {

    @Override
    public int type(ListTypeFactory typeFactory) {
        return typeFactory.type(this);
    }
}
