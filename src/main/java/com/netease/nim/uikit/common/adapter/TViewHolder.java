package com.netease.nim.uikit.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * One row of a list whose adapter makes its holders from classes (TAdapterDelegate): it inflates
 * its layout once, finds its views (inflate) and binds the item at its position (refresh).
 * Subclasses keep a public no-argument constructor.
 */
public abstract class TViewHolder {
    protected Context context;
    protected View view;
    protected int position;
    /** The list is scrolling fast: a holder may leave slow work (images) for later. */
    protected boolean mutable;

    protected abstract int getResId();

    protected abstract void inflate();

    protected abstract void refresh(Object item);

    View create(Context context) {
        this.context = context;
        view = LayoutInflater.from(context).inflate(getResId(), null);
        view.setTag(this);
        inflate();
        return view;
    }

    void bind(int position, Object item, boolean mutable) {
        this.position = position;
        this.mutable = mutable;
        refresh(item);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int id) {
        return (T) view.findViewById(id);
    }
}
