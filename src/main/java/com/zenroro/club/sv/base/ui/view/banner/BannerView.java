/*
 * Holds a ViewPager that fills the frame; its adapter asks the factory for each page, built from a
 * private copy of the data list. The turn runnable advances one page and reposts itself every 4
 * seconds, so one start keeps it paging until stop or detachment removes it. setViewFactory and
 * setDataList both refresh the adapter.
 */
package com.zenroro.club.sv.base.ui.view.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of banners made by a factory from a list; once started it turns to the next page every
 * few seconds, back to the first after the last.
 */
public class BannerView<T> extends FrameLayout {
    private static final long INTERVAL_MS = 4000;

    public interface ViewFactory<T> {
        View create(T data, int position, ViewGroup container);
    }

    protected final ViewPager viewPager;
    private final List<T> dataList = new ArrayList<>();
    private ViewFactory<T> viewFactory;
    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            // With zero or one banner it only reschedules, so the timer keeps running in case a
            // longer list arrives.
            if (dataList.size() > 1) {
                // The modulo wraps the last page back to the first: with 3 banners, page 2 goes to
                // 0.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % dataList.size());
            }
            postDelayed(this, INTERVAL_MS);
        }
    };

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // There are no pages until a factory is set, so instantiateItem is never reached
                // with a null factory.
                return viewFactory == null ? 0 : dataList.size();
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View view = viewFactory.create(dataList.get(position), position, container);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @Override
            public int getItemPosition(@NonNull Object object) {
                // POSITION_NONE makes every notifyDataSetChanged rebuild all pages, so new data or
                // a new factory replaces the views already built.
                return POSITION_NONE;
            }
        });
    }

    /** The size of a page, px. */
    public void setViewPagerLayoutParams(int width, int height) {
        // Sizes this whole frame, which the pager fills with MATCH_PARENT; the frame must already
        // have layout params from its parent.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = width;
        params.height = height;
        setLayoutParams(params);
    }

    public void setViewFactory(ViewFactory<T> viewFactory) {
        this.viewFactory = viewFactory;
        viewPager.getAdapter().notifyDataSetChanged();
    }

    public void setDataList(List<T> list) {
        // The list is copied, so later changes to the caller's list reach the pager only through
        // another setDataList call.
        dataList.clear();
        dataList.addAll(list);
        viewPager.getAdapter().notifyDataSetChanged();
    }

    public void start() {
        // Removing first keeps a repeated start from queuing a second chain of turns.
        removeCallbacks(turn);
        postDelayed(turn, INTERVAL_MS);
    }

    public void stop() {
        removeCallbacks(turn);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Ends the self-reposting chain; nothing here restarts it on reattach, so start must be
        // called again.
        removeCallbacks(turn);
        super.onDetachedFromWindow();
    }
}
