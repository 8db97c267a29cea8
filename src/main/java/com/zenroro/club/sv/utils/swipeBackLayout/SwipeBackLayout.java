package com.zenroro.club.sv.utils.swipeBackLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A frame whose content follows a finger dragging it to the right. Let go past a third of the
 * width, the listener is told (the screen closes itself); short of that, the content springs back.
 */
public class SwipeBackLayout extends FrameLayout {

    public interface OnFinishScrollListener {
        void onFinishScroll();
    }

    private final int touchSlop;
    private OnFinishScrollListener listener;
    private float downX;
    private float downY;

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnFinishScroll(OnFinishScrollListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getRawX();
            downY = event.getRawY();
            return false;
        }
        float dx = event.getRawX() - downX;
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && dx > touchSlop
                && dx > Math.abs(event.getRawY() - downY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = Math.max(0, event.getRawX() - downX);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                scrollTo((int) -dx, 0);
                break;
            case MotionEvent.ACTION_UP:
                if (dx > getWidth() / 3f && listener != null) {
                    listener.onFinishScroll();
                } else {
                    scrollTo(0, 0);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                scrollTo(0, 0);
                break;
        }
        return true;
    }
}
