package com.netease.nim.uikit.common.ui.drop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The cover over a screen on which an unread bubble is dragged away; the one laid out last is
 * the one DropManager hands out. Listeners hear which bubble (its id) was dropped.
 */
public class DropCover extends View {

    public interface IDropCompletedListener {
        void onCompleted(Object id, boolean explosive);
    }

    private final List<IDropCompletedListener> listeners = new ArrayList<>();

    public DropCover(Context context, AttributeSet attrs) {
        super(context, attrs);
        DropManager.getInstance().init(this);
    }

    public void addDropCompletedListener(IDropCompletedListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeDropCompletedListener(IDropCompletedListener listener) {
        listeners.remove(listener);
    }
}
