package com.netease.nim.uikit.common.adapter;

/**
 * What a list hands its adapter: how many kinds of rows there are and which holder class shows
 * the row at a position.
 */
public interface TAdapterDelegate {
    int getViewTypeCount();

    Class<? extends TViewHolder> viewHolderAtPosition(int position);

    boolean enabled(int position);
}
