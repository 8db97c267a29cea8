/*
 * Draws a row of page dots for a ViewPager, with one highlighted dot that slides between slots as
 * the pager scrolls. Callers set the dots' look, size and spacing through chained setters, then
 * call setupWithViewPager. That call stores the page count, registers the listener and requests
 * layout. onMeasure turns the count and dot metrics into contentWidth, which onDraw reads to
 * center the row, so a measure pass must come before drawing. The listener writes position and
 * positionOffset and invalidates, and onDraw places the selected dot from those two fields.
 */
package com.zenroro.club.sv.base.ui.view.banner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * 类，ViewPagerIndicator
 * 说明：banner显示点
 */
public class ViewPagerIndicator extends View {

    /**
     * Both must be set through setDotColors or setDotDrawables before the first draw, because
     * onDraw gives them bounds and draws them without a null check.
     */
    private Drawable normalDrawable, selectedDrawable;

    private int dotWidth, dotHeight;
    private int dotSpacing;

    private int position;
    private float positionOffset = 0;
    private int pageCount;

    public ViewPagerIndicator(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
    }

    Drawable createDot(int c) {
        ShapeDrawable s = new ShapeDrawable(new OvalShape());
        s.getPaint().setColor(c);
        s.getPaint().setAntiAlias(true);
        return s;
    }

    public ViewPagerIndicator setDotColors(int normalColor, int selectedColor) {
        normalDrawable = createDot(normalColor);
        selectedDrawable = createDot(selectedColor);
        return this;
    }

    public ViewPagerIndicator setDotDrawables(Drawable normalDrawable, Drawable selectedDrawable) {
        this.normalDrawable = normalDrawable;
        this.selectedDrawable = selectedDrawable;
        return this;
    }

    public ViewPagerIndicator setDotSpacing(int spacing) {
        this.dotSpacing = spacing;
        return this;
    }

    public ViewPagerIndicator setDotSize(int width, int height) {
        this.dotWidth = width;
        this.dotHeight = height;
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int layerFlag = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            layerFlag |= Canvas.ALL_SAVE_FLAG;
        }
        int slot = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, layerFlag);

        // Distance from one dot's left edge to the next; with dotWidth 10 and dotSpacing 6 the
        // slots sit at start, start+16, start+32 and so on.
        int actualWidth = dotWidth + dotSpacing;
        // contentWidth comes from the last onMeasure, so the row is centered inside the view's
        // actual width.
        int start = (getWidth() - this.contentWidth) / 2;
        int y = (getHeight() - dotHeight) / 2;

        normalDrawable.setBounds(0, 0, dotWidth, dotHeight);
        selectedDrawable.setBounds(0, 0, dotWidth, dotHeight);

        // Every page gets an unselected dot first, and the selected dot is drawn afterwards so it
        // lies on top.
        for (int i = 0; i < pageCount; i++) {
            canvas.save();
            canvas.translate(start + i * actualWidth, y);
            normalDrawable.draw(canvas);
            canvas.restore();
        }

        canvas.save();
        // The fractional offset lets the highlight glide between slots: position 1 with offset 0.5
        // and a slot width of 16 puts it at start + 24, halfway between the second and third dots.
        canvas.translate(start + (position + positionOffset) * actualWidth, y);
        selectedDrawable.draw(canvas);
        canvas.restore();

        canvas.restoreToCount(slot);
    }

    int contentWidth = 0;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Width is pageCount dots with one gap fewer than dots; 4 pages of width 10 and spacing 6
        // give 16 * 4 - 6 = 58. The parent's measure specs are not applied.
        if (pageCount > 1) {
            contentWidth = (dotWidth + dotSpacing) * pageCount - dotSpacing;
        } else if (pageCount == 1) {
            contentWidth = dotWidth;
        } else {
            contentWidth = 0;
        }

        setMeasuredDimension(contentWidth, dotHeight);
    }

    public void setPosition(int position) {
        this.position = position;
        invalidate();
    }

    public void setupWithViewPager(ViewPager viewPager) {
        // The adapter must already be set, since its count is read only once, here.
        pageCount = viewPager.getAdapter().getCount();
        // Removing before adding keeps the listener registered once when this is called again for
        // the same pager.
        viewPager.removeOnPageChangeListener(this.pageChangeListener);
        viewPager.addOnPageChangeListener(this.pageChangeListener);
        // The measured width depends on pageCount, so a new layout pass is needed.
        requestLayout();
    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            ViewPagerIndicator.this.position = position;
            // A settled page has no partial offset, so the highlight snaps exactly onto its slot.
            ViewPagerIndicator.this.positionOffset = 0;
            invalidate();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            ViewPagerIndicator.this.position = position;
            ViewPagerIndicator.this.positionOffset = positionOffset;
            invalidate();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
}
