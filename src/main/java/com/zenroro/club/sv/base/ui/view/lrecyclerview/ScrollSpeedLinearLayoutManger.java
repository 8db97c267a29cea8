package com.zenroro.club.sv.base.ui.view.lrecyclerview;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A LinearLayoutManager whose smooth scrolls run at a set speed: the default is the framework's
 * 25 ms per inch, the chat list sets 0.3 ms per pixel with setMessageScrollSpeed so new lines
 * slide in calmly.
 */
public class ScrollSpeedLinearLayoutManger extends LinearLayoutManager {

    private float millisPerPixel = -1f;

    public ScrollSpeedLinearLayoutManger(Context context) {
        super(context);
    }

    public ScrollSpeedLinearLayoutManger(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public void setMessageScrollSpeed() {
        millisPerPixel = 0.3f;
    }

    public void setSpeedSlow(float millisPerPixel) {
        this.millisPerPixel = millisPerPixel;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        if (position < 0) {
            return;
        }
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                if (millisPerPixel > 0) {
                    return millisPerPixel;
                }
                return super.calculateSpeedPerPixel(displayMetrics);
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
