package com.zenroro.club.sv.my.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Horizontally scrolling tab strip with fixed-width tabs and an indicator line. Tabs are added with
 * addTab and shown after refreshTabs. A tapped tab is reported through the TabSelectedListener;
 * selectTab and moveIndicator let a pager drive the strip without reporting back.
 */
public class TabLayout extends HorizontalScrollView {

    public interface TabSelectedListener {
        void onTabSelected(int position);
    }

    private final LinearLayout container;
    private final SparseArray<String> titles = new SparseArray<>();
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int indicatorHeight;
    private int normalColor = 0xFF999999;
    private int selectedColor = 0xFFFF5676;
    private int tabWidth;
    private boolean keepSelectedVisible;
    private int selected;
    private int indicatorPosition;
    private float indicatorOffset;
    private TabSelectedListener listener;

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        setWillNotDraw(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                getResources().getDisplayMetrics());
        indicatorPaint.setColor(selectedColor);
    }

    /** Text colour of the tabs that are not selected. */
    public void setNormalColor(int color) {
        normalColor = color;
        updateColors();
    }

    /**
     * Width of every tab in pixels. With keepSelectedVisible the strip scrolls so that the
     * selected tab stays in view.
     */
    public void setTabWidth(int width, boolean keepSelectedVisible) {
        this.tabWidth = width;
        this.keepSelectedVisible = keepSelectedVisible;
    }

    /** Sets the title of the tab at position; refreshTabs shows it. */
    public void addTab(int position, String title) {
        titles.put(position, title);
    }

    /** Rebuilds the tab views from the titles added so far. */
    public void refreshTabs() {
        container.removeAllViews();
        for (int i = 0; i < titles.size(); i++) {
            final int position = titles.keyAt(i);
            TextView tab = new TextView(getContext());
            tab.setText(titles.valueAt(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            LinearLayout.LayoutParams lp = tabWidth > 0
                    ? new LinearLayout.LayoutParams(tabWidth, LinearLayout.LayoutParams.MATCH_PARENT)
                    : new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
            tab.setLayoutParams(lp);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(position);
                    if (listener != null) {
                        listener.onTabSelected(position);
                    }
                }
            });
            container.addView(tab);
        }
        updateColors();
        invalidate();
    }

    /** Places the indicator between tab position and the next one, offset 0 to 1. */
    public void moveIndicator(int position, float offset) {
        indicatorPosition = position;
        indicatorOffset = offset;
        invalidate();
    }

    /** Marks the tab at position as selected, without calling the listener. */
    public void selectTab(int position) {
        selected = position;
        indicatorPosition = position;
        indicatorOffset = 0;
        updateColors();
        if (keepSelectedVisible && position < container.getChildCount()) {
            View tab = container.getChildAt(position);
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
        invalidate();
    }

    public void setOnSelectedCallBack(TabSelectedListener listener) {
        this.listener = listener;
    }

    private void updateColors() {
        for (int i = 0; i < container.getChildCount(); i++) {
            TextView tab = (TextView) container.getChildAt(i);
            tab.setTextColor(i == selected ? selectedColor : normalColor);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (indicatorPosition >= container.getChildCount()) {
            return;
        }
        View tab = container.getChildAt(indicatorPosition);
        float left = tab.getLeft();
        float right = tab.getRight();
        if (indicatorOffset > 0 && indicatorPosition + 1 < container.getChildCount()) {
            View next = container.getChildAt(indicatorPosition + 1);
            left += (next.getLeft() - left) * indicatorOffset;
            right += (next.getRight() - right) * indicatorOffset;
        }
        float inset = (right - left) / 4;
        canvas.drawRect(left + inset, getHeight() - indicatorHeight, right - inset, getHeight(), indicatorPaint);
    }
}
