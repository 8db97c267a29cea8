/*
 * Backs a ListView with items whose rows are TViewHolders of classes the delegate picks per
 * position. getView reuses the recycled view when its tag is a holder of that class; otherwise it
 * makes the class through its no-argument constructor and lets it create the view. Then it binds
 * the position, the item and the current fast-scroll flag.
 */
package com.netease.nim.uikit.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over items whose rows are TViewHolders of the classes the delegate names.
 */
public class TAdapter<T> extends BaseAdapter {
    protected final Context context;
    protected final List<T> items;
    private final TAdapterDelegate delegate;
    private final List<Class<? extends TViewHolder>> types = new ArrayList<>();
    /**
     * Passed to every bind until onMutable changes it.
     */
    private boolean mutable;

    public TAdapter(Context context, List<T> items, TAdapterDelegate delegate) {
        this.context = context;
        this.items = items;
        this.delegate = delegate;
    }

    /** The list is (or no longer is) scrolling fast; rows bound meanwhile may skip slow work. */
    public void onMutable(boolean mutable) {
        this.mutable = mutable;
        if (!mutable) {
            // When fast scrolling stops, every row is redrawn, so rows bound meanwhile get their
            // full work.
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return delegate.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        Class<? extends TViewHolder> type = delegate.viewHolderAtPosition(position);
        // types grows in the order that classes first appear.
        if (!types.contains(type)) {
            types.add(type);
        }
        // The modulo keeps the type below getViewTypeCount. Example: with a count of 2 and classes
        // A, B, C, the types are 0, 1, 0, so C shares a type with A; the isInstance check in
        // getView then rebuilds a recycled A view.
        return types.indexOf(type) % getViewTypeCount();
    }

    @Override
    public boolean isEnabled(int position) {
        return delegate.enabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Class<? extends TViewHolder> type = delegate.viewHolderAtPosition(position);
        TViewHolder holder;
        View view = convertView;
        // A recycled view whose tag is of another class is replaced, not rebound.
        if (view != null && type.isInstance(view.getTag())) {
            holder = (TViewHolder) view.getTag();
        } else {
            try {
                // Any reflective failure becomes an IllegalStateException that names the class.
                holder = type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot make " + type.getName(), e);
            }
            view = holder.create(context);
        }
        holder.bind(position, getItem(position), mutable);
        return view;
    }
}
