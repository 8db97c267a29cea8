package com.zenroro.club.sv.room.view.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that pages up and down: touches are read with x and y swapped and the pages are
 * laid over each other and moved vertically. Any page transformer set on it runs after that.
 * setForbiddenHand(true) ignores the finger until it is allowed again.
 */
public class RoomVerticalViewPager extends ViewPager {

    private boolean forbiddenHand;

    public RoomVerticalViewPager(Context context) {
        this(context, null);
    }

    public RoomVerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(OVER_SCROLL_NEVER);
        super.setPageTransformer(false, new VerticalTransformer(null));
    }

    public void setForbiddenHand(boolean forbidden) {
        this.forbiddenHand = forbidden;
    }

    public boolean isForbiddenHand() {
        return forbiddenHand;
    }

    @Override
    public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer transformer) {
        super.setPageTransformer(reverseDrawingOrder, new VerticalTransformer(transformer));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (forbiddenHand) {
            return false;
        }
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (forbiddenHand) {
            return false;
        }
        return super.onTouchEvent(swapXY(ev));
    }

    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        if (width <= 0 || height <= 0) {
            return ev;
        }
        float newX = (ev.getY() / height) * width;
        float newY = (ev.getX() / width) * height;
        ev.setLocation(newX, newY);
        return ev;
    }

    private static class VerticalTransformer implements PageTransformer {
        private final PageTransformer next;

        VerticalTransformer(PageTransformer next) {
            this.next = next;
        }

        @Override
        public void transformPage(View page, float position) {
            // Cancel the horizontal slide and move the page by its height instead.
            page.setTranslationX(page.getWidth() * -position);
            page.setTranslationY(position * page.getHeight());
            if (next != null) {
                next.transformPage(page, position);
            }
        }
    }
}
