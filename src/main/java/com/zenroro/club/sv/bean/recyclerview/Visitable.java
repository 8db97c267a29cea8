package com.zenroro.club.sv.bean.recyclerview;

/**
 * An item of a typed list (RecyclerViewMainAdapter): it asks the factory for its view type, the
 * layout of the row that shows it.
 */
public interface Visitable {
    int type(ListTypeFactory typeFactory);
}
