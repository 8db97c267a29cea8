/*
 * Hosts the live home screen: a four-page ViewPager with follow, hall, nearby and new pages, a
 * matching tab row, and search, ranking and start-live buttons. onViewCreated first builds the
 * page list, then binds the views and the adapter, then triggers the one-time hall load and
 * selects tab 1. Tab changes from taps, swipes and the hall page's item callback all go through
 * selectTab, which keeps currentIndex, the tab highlight and the pager in step. Tab 0 needs a
 * logged-in user; otherwise LoginActivity is started with request code 10003, and a successful
 * result moves the pager to the hall.
 */
package com.zenroro.club.sv.live.hall;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.gyf.immersionbar.ImmersionBar;
import com.zenroro.club.sv.base.ui.view.BaseFragment;
import com.zenroro.club.sv.data.cache.DeviceInfo;
import com.zenroro.club.sv.live.anchor.LiveStartChecker;
import com.zenroro.club.sv.login.activity.LoginActivity;
import com.zenroro.club.sv.my.activity.NewRankingListActivity;
import com.zenroro.club.sv.newlike.activity.SearchUserActivity;
import com.wealove.chat.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LiveHomeFragment extends BaseFragment implements View.OnClickListener, HallFragment.ItemClickListener {


  //当前选中的tab
  private int currentIndex = -1;

  //tab布局
  private RelativeLayout[] tabLayouts = new RelativeLayout[4];
  //选中状态的底线
  private TextView[] tabLines = new TextView[4];
  //选中状态的文字
  private TextView[] tabTexts = new TextView[4];
  //搜索
  private RelativeLayout searchButton;
  private ImageView openLiveImage;
  //排行榜
  private RelativeLayout rankingButton;

  private WeakReference<Activity> activityRef;

  /**
   * The HallFragment page at pager index 1; loadData drives its first load, and lazyLoad reads its
   * prepared flag.
   */
  private HallFragment followFragment;
  private ArrayList<ScrollableFragment> fragments = new ArrayList<>();
  private HomePagerAdapter pagerAdapter;
  private ViewPager viewPager;

  /**
   * Set by the first loadData so the hall's loading, banner and list requests run only once per
   * fragment instance.
   */
  private boolean initialized;

  public static LiveHomeFragment newInstance() {
    Bundle bundle = new Bundle();
    LiveHomeFragment fragment = new LiveHomeFragment();
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_live_home, container, false);
  }


  @SuppressLint("HandlerLeak")
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    initFragments(view);
    initViews(view);
    lazyLoad();
    // Reset so that selectTab(1) is not skipped when the view is recreated while currentIndex
    // still holds an earlier tab.
    currentIndex = -1;
    selectTab(1);
  }

  @Override
  protected void loadData() {
    super.loadData();
    if (initialized) {
      return;
    }
    if (followFragment != null) {
      followFragment.showLoading();
      followFragment.loadBanners();
      followFragment.loadHallList();
    }
    initialized = true;
  }


  private void initViews(View view) {
    activityRef = new WeakReference<Activity>(getActivity());
    searchButton = (RelativeLayout) view.findViewById(R.id.home_search_btn);
    // 设置ViewPager最大缓存的页面个数
    viewPager.setOffscreenPageLimit(2);
    // The adapter receives the fragments list object itself, so the page order is the order built
    // in initFragments.
    pagerAdapter = new HomePagerAdapter(getChildFragmentManager(), fragments);
    viewPager.setAdapter(pagerAdapter);

    tabLayouts[0] = (RelativeLayout) view.findViewById(R.id.home_focus);
    tabLayouts[1] = (RelativeLayout) view.findViewById(R.id.home_hall);
    tabLayouts[2] = (RelativeLayout) view.findViewById(R.id.home_nearby);
    tabLayouts[3] = (RelativeLayout) view.findViewById(R.id.home_new);
    tabTexts[0] = (TextView) view.findViewById(R.id.home_focus_btn);
    tabTexts[1] = (TextView) view.findViewById(R.id.home_hall_btn);
    tabTexts[2] = (TextView) view.findViewById(R.id.home_nearby_btn);
    tabTexts[3] = (TextView) view.findViewById(R.id.home_new_btn);
    tabLines[0] = (TextView) view.findViewById(R.id.home_focus_line);
    tabLines[1] = (TextView) view.findViewById(R.id.home_hall_line);
    tabLines[2] = (TextView) view.findViewById(R.id.home_nearby_line);
    tabLines[3] = (TextView) view.findViewById(R.id.home_new_line);
    openLiveImage = (ImageView) view.findViewById(R.id.home_open_live_img);
    // On sex 2 the button starts visible; selectTab then limits it to tab 1.
    if (DeviceInfo.getInstance().getSex() == 2) {
      openLiveImage.setVisibility(View.VISIBLE);
    } else {
      openLiveImage.setVisibility(View.GONE);
    }
    rankingButton = (RelativeLayout) view.findViewById(R.id.home_ranking_btn);
    bindListeners();
  }

  private void bindListeners() {
    tabLayouts[0].setOnClickListener(this);
    tabLayouts[1].setOnClickListener(this);
    tabLayouts[2].setOnClickListener(this);
    tabLayouts[3].setOnClickListener(this);
    searchButton.setOnClickListener(this);
    openLiveImage.setOnClickListener(this);
    rankingButton.setOnClickListener(this);
    viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrollStateChanged(int state) {

      }

      @Override
      public void onPageScrolled(int arg0, float arg1, int arg2) {

      }

      @Override
      public void onPageSelected(int index) {
        // Swipes reach selectTab here, so swiping onto page 0 runs the same login check as
        // selecting it in code.
        selectTab(index);
      }
    });
  }

  private void initFragments(View view) {
    // Pads the top bar by the status bar height so its content sits below the status bar.
    int statusBarHeight = ImmersionBar.getStatusBarHeight(this);
    view.findViewById(R.id.home_top_layout).setPadding(0, statusBarHeight, 0, 0);
    viewPager = view.findViewById(R.id.home_content_viewpager);
    followFragment = HallFragment.newInstance();
    followFragment.setActivity(activityRef);
    followFragment.setItemClickListener(this);
    // The add order sets the pager indexes: 0 follow, 1 hall, 2 nearby, 3 new, matching the tab
    // arrays filled in initViews.
    fragments.clear();
    fragments.add(FollowFragment.newInstance());
    fragments.add(followFragment);
    fragments.add(LiveNearbyFragment.newInstance());
    fragments.add(LiveNewFragment.newInstance());
  }

  /**
   * 选择tab
   *
   * @param index
   */
  public void selectTab(int index) {
    // index must be 0–3, because the arrays have four slots and the pager has four pages;
    // selecting the current tab again does nothing, not even the login prompt for tab 0.
    if (currentIndex == index) {
      return;
    }
    //值为2时开播按钮只在第二个tab显示
    if (DeviceInfo.getInstance().getSex() == 2) {
      if (index != 1) {
        openLiveImage.setVisibility(View.GONE);
      } else {
        openLiveImage.setVisibility(View.VISIBLE);
      }
    }
    //上一个tab需要隐藏
    if (currentIndex >= 0) {
      tabTexts[currentIndex].setTextColor(
          getResources().getColor(R.color.main_live_none_select_color));
      tabLines[currentIndex].setVisibility(View.INVISIBLE);
    }
    tabTexts[index].setTextColor(getResources().getColor(R.color.main_live_select_color));
    tabLines[index].setVisibility(View.VISIBLE);
    viewPager.setCurrentItem(index);
    currentIndex = index;
    // Reaching tab 0 while logged out, whether by swipe or by a call, opens the login screen, and
    // the tab stays selected behind it.
    if (currentIndex == 0) {
      if (!DeviceInfo.getInstance().getLoggedIn()) {
        Intent intent = new Intent(activityRef.get(), LoginActivity.class);
        startActivityForResult(intent, 10003);
      }
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // After a successful login from this request, the pager moves to the hall page, and
    // onPageSelected routes that change through selectTab.
    if (requestCode == 10003 && resultCode == Activity.RESULT_OK) {
      viewPager.setCurrentItem(1);
    }
  }

  /**
   * Time of the last accepted start-live click in milliseconds; ignored clicks do not move it.
   */
  private long lastLiveClickTime = 0;

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.home_focus:
        // Tapping the follow tab while logged out opens login without selecting the tab.
        if (!DeviceInfo.getInstance().getLoggedIn()) {
          Intent intent = new Intent(activityRef.get(), LoginActivity.class);
          startActivityForResult(intent, 10003);
          return;
        }
        selectTab(0);
        break;
      case R.id.home_hall:
        selectTab(1);
        break;
      case R.id.home_nearby:
        selectTab(2);
        break;
      case R.id.home_new:
        selectTab(3);
        break;
      case R.id.home_search_btn:
        Intent intent_search = new Intent(activityRef.get(), SearchUserActivity.class);
        startActivity(intent_search);
        break;
      case R.id.home_ranking_btn:
        Intent intent_ranking = new Intent(activityRef.get(), NewRankingListActivity.class);
        startActivity(intent_ranking);
        break;
      case R.id.home_open_live_img:
        //两秒内的重复点击不处理
        long currentTime = System.currentTimeMillis();
        // Example: after a click accepted at 10000 ms, a tap at 11500 ms is dropped (1500 < 2000),
        // and a tap at 12000 ms goes through.
        if (currentTime - lastLiveClickTime < 2000) {
          return;
        }
        lastLiveClickTime = currentTime;
        LiveStartChecker.checkLiveStatus(new WeakReference<>(activityRef.get()));
        break;
      default:
        break;
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  /**
   * Loads the hall once its page exists (HallFragment asks when its view is made) while this tab
   * is shown.
   */
  @Override
  public void lazyLoad() {
    if (!followFragment.prepared || !isVisibleToUser) {
      return;
    } else {
      loadData();
    }
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    // Only the hall page is told about visibility changes, and only while it is the selected tab.
    if (currentIndex == 1) {
      fragments.get(1).onHiddenChanged(hidden);
    }
  }

  /**
   * Pager adapter over the shared fragments list; destroyItem does nothing, so pages that leave
   * the offscreen range are never detached.
   */
  public class HomePagerAdapter extends FragmentPagerAdapter {

    private List<ScrollableFragment> fragmentList = new ArrayList<>();

    public HomePagerAdapter(FragmentManager fragmentManager,
        ArrayList<ScrollableFragment> fragments) {
      super(fragmentManager);
      // Keeps the caller's list object, so the pages are the fragments list as built in
      // initFragments.
      fragmentList = fragments;
    }

    @Override
    public int getCount() {
      return fragmentList.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      // 不销毁页面
    }

    @Override
    public Fragment getItem(int position) {
      return fragmentList.get(position);
    }

  }

  @Override
  public void onItemClick(int position) {
    // position comes from HallFragment and must be a tab index from 0 to 3.
    selectTab(position);
  }


  public void scrollCurrentToTop() {
    // The bounds check covers the -1 start value, before any tab has been selected.
    if (currentIndex >= 0 && currentIndex < fragments.size()) {
      ScrollableFragment fragment = fragments.get(currentIndex);
      if (fragment != null) {
        fragment.scrollToTop();
      }
    }
  }
}
