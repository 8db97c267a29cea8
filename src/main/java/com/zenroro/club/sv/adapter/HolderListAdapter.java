package com.zenroro.club.sv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Rows of one layout over a list of items (a null list shows no rows). A new row gets its view
 * holder from createHolder and keeps it as its tag; a reused row keeps its holder. bindView fills
 * the holder for the item at the position.
 */
public abstract class HolderListAdapter<T, H> extends BaseAdapter {
    protected final Context context;
    private final List<T> items;
    private final int layoutId;

    protected HolderListAdapter(Context context, List<T> items, int layoutId) {
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
    }

    /** Finds the views of a new row. */
    protected abstract H createHolder(View row);

    /** Shows the item in the row. */
    protected abstract void bindView(H holder, T item, int position, View row);

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        H holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            holder = createHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (H) convertView.getTag();
        }
        bindView(holder, getItem(position), position, convertView);
        return convertView;
    }
}
