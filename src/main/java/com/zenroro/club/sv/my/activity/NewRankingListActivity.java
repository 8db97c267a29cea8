/*
 * Shows a ranking screen of several ranking tabs, each a page in a ViewPager whose list is filled
 * from the /rank/getrank endpoint. onCreate sizes the per-tab arrays, initView binds views and
 * builds the tab list, whose order and length depend on a login feature flag and the user's sex,
 * and selectPageFromIntent then picks the starting page. A page change from swiping, the title
 * strip or the TabLayout updates currentIndex. After a short delay it highlights the title,
 * scrolls the strip and calls loadCurrentRank, which maps the tab name to request parameters.
 * requestRank either replays a cached tab through showCachedRank or posts a request whose result
 * showRankData renders, stores in per-tab arrays indexed like the pages, and uses to rewrite the
 * shared pager height.
 */
package com.zenroro.club.sv.my.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.SlowHorizontalScrollView;
import com.zenroro.club.sv.bean.CouponHttpResponse;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.data.cache.DeviceInfo;
import com.zenroro.club.sv.widget.pager.ViewListPagerAdapter;
import com.zenroro.club.sv.live.activity.BannerWebViewActivity;
import com.zenroro.club.sv.login.LoginManager;
import com.zenroro.club.sv.my.view.ObservableScrollView;
import com.zenroro.club.sv.my.view.TabLayout;
import com.zenroro.club.sv.my.view.WrapContentListView;
import com.zenroro.club.sv.my.view.ScrollChangedListener;
import com.zenroro.club.sv.adapter.RankListAdapter;
import com.zenroro.club.sv.util.CommonUtil;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.wealove.chat.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/***
 * 排行榜
 */
