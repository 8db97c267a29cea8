/*
 * Shows a record screen of four fragment pages (all, gained, consumed, top-up) under a header that
 * slides up as the content scrolls. onCreate finds the pager, tab strip and header, measures the
 * header, then builds the pager. The header's measured height is passed to each page fragment's
 * newInstance. updateHeaderOffset moves the header with the scroll, clamped so a strip of tab
 * height stays on screen.
 */
package com.zenroro.club.sv.my.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.zenroro.club.sv.my.view.AllRecordFragment;
import com.zenroro.club.sv.my.view.BaseFragmentPagerAdapter;
import com.zenroro.club.sv.my.view.ConsumeFragment;
import com.zenroro.club.sv.my.view.GainFragment;
import com.zenroro.club.sv.my.view.ParallaxViewPagerBaseActivity;
import com.zenroro.club.sv.my.view.PayRecordFragment;
import com.zenroro.club.sv.my.view.SlidingTabLayout;
import com.wealove.chat.R;

public class LoveRecordActivity extends ParallaxViewPagerBaseActivity implements View.OnClickListener {
    private SlidingTabLayout tabLayout;
    private int headerHeight;

    @Override
    protected void updateHeaderOffset(int scrollY) {
        // The header follows the scroll upward but never past minTranslationY. For example, with a
        // 300px header and a 48px tab height the minimum is -252, so scrollY 100 gives -100 and
        // scrollY 400 gives -252.
        float translationY = Math.max(-scrollY, minTranslationY);
        headerView.setTranslationY(translationY);
    }

    /**
     * Must run before setupPager: it sets tabCount, which the adapter is built with, and
     * headerHeight, which getItem hands to each fragment.
     */
    protected void measureHeader() {
        int minHeaderHeight = getResources().getDimensionPixelSize(R.dimen.tab_height);
        // Unspecified specs let the header take its natural height before layout has run.
        headerView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        headerMeasuredHeight = headerView.getMeasuredHeight();
        headerHeight = headerBaseHeight = headerView.getMeasuredHeight();

        // The lowest translation leaves exactly the tab-height bottom part of the header visible.
        minTranslationY = -headerMeasuredHeight + minHeaderHeight;
        tabCount = 4;
    }

    /**
     * The adapter is built once and reused if this runs again. One page is kept alive on each side
     * of the current page.
     */
    protected void setupPager() {
        if (pagerAdapter == null) {
            pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), tabCount);
        }
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(1);
        tabLayout.setOnPageChangeListener(getPageChangeListener());
        tabLayout.setViewPager(viewPager, false);

    }

    public void initView() {
        ((TextView) findViewById(R.id.top_title)).setText("明细");
        findViewById(R.id.top_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_back:
                finish();
                break;
            default:

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loverecord);

        initView();

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        tabLayout = (SlidingTabLayout) findViewById(R.id.navig_tab);
        headerView = findViewById(R.id.header);

        // After recreation, the header is put back at its saved slide position before measuring,
        // so it does not jump back to the top.
        if (savedInstanceState != null) {
            headerView.setTranslationY(savedInstanceState.getFloat("header_translation_y"));
        }

        // Pager
        measureHeader();
        setupPager();
    }


    /**
     * Maps positions 0 to 3 to the four record fragments and their titles; any other position
     * throws.
     */
    private class TabPagerAdapter extends BaseFragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm, int tabCount) {
            super(fm, tabCount);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = AllRecordFragment.newInstance(0, headerHeight);
                    break;
                case 1:
                    fragment = GainFragment.newInstance(1, headerHeight);
                    break;
                case 2:
                    fragment = ConsumeFragment.newInstance(2, headerHeight);
                    break;
                case 3:
                    fragment = PayRecordFragment.newInstance(3, headerHeight);
                    break;
                default:
                    throw new IllegalArgumentException("Wrong page given " + position);
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "全部";
                case 1:
                    return "获得";
                case 2:
                    return "消耗";
                case 3:
                    return "充值";
            }
            throw new IllegalArgumentException("wrong position for the fragment in vehicle page");
        }

        /**
         * Skipping the base class's destroyItem means pages leaving the offscreen limit are not
         * torn down by this adapter.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object item) {
            // Leave empty
        }
    }

}
