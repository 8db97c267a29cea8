/*
 * Hosts a top bar of three text tabs over a HorizontalViewPager whose adapter holds a single child
 * page, either NewLikeRecommendFragment or NewLikeRecommendFragment2, picked from the cached sex
 * value. onViewCreated sets things up in a fixed order: it looks up the views, builds the page,
 * attaches listeners, then selects tab 0. Tab taps and page-selection events both go through
 * selectTab, which uses currentIndex to restyle only the old and the new tab. Outside callers
 * reach the child page through refreshChildPages and updateChildPages. The ranking button, and on
 * some login channels the search area, open other activities.
 */
package com.zenroro.club.sv.newlike.recommend;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zenroro.club.sv.base.ui.view.BaseFragment;
import com.zenroro.club.sv.base.ui.view.viewpager.HorizontalViewPager;
import com.zenroro.club.sv.data.cache.DeviceInfo;
import com.zenroro.club.sv.login.LoginManager;
import com.zenroro.club.sv.my.activity.NewRankingListActivity;
import com.zenroro.club.sv.newlike.activity.SearchUserActivity;
import com.gyf.immersionbar.ImmersionBar;
import com.wealove.chat.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class NewLikeFragment extends BaseFragment implements View.OnClickListener {
    private RelativeLayout rankingButton;
    /**
     * Slots 0 to 2 match the recommend, popularity and find tabs; tabButtons and tabLines use the
     * same indexes.
     */
    private RelativeLayout[] tabLayouts = new RelativeLayout[3];
    private TextView[] tabButtons;
    private TextView[] tabLines;
    private WeakReference<Activity> activityRef;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private NewLikeRecommendFragment recommendFragment;
    private NewLikeRecommendFragment2 popularityFragment;
    private NewLikePagerAdapter pagerAdapter;
    /**
     * -1 means no tab is highlighted yet, so selectTab has nothing to clear on its first call.
     */
    private int currentIndex = -1;
    private HorizontalViewPager viewPager;

    private void initListeners() {
        rankingButton.setOnClickListener(this);

        tabLayouts[0].setOnClickListener(this);
        tabLayouts[1].setOnClickListener(this);
        tabLayouts[2].setOnClickListener(this);
        // Keeps the tab highlight in step when the pager changes page by itself, not only when a
        // tab is tapped.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initPages() {
        // Only one page is ever added, chosen by sex. So exactly one of recommendFragment
        // and popularityFragment is non-null, and callers check both.
        fragments.clear();
        if (DeviceInfo.getInstance().getSex() == 1) {
            recommendFragment = NewLikeRecommendFragment.newInstance();
            fragments.add(recommendFragment);
        } else {
            popularityFragment = NewLikeRecommendFragment2.newInstance();
            fragments.add(popularityFragment);
        }
        viewPager.setOffscreenPageLimit(1);
        // A new adapter is built on each call, so a recreated view gets a fresh adapter over the
        // rebuilt list.
        pagerAdapter = new NewLikePagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
    }

    private void initViews(View rootView) {
        activityRef = new WeakReference<Activity>(getActivity());
        // Padding the top layout by the status bar height pushes the tabs below the status bar.
        int statusBarHeight = ImmersionBar.getStatusBarHeight(this);
        rootView.findViewById(R.id.new_like_top_layout).setPadding(0, statusBarHeight, 0, 0);
        rankingButton = (RelativeLayout) rootView.findViewById(R.id.home_ranking_btn);
        viewPager = (HorizontalViewPager) rootView.findViewById(R.id.new_like_viewpager);
        viewPager.setNoCanScroll(true);
        tabLayouts[0] = (RelativeLayout) rootView.findViewById(R.id.new_like_recommend);
        tabLayouts[1] = (RelativeLayout) rootView.findViewById(R.id.new_like_popularity);
        tabLayouts[2] = (RelativeLayout) rootView.findViewById(R.id.new_like_find);

        tabButtons = new TextView[3];
        tabButtons[0] = (TextView) rootView.findViewById(R.id.new_like_recommend_btn);
        tabButtons[1] = (TextView) rootView.findViewById(R.id.new_like_popularity_btn);
        tabButtons[2] = (TextView) rootView.findViewById(R.id.new_like_find_btn);

        tabLines = new TextView[3];
        tabLines[0] = (TextView) rootView.findViewById(R.id.new_like_recommend_line);
        tabLines[1] = (TextView) rootView.findViewById(R.id.new_like_popularity_line);
        tabLines[2] = (TextView) rootView.findViewById(R.id.new_like_find_line);
        // The search area gets a click listener only on these two channels; on any other channel
        // tapping it does nothing here.
        if (LoginManager.getInstance().isPrimaryChannel() || LoginManager.getInstance().isSecondaryChannel()){
            rootView.findViewById(R.id.rl_search).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activityRef.get(), SearchUserActivity.class);
                    startActivity(intent);
                }
            });

        }
        if (LoginManager.getInstance().shouldHideRanking()) {
            rankingButton.setVisibility(View.GONE);
        }
    }

    /**
     * Arguments are an empty Bundle; nothing is read back from them in this class.
     */
    public static NewLikeFragment newInstance() {
        Bundle args = new Bundle();
        NewLikeFragment fragment = new NewLikeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The text is rebuilt from its plain string, so any earlier spans are dropped and one span
     * covers the whole text, bold when selected and normal otherwise.
     */
    private void setTabTextStyle(TextView view, boolean selected) {
        String text = view.getText().toString();
        SpannableString ss = new SpannableString(text);
        if (selected) {
            ss.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            ss.setSpan(new StyleSpan(Typeface.NORMAL), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.setText(ss);
    }

    @Override
    public void lazyLoad() {
        if (isViewCreated && !isVisibleToUser) {

        }
    }

    /**
     * Asks whichever child page exists to scroll to its top. The null checks make the call a no-op
     * for the child that was never created.
     */
    public void refreshChildPages() {
        if (recommendFragment != null) {
            recommendFragment.scrollToTop();
        }
        if (popularityFragment != null) {
            popularityFragment.scrollToTop();
        }
    }


    /**
     * The early return skips work when the same tab is selected again, for example a tap on the
     * tab that is already active. The index must be 0, 1 or 2, because it indexes the three-slot
     * arrays.
     */
    public void selectTab(int index) {
        if (currentIndex == index) {
            return;
        }
        // On the first call currentIndex is -1, so there is no previous tab whose style and
        // underline need resetting.
        if (currentIndex >= 0) {
            setTabTextStyle(tabButtons[currentIndex], false);
            tabLines[currentIndex].setVisibility(View.INVISIBLE);
        }
        setTabTextStyle(tabButtons[index], true);
        tabLines[index].setVisibility(View.VISIBLE);
        // The index is passed to the pager as-is, even though the adapter holds one page.
        viewPager.setCurrentItem(index);
        currentIndex = index;
    }

    /**
     * Forwards the index to the existing child. The two child classes take it through different
     * methods, onTabChanged and onPageChanged.
     */
    public void updateChildPages(int index) {
        if (recommendFragment != null) {
            recommendFragment.onTabChanged(index);
        }
        if (popularityFragment != null) {
            popularityFragment.onPageChanged(index);
        }
    }

    @Override
    public void onClick(View view) {
        // Cases are matched by view id. The three tab layouts map to indexes 0 to 2, and the
        // ranking button starts NewRankingListActivity from the held activity.
        switch (view.getId()) {
            case R.id.new_like_recommend:
                selectTab(0);
                break;
            case R.id.new_like_popularity:
                selectTab(1);
                break;
            case R.id.new_like_find:
                selectTab(2);
                break;
            case R.id.home_ranking_btn:
                Intent intent = new Intent(activityRef.get(), NewRankingListActivity.class );
                activityRef.get().startActivity(intent);
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_like, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first, because initPages and initListeners use the viewPager and tab
        // views it looks up.
        initViews(view);
        initPages();
        initListeners();
        // The fragment object can outlive its view, so currentIndex may still hold 0 from an
        // earlier view. Resetting it keeps selectTab(0) from returning early and leaving the new
        // view unstyled.
        currentIndex = -1;
        selectTab(0);
    }

    /**
     * When this fragment becomes visible, visibility is passed on only to the recommend child, and
     * only while tab 0 is selected.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (currentIndex == 0 && recommendFragment != null) {
                recommendFragment.setUserVisibleHint(true);
            }
        }
    }

    /**
     * Serves the pages from the list it was given, so getCount is the list size, which is 1 here.
     */
    public class NewLikePagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments = new ArrayList<Fragment>();

        public NewLikePagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
            // Holds the caller's list itself, not a copy, so the field's initial empty list is
            // replaced.
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        // Pages are never destroyed, so their fragments stay alive.
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }
}