public class NewRankingListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * This initial nine-name list sizes the per-tab arrays, both in the field initializers below
     * and in onCreate, before buildTabs replaces it with a three- or nine-name list. The arrays
     * are not resized afterwards, so every later tab list fits in them.
     */
    private String[] tabNames = {"小时女神", "今日女神", "新晋女神", "本周女神", "本月女神", "今日富豪", "新晋富豪", "本周富豪", "本月富豪"};
    private int screenWidth;
    private int screenHeight;
    /**
     * Width of one title tab in pixels, set in onCreate to screenWidth / 4 + 20. On a 1080 px wide
     * screen that is 290 px, so one step of the title strip is 290 px plus the 10dp margin.
     */
    private int itemWidth;

    private RelativeLayout backLayout;
    private TextView titleText;
    private ImageView rightImage;
    private View rightView;

    private ImageView headerImage;

    private LayoutInflater inflater;

    /**
     * Page views are indexed by tab position: setupPagerAndTabs adds pages in tabNames order, so
     * pager position, tab index and array index always match.
     */
    private WrapContentListView[] listViews;
    private View[] emptyViews;
    private LinearLayout[] pageViews;
    /**
     * The three top-place views and images of the 小时女神 page. They are filled only while building
     * that page.
     */
    private View[] topRankViews;
    private ImageView[] topRankImages;
    private ViewPager viewPager;
    /**
     * The ViewPager's own layout params object, captured in initView. Its height is rewritten on
     * every tab switch and result because the pages sit inside a scroll view and are given an
     * explicit height.
     */
    LinearLayout.LayoutParams pagerParams;
    private View hourTopLayout;//小时女神的前三名布局

    private SlowHorizontalScrollView titleScroll;
    private LinearLayout titleContainer;
    private RankListAdapter rankAdapter;
    private ImageView myAvatar;
    private TextView myValueText, myRankText;
    private RelativeLayout bottomLayout;
    private ObservableScrollView scrollView;
    private TabLayout tabLayout;

    /**
     * Currently selected tab position. Delayed runnables and network callbacks read it when they
     * run, not when they are created.
     */
    int currentIndex = 0;
    /**
     * Positions whose last response had rows. requestRank checks this list to answer from the
     * per-tab arrays instead of the network. Tabs with empty or dropped responses are never added,
     * so they are requested again on the next visit.
     */
    private List<Integer> loadedTabs;
    private boolean hasLoadedData, isTabLoaded;
    private String currentTypeName;
    private String currentSuffix;
    /**
     * rowHeight is one list row (75dp). visibleRowCount is how many rows fit in the screen height
     * minus the 144dp of header space.
     */
    private int rowHeight, visibleRowCount;

    private RelativeLayout headerLayout;
    private LinearLayout titleMenu;

    private AnimatorSet hideAnimator;
    private AnimatorSet showAnimator;

    /**
     * These arrays hold each tab's last result: my value, my rank, the first ranked entry's face,
     * the page height and the debug score total. showCachedRank restores a tab from them.
     */
    private int[] myValues = new int[tabNames.length];
    private int[] myRanks = new int[tabNames.length];
    private String[] myAvatars = new String[tabNames.length];
    private int[] pageHeights = new int[tabNames.length];
    private long[] totalScores = new long[tabNames.length];
    /**
     * The first tab scroll jumps straight to position, and later ones animate.
     */
    private boolean firstScroll = true;

    /**
     * Slides the bottom "my rank" bar from wherever it currently is back to translationY 0 over
     * 500 ms. Because it starts from the current translation, a hide that was cancelled midway
     * reverses smoothly. It is called when scrolling ends.
     */
    private void showBottomLayout() {
        if (hideAnimator != null && hideAnimator.isRunning()){
            hideAnimator.cancel();
        }

        if (hideAnimator != null && hideAnimator.isRunning()){
            return;
        }

        showAnimator = new AnimatorSet();
        List<Animator> animators = new ArrayList<>();
        if (bottomLayout != null){
            animators.add(ObjectAnimator.ofFloat(bottomLayout,"translationY",bottomLayout.getTranslationY(),0));
        }
        showAnimator.setDuration(500);
        showAnimator.playTogether(animators);
        showAnimator.start();
    }

    /**
     * Slides the bottom bar down by its own height over 300 ms, starting from its current
     * translation. Any running show animation is cancelled first. It is called when scrolling
     * starts.
     */
    private void hideBottomLayout() {
        if (showAnimator != null && showAnimator.isRunning()){
            showAnimator.cancel();
        }

        if (showAnimator != null && showAnimator.isRunning()){
            return;
        }

        hideAnimator = new AnimatorSet();
        List<Animator> animators = new ArrayList<>();
        if (bottomLayout != null){
            animators.add(ObjectAnimator.ofFloat(bottomLayout,"translationY",bottomLayout.getTranslationY(),bottomLayout.getHeight()));
        }
        hideAnimator.setDuration(300);
        hideAnimator.playTogether(animators);
        hideAnimator.start();
    }

    /**
     * Picks the starting page from the "page" string extra, defaulting to page 0 when the extra is
     * missing, empty or unknown.
     */
    private void selectPageFromIntent() {
        Intent intent = getIntent();
        int targetPage = 0;
        if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("page"))) {
            String pageType = intent.getStringExtra("page");
            // These indices follow the nine-tab orders in buildTabs. With sex 1, 今日富豪 is
            // at 5 and 今日女神 at 1. Otherwise they are at 0 and 5. 小时女神 is looked up in tabNames.
            if (pageType.equals("rank_cost_day")) {
                targetPage = DeviceInfo.getInstance().getSex() == 1 ? 5 : 0;
            } else if (pageType.equals("rank_rcost_day")) {
                targetPage = DeviceInfo.getInstance().getSex() == 1 ? 1 : 5;
            } else if (pageType.equals("rank_rcost_hour")) {
                targetPage = Arrays.asList(tabNames).indexOf("小时女神");
            }
        }
        // If the target is 0, the pager is already on that item and currentIndex is already 0, so
        // onPageSelected does not load anything. Page 0 is therefore highlighted and loaded here
        // directly. Any other target is loaded by onPageSelected after its 200 ms delay.
        viewPager.setCurrentItem(targetPage);
        if (targetPage == 0) {
            currentIndex = targetPage;
            highlightTab(currentIndex);
            loadCurrentRank();
        }
    }

    /**
     * Rebuilds the title strip from the tab list chosen here: three tabs when the login feature
     * flag is on, nine otherwise. The order is 女神 first for sex 1 and 富豪 first for other values.
     */
    private void buildTabs() {
        titleContainer.removeAllViews();
        if (LoginManager.getInstance().isFeatureDisabled()) {
            if (DeviceInfo.getInstance().getSex() == 1) {
                tabNames = new String[]{"小时女神", "今日女神", "今日富豪"};
            } else {
                tabNames = new String[]{"今日富豪", "小时女神", "今日女神"};
            }
        } else {
            if (DeviceInfo.getInstance().getSex() == 1) {
                tabNames = new String[]{"小时女神", "今日女神", "新晋女神", "本周女神", "本月女神", "今日富豪", "新晋富豪", "本周富豪", "本月富豪"};
            } else {
                tabNames = new String[]{"今日富豪", "新晋富豪", "本周富豪", "本月富豪", "小时女神", "今日女神", "新晋女神", "本周女神", "本月女神"};
            }
        }
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) titleContainer.getLayoutParams();
        // Sets the strip width to one step per tab. For example, 9 tabs with itemWidth 290 px and
        // 10dp = 30 px give (290 + 30) × 9 = 2880 px.
        layoutParams.width = (itemWidth + ScreenUtil.dip2px(10)) * tabNames.length;
        for (int i = 0; i < tabNames.length; i++) {
            LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            if (i == 0) {
                tabParams.leftMargin = ScreenUtil.dip2px(10);
            }
            tabParams.rightMargin = ScreenUtil.dip2px(10);
            TextView tabView = new TextView(this);
            tabView.setTextAppearance(this, R.style.top_category_scroll_view_item_text);
            tabView.setId(i);
            tabView.setGravity(Gravity.CENTER);
            tabView.setAlpha(0.7f);
            tabView.setText(tabNames[i]);
            tabView.setTextColor(getResources().getColor(R.color.color_cbcbcb));
            tabView.setLayoutParams(tabParams);
            // Tab 0 starts highlighted to match the initial currentIndex of 0. Later highlighting
            // is done by highlightTab.
            if (i == 0) {
                tabView.setTextColor(getResources().getColor(R.color.white));
                tabView.getPaint().setFakeBoldText(true);
                tabView.setTextSize(22);
            }

            final int currentTabIndex = i;
            // A title click only moves the pager. Loading and highlighting then follow from
            // onPageSelected.
            tabView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(currentTabIndex);
                }
            });
            titleContainer.addView(tabView);
        }
    }

    /**
     * Styles every child of the title strip: the selected one white, bold, 22sp and fully opaque,
     * the rest grey, 18sp and 0.7 alpha. Each child is cast to TextView, so the container must
     * hold only the views buildTabs adds.
     */
    private void highlightTab(int index) {
        for (int i = 0; i < titleContainer.getChildCount(); i++) {
            TextView item = (TextView) titleContainer.getChildAt(i);
            if (i == index) {
                item.setTextColor(getResources().getColor(R.color.white));
                item.setAlpha(1.0f);
                item.getPaint().setFakeBoldText(true);
                item.setTextSize(22);
            }else {
                item.setTextColor(getResources().getColor(R.color.color_cbcbcb));
                item.getPaint().setFakeBoldText(false);
                item.setAlpha(0.7f);
                item.setTextSize(18);
            }
        }
    }

    /**
     * buildTabs must run first, because setupPagerAndTabs builds pages and TabLayout entries from
     * the tabNames it sets.
     */
    private void initTabs() {
        buildTabs();
        setupPagerAndTabs();
    }

    /**
     * Maps the current tab's name to the request pair (type, daytype): "rcost" for the 女神 tabs and
     * "cost" for the 富豪 tabs. The 新晋 tabs use the same "week" daytype as the weekly tabs. A name
     * not listed sends no request. currentTypeName becomes the prefix of the "my value" text.
     */
    private void loadCurrentRank() {
        currentTypeName = tabNames[currentIndex];
        currentSuffix = "";
        switch (tabNames[currentIndex]) {
            case "今日女神":
                requestRank("rcost", "day");
                break;
            case "本周女神":
                requestRank("rcost", "week");
                break;
            case "本月女神":
                requestRank("rcost", "month");
                break;
            case "今日富豪":
                requestRank("cost", "day");
                break;
            case "本周富豪":
                requestRank("cost", "week");
                break;
            case "本月富豪":
                requestRank("cost", "month");
                break;
            case "新晋富豪":
                requestRank("cost", "week");
                break;
            case "新晋女神":
                requestRank("rcost", "week");
                break;
            case "小时女神":
                requestRank("rcost", "hour");
                break;
        }
    }

    /**
     * After 150 ms, slides the header image up by 110 px over 1.5 s and keeps it there because of
     * fillAfter. Any exception from the animation is swallowed.
     */
    public void animateHeaderImage() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                try {
                    Animation animation = new TranslateAnimation(0.0f, 0.0f, 0.0f, -110.0f);
                    animation.setDuration(1500);
                    headerImage.setAnimation(animation);
                    animation.setFillAfter(true);
                    animation.start();
                } catch (Exception e) {
                }
            }
        }, 150);
    }

    /**
     * With four tabs or fewer, all tabs fit on screen, since each is about a quarter of the width,
     * so no scrolling happens. Otherwise the strip scrolls so that the tab sits at the left edge.
     * For example, index 3 with a 320 px step scrolls to x = 960.
     */
    public void scrollTabIntoView(int index) {
        if (tabNames.length <= 4) {
            return;
        }
        if (firstScroll) {
            firstScroll = false;
            titleScroll.scrollTo((itemWidth + ScreenUtil.dip2px(10)) * index, 0);
        } else {
            titleScroll.slowScrollTo((itemWidth + ScreenUtil.dip2px(10)) * index, 0, 400);
        }
    }

    /**
     * Inflates one newranking_layout page per tab and wires the ViewPager and TabLayout so that
     * each follows the other.
     */
    public void setupPagerAndTabs() {
        ArrayList<View> pagerList = new ArrayList<>();
        int pageIndex = 0;

        // 创建每个tab对应的页面布局
        while (pageIndex < tabNames.length) {
            pageViews[pageIndex] = (LinearLayout) inflater.inflate(R.layout.newranking_layout, null);
            listViews[pageIndex] = (WrapContentListView) pageViews[pageIndex].findViewById(R.id.ranking_list);
            emptyViews[pageIndex] = (View) pageViews[pageIndex].findViewById(R.id.ranking_empty);

            // Only the 小时女神 page shows the top-three header. Tapping that header opens
            // RankLastHourActivity.
            if (tabNames[pageIndex].equals("小时女神")) {
                hourTopLayout = (View) pageViews[pageIndex].findViewById(R.id.rank_hour_top_layout);
                hourTopLayout.setVisibility(View.VISIBLE);

                topRankViews[0] = (View) hourTopLayout.findViewById(R.id.rank_hour_top_rank1);
                topRankViews[1] = (View) hourTopLayout.findViewById(R.id.rank_hour_top_rank2);
                topRankViews[2] = (View) hourTopLayout.findViewById(R.id.rank_hour_top_rank3);

                topRankImages[0] = (ImageView) hourTopLayout.findViewById(R.id.rank_hour_top_img1);
                topRankImages[1] = (ImageView) hourTopLayout.findViewById(R.id.rank_hour_top_img2);
                topRankImages[2] = (ImageView) hourTopLayout.findViewById(R.id.rank_hour_top_img3);

                hourTopLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(NewRankingListActivity.this, RankLastHourActivity.class);
                        startActivity(intent);
                    }
                });
            }

            pagerList.add(pageViews[pageIndex]);
            pageIndex++;
        }

        ViewListPagerAdapter adapter = new ViewListPagerAdapter(pagerList);
        viewPager.setAdapter(adapter);

        // The TabLayout gets one entry per tab in the same order as the pages. refreshTabs is
        // called only after all entries are added.
        tabLayout.setNormalColor(getResources().getColor(R.color.gray_99));
        tabLayout.setTabWidth(itemWidth, true);

        for (int i = 0; i < tabNames.length; i++) {
            tabLayout.addTab(i, tabNames[i]);
        }
        tabLayout.refreshTabs();

        // 滑动页面 → tab 同步
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                // The TabLayout indicator follows the drag offset while swiping.
                tabLayout.moveIndicator(position, offset);
            }

            @Override
            public void onPageSelected(int position) {
                // onTabSelected sets currentIndex before calling setCurrentItem. The resulting
                // onPageSelected callback therefore returns here instead of switching and loading
                // a second time.
                if (currentIndex == position) {
                    return;
                }
                // Resets the pager and the page being left to the default height, screenHeight
                // minus 144dp (for example 2340 − 432 = 1908 px). This stops a long previous list
                // from stretching the next page until its own height is applied.
                pagerParams.height = screenHeight - ScreenUtil.dip2px(144);
                ((LinearLayout.LayoutParams) listViews[currentIndex].getLayoutParams()).height = pagerParams.height;
                viewPager.setLayoutParams(pagerParams);
                currentIndex = position;

                tabLayout.selectTab(position);

                // The 200 ms delay lets the page switch settle. The runnable reads currentIndex
                // when it runs, so after several quick swipes each queued run loads the latest
                // page.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollTabIntoView(currentIndex);
                        highlightTab(currentIndex);
                        loadCurrentRank();
                    }
                }, 200);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // TabLayout点击 → Page同步
        tabLayout.setOnSelectedCallBack(new TabLayout.TabSelectedListener() {
            @Override
            public void onTabSelected(int position) {

                // The same guard stops a repeat selection. This callback also sets currentIndex
                // before moving the pager, and the echoed onPageSelected is then ignored.
                if (currentIndex == position) {
                    return;
                }
                pagerParams.height = screenHeight - ScreenUtil.dip2px(144);
                ((LinearLayout.LayoutParams) listViews[currentIndex].getLayoutParams()).height = pagerParams.height;
                viewPager.setLayoutParams(pagerParams);
                currentIndex = position;

                viewPager.setCurrentItem(position);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollTabIntoView(currentIndex);
                        highlightTab(currentIndex);
                        loadCurrentRank();
                    }
                }, 200);
            }
        });
    }


    /**
     * Serves the current tab from its stored result when it is in loadedTabs and data has loaded
     * at least once. Otherwise it posts type and daytype, along with the login params, to
     * /rank/getrank.
     */
    public void requestRank(String type,String dayType) {
        for (int i = 0; i < loadedTabs.size(); i++) {
            if (currentIndex == loadedTabs.get(i) && hasLoadedData) {
                isTabLoaded = true;
                break;
            }
            isTabLoaded = false;
        }
        if (isTabLoaded) {
            showCachedRank(currentIndex);
            return;
        }

        loading();
        // Captures the tab the request was sent for. A response is shown only if the user is still
        // on that tab, so a late reply for a tab already left is dropped and is not stored.
        final int requestIndex = currentIndex;
        HashMap<String, String> requestParams = CommonUtil.getLoginParams();
        requestParams.put("type", type);
        requestParams.put("daytype", dayType);
        HttpRequestHelper.post(ServerConfig.getUrl("/rank/getrank"), new RequestParams(requestParams), new JsonResponseHandler(CouponHttpResponse.class) {
            public void onFailure(Throwable error) {
                dismissProgerssDialog();
            }

            public void onSuccess(HttpBaseResponse resp) {
                CouponHttpResponse data = (CouponHttpResponse) resp;
                com.zenroro.club.sv.bean.CouponHttpResponse.Coupon rankData = data.getData();

                // Only a result code of 1 renders data. Every path closes the progress dialog.
                if (resp.getResult() == 1) {
                    if(requestIndex==currentIndex&&currentIndex>=0&&currentIndex<tabNames.length){
                        showRankData(currentIndex, rankData);

                    }
                    dismissProgerssDialog();
                } else {
                    dismissProgerssDialog();
                }
            }
        });
        // The dialog is also closed 5 s after the request is sent, in case neither callback runs
        // by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissProgerssDialog();
            }
        }, 5000);
    }

    /**
     * Renders a tab's response. An empty or null rank list hides the bottom bar, shows the empty
     * view and uses the default height, and it does not add the tab to loadedTabs. A non-empty
     * list is stored in the per-tab arrays so that showCachedRank can replay it.
     */
    public void showRankData(int tabIndex, com.zenroro.club.sv.bean.CouponHttpResponse.Coupon rankData) {
        if (rankData == null || rankData.getRank() == null || rankData.getRank().size() <= 0) {
            bottomLayout.setVisibility(View.GONE);
            emptyViews[currentIndex].setVisibility(View.VISIBLE);
            pagerParams.height = screenHeight - ScreenUtil.dip2px(144);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
            emptyViews[currentIndex].setVisibility(View.GONE);
            hasLoadedData = true;
            loadedTabs.add(currentIndex);

            // The "my value" text is the tab name, then the value, then currentSuffix, which
            // loadCurrentRank sets to empty. For example, 今日女神 with value 120 shows "今日女神120".
            myValueText.setText(currentTypeName + rankData.getMy_value() + currentSuffix);
            CommonUtil.loadImageTransform(getApplicationContext(), rankData.getMy_appface(), R.drawable.default_newblogfaceico, myAvatar);

            // A positive rank shows "排 N 位" with N in pink. A rank of zero or less shows "未上榜".
            if (rankData.getMy_rank() > 0) {
                myRankText.setText(Html.fromHtml("排 <font color='#ff5676'>" + rankData.getMy_rank() + "</font> 位"));
            } else {
                myRankText.setText("未上榜");
            }
            myValues[tabIndex] = rankData.getMy_value();
            myRanks[tabIndex] = rankData.getMy_rank();
            // The header image and its stored copy come from the first ranked entry, not from the
            // user's own face.
            myAvatars[tabIndex] = rankData.getRank().get(0).getAppface();

            RequestBuilder<Drawable> drawableRequest = Glide.with(this).load(rankData.getRank().get(0).getAppface());
            drawableRequest.apply(new RequestOptions().placeholder(0).dontAnimate().diskCacheStrategy(DiskCacheStrategy.RESOURCE));
            drawableRequest.transition(DrawableTransitionOptions.withCrossFade());
            drawableRequest.into(headerImage);
            animateHeaderImage();

            // A list longer than the visible rows gets the pager height of one row more than its
            // count. For example, 20 rows at 225 px (75dp at 3x) give 225 × 21 = 4725 px. A
            // shorter list gets the default screen height.
            if (rankData.getRank().size() > visibleRowCount) {
                pagerParams.height = rowHeight * (rankData.getRank().size() + 1);
            } else {
                pagerParams.height = screenHeight - ScreenUtil.dip2px(144);
            }

            // The hour tab adds 70dp for its top-three header, which sits above the list.
            if (tabNames[tabIndex].equals("小时女神")) {
                pagerParams.height = pagerParams.height + ScreenUtil.dip2px(70);
            }

            rankAdapter = new RankListAdapter(rankData.getRank(), this, rankData.getShow_score(), tabNames[tabIndex]);
            listViews[tabIndex].setAdapter(rankAdapter);

            // In the debug environment, the title shows the sum of all entries' values, and that
            // sum is stored so the cached view can show it again.
            if (LoginManager.getInstance().isDebugEnv()) {
                int total = 0;
                if (rankData.getRank() != null && rankData.getRank().size() > 0) {
                    for (com.zenroro.club.sv.bean.CouponHttpResponse.CouponClass rankItem : rankData.getRank()) {
                        total += rankItem.getValue();
                    }
                }
                titleText.setText("排行榜(" + total + ")");
                totalScores[tabIndex] = total;
            }
        }

        ((LinearLayout.LayoutParams) listViews[tabIndex].getLayoutParams()).height = pagerParams.height;
        pageHeights[tabIndex] = pagerParams.height;
        viewPager.setLayoutParams(pagerParams);
    }

    /**
     * Replays a stored tab without a request. It is reached only for tabs in loadedTabs, which
     * were added from non-empty results, so their list adapter is already set. The header, my
     * value, rank text and page height all come from the per-tab arrays.
     */
    public void showCachedRank(int tabIndex) {
        if (listViews[tabIndex].getAdapter().getCount() == 0) {
            bottomLayout.setVisibility(View.GONE);
        } else {
            RequestBuilder<Drawable> drawableRequest = Glide.with(getApplicationContext()).load(myAvatars[tabIndex]);
            drawableRequest.apply(new RequestOptions().placeholder(0).dontAnimate().diskCacheStrategy(DiskCacheStrategy.RESOURCE));
            drawableRequest.into(headerImage);
            animateHeaderImage();

            myValueText.setText(currentTypeName + myValues[tabIndex] + currentSuffix);
            if (myRanks[tabIndex] > 0) {
                myRankText.setText(Html.fromHtml("排 <font color='#ff5676'>" + myRanks[tabIndex] + "</font> 位"));
            } else {
                myRankText.setText("未上榜");
            }
            bottomLayout.setVisibility(View.VISIBLE);
        }
        pagerParams.height = pageHeights[tabIndex];
        viewPager.setLayoutParams(pagerParams);
        if (LoginManager.getInstance().isDebugEnv()) {
            titleText.setText("排行榜(" + totalScores[tabIndex] + ")");
        }
    }

    /**
     * Binds the screen's views. rowHeight and visibleRowCount are computed before initTabs, and
     * they rely on screenHeight, which onCreate sets before calling here. For example, (2340 −
     * 432) / 225 gives 8 visible rows.
     */
    public void initView() {
        backLayout = (RelativeLayout) findViewById(R.id.top_back);
        titleText = (TextView) findViewById(R.id.top_title);
        titleText.setText("排行榜");
        backLayout.setOnClickListener(this);
        rightView = findViewById(R.id.top_right);
        rightImage = (ImageView) findViewById(R.id.top_right_img);
        rightImage.setImageDrawable(getResources().getDrawable(R.drawable.rank_top_help));
        rightView.setVisibility(View.VISIBLE);
        rightView.setOnClickListener(this);
        headerImage = (ImageView) findViewById(R.id.titleimageView);
        viewPager = (ViewPager) findViewById(R.id.merchant_view_pager);
        titleScroll = (SlowHorizontalScrollView) findViewById(R.id.titleScrollView);
        titleContainer = (LinearLayout) findViewById(R.id.titleContent);
        myAvatar = (ImageView) findViewById(R.id.myuserimg);
        myValueText = (TextView) findViewById(R.id.myuserstarnumber);
        myRankText = (TextView) findViewById(R.id.myuserstar);
        scrollView = (ObservableScrollView) findViewById(R.id.myScrollView);
        bottomLayout = (RelativeLayout) findViewById(R.id.mycouponbottom);
        headerLayout= (RelativeLayout) findViewById(R.id.myheader);
        titleMenu= (LinearLayout) findViewById(R.id.visibilitytitlemenu);
        tabLayout= (TabLayout) findViewById(R.id.tab_FindFragment_title);
        rowHeight = ScreenUtil.dip2px(75);
        visibleRowCount = (screenHeight - ScreenUtil.dip2px(144)) / rowHeight;
        // The same params object is mutated and set again on every height change.
        pagerParams = (LinearLayout.LayoutParams) viewPager.getLayoutParams();

        initTabs();

        scrollView.setOnScrollChangedListener(new ScrollChangedListener() {
            @Override
            public void onScrollChanged(int scrollY, int oldScrollY) {
                // The pinned title menu appears once the scroll position passes the header's
                // height and hides again above it.
                if (scrollY - headerLayout.getHeight() >= 0) {
                    titleMenu.setVisibility(View.VISIBLE);
                } else {
                    titleMenu.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onScrollToEdge(boolean isBottom) {

            }

            // The bottom bar slides away while the user scrolls and returns when scrolling stops.
            @Override
            public void onScrollStart() {
                hideBottomLayout();
            }

            @Override
            public void onScrollEnd() {
                showBottomLayout();
            }
        });
    }

    /**
     * The back button finishes the screen. The right icon opens BannerWebViewActivity on a page of
     * ranking rules, titled 排行榜排序规则.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                return;
            case R.id.top_right:
                Intent intent = new Intent(this, BannerWebViewActivity.class);
                intent.putExtra("hall_master_data", "http://news.example/?p=917");
                intent.putExtra("title", "排行榜排序规则");
                startActivity(intent);
                return;
            default:
                return;
        }
    }

    /**
     * The screen size measured here drives tab width, page heights and visible row count. The
     * per-tab arrays are sized from the initial nine-name tabNames before initView lets buildTabs
     * replace it. selectPageFromIntent must run after initView, because it needs the pager adapter
     * and the listeners in place.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking_layout);
        inflater = LayoutInflater.from(this);

        Display display = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);

        screenWidth = point.x;
        screenHeight = point.y;
        itemWidth=screenWidth/4+20;
        loadedTabs = new ArrayList();
        currentTypeName = "";
        currentSuffix = "";

        listViews = new WrapContentListView[tabNames.length];
        emptyViews = new View[tabNames.length];
        pageViews = new LinearLayout[tabNames.length];
        topRankViews = new View[3];
        topRankImages = new ImageView[3];

        initView();
        selectPageFromIntent();
    }
}
