package com.zenroro.club.sv.bean.recyclerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A row of a typed list. The factory, when the list has one, hears the row's clicks
 * (ListTypeFactory.clickItem).
 */
public abstract class BetterViewHolder extends RecyclerView.ViewHolder {

    protected ListTypeFactory typeFactory;

    public BetterViewHolder(View itemView, ListTypeFactory typeFactory) {
        super(itemView);
        this.typeFactory = typeFactory;
    }

    public abstract void bindItem(Visitable visitable, int position);
}
