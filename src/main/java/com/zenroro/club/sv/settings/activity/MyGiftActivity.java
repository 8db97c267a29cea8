/*
 * Shows the user's gifts in a two-page ViewPager, with received gifts on page 0 and sent gifts on
 * page 1, under two tab labels and a sliding indicator line. onCreate builds the views and
 * fragments, sizes the indicator to a fifth of the screen width, then binds clicks. Both tab taps
 * and page swipes go through selectTab, which keeps currentIndex, the pager page and the tab
 * colors in step. While the pager scrolls, onPageScrolled moves the indicator's left margin to
 * follow the finger.
 */
package com.zenroro.club.sv.settings.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.gift.ReceivedGiftFragment;
import com.zenroro.club.sv.gift.SentGiftFragment;
import com.zenroro.club.sv.util.ScreenMetrics;
import com.wealove.chat.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的礼物页
 */
public class MyGiftActivity extends BaseActivity implements View.OnClickListener {
    public static int TYPE_GET = 1;
    public static int TYPE_SEND = 2;

    private TextView getTab; // 已收到礼物tab
    private TextView sendTab;  // 赠送的礼物tab
    private ViewPager viewPager;
    private View indicatorLine;  // 指示线，指示选中的Tab
    private RelativeLayout backButton;
    /**
     * Set by initIndicatorWidth and read by onPageScrolled for the margin calculation; it is 0
     * until initIndicatorWidth runs.
     */
    private int indicatorWidth;

    private TextView titleView;
    /**
     * Starts at 0 to match the pager's first page, so selectTab(0) right after opening returns
     * early and the layout's own colors stay.
     */
    private int currentIndex = 0;
    private List<Fragment> fragments = new ArrayList<>();

    // 给各Tab绑定点击监听
    private void bindClickListeners() {
        getTab.setOnClickListener(this);
        sendTab.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    // 设置指示线宽度为屏幕1/5
    private void initIndicatorWidth() {
        // The params object is edited in place before the first layout. For example, a 1080 px
        // wide screen gives an indicator 216 px wide.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)indicatorLine.getLayoutParams();
        indicatorWidth = (int) (ScreenMetrics.screenWidth / 5f);
        params.width = indicatorWidth;
    }

    // 切换页卡，改变Tab颜色
    private void selectTab(int index) {
        // The early return also ends the round trip between the two paths: a tap on the sent tab
        // sets currentIndex to 1, setCurrentItem then fires onPageSelected(1), and that second
        // selectTab(1) stops here.
        if(currentIndex == index) {
            return;
        }
        currentIndex = index;
        viewPager.setCurrentItem(currentIndex);
        if(currentIndex == 0) {
            getTab.setTextColor(getResources().getColor(R.color.black));
            sendTab.setTextColor(getResources().getColor(R.color.gray_99));
        }else if(currentIndex == 1) {
            sendTab.setTextColor(getResources().getColor(R.color.black));
            getTab.setTextColor(getResources().getColor(R.color.gray_99));
        }
    }

    public void initView() {
        backButton = (RelativeLayout) findViewById(R.id.top_back);
        titleView = (TextView) findViewById(R.id.top_title);
        titleView.setText(getString(R.string.my_gift));
        indicatorLine = findViewById(R.id.my_gift_line_view);

        getTab = (TextView) findViewById(R.id.my_gift_get);
        sendTab = (TextView) findViewById(R.id.my_gift_send);
        viewPager = (ViewPager) findViewById(R.id.my_gift_list_viewpager);
        ReceivedGiftFragment getFragment = new ReceivedGiftFragment();
        SentGiftFragment sendFragment = new SentGiftFragment();
        fragments.add(getFragment);
        fragments.add(sendFragment);
        viewPager.setAdapter(new GiftPagerAdapter(getSupportFragmentManager()));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)indicatorLine.getLayoutParams();
                // Each tab covers half the screen, so (W - 2w) / 4 centres the line in the first
                // half, and (position + offset) * W / 2 slides it along. With W = 1080 and w = 216
                // the margin is 162 on page 0, 432 halfway through the swipe, and 702 on page 1.
                int margin = (int) (((ScreenMetrics.screenWidth - indicatorWidth * 2) / 4f) + ((position + offset) * ScreenMetrics.screenWidth / 2f));
                params.leftMargin = margin;
                indicatorLine.setLayoutParams(params);
            }

            @Override
            public void onPageSelected(int position) {
                // Swiping reaches the same selectTab as tapping, so the tab colors follow the page
                // either way.
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                // 返回
                setResult(RESULT_OK, new Intent());
                finish();
                break;
            case R.id.my_gift_get:
                // 选中第一页
                selectTab(0);
                break;
            case R.id.my_gift_send:
                // 选中第二页
                selectTab(1);
                break;
            default:
                break;
        }
    }

    // ViewPager 适配器，包装收到礼物和送出礼物Fragment
    class GiftPagerAdapter extends FragmentPagerAdapter {

        public GiftPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_gift_layout);
        // initView must run first because initIndicatorWidth and bindClickListeners use the views
        // it finds.
        initView();
        initIndicatorWidth();
        bindClickListeners();
    }
}
