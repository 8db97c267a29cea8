package com.zenroro.club.sv.bean.recyclerview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A list of mixed items: each item's view type is the layout its factory names, and the factory
 * builds the row for it. The list is the caller's; it notifies after changing it.
 */
public class RecyclerViewMainAdapter extends RecyclerView.Adapter<BetterViewHolder> {

    private final ListTypeFactory typeFactory;
    private final List<Visitable> items;

    public RecyclerViewMainAdapter(ListTypeFactory typeFactory, List<Visitable> items) {
        this.typeFactory = typeFactory;
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type(typeFactory);
    }

    @Override
    public BetterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return typeFactory.createViewHolder(viewType, view);
    }

    @Override
    public void onBindViewHolder(BetterViewHolder holder, int position) {
        holder.bindItem(items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
