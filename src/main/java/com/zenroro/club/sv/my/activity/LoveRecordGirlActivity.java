/*
 * Shows a user's wallet records in four swipeable tabs, each backed by a paged server list: all,
 * get, cost and cash. Each tab page is inflated once and kept, with its list, footer, empty view
 * and state flags held in parallel arrays indexed by tab position. Selecting a tab or scrolling
 * the outer ObservableScrollView to its edge calls loadRecords. That method either restores a
 * saved height for a tab already loaded or posts a request whose reply is dropped if the tab or
 * page changed meanwhile. Because the pager sits inside a scroll view, the pager height is set by
 * hand from the row count.
 */
package com.zenroro.club.sv.my.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.bean.http.RecordDetailsResponse;
import com.zenroro.club.sv.bean.http.RecordDetailsResponse.RecordDetails;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.my.view.ObservableScrollView;
import com.zenroro.club.sv.my.view.ScrollChangedListener;
import com.zenroro.club.sv.my.view.SlidingTabLayout;
import com.zenroro.club.sv.adapter.RecordListAdapter;
import com.zenroro.club.sv.util.CommonUtil;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.wealove.chat.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LoveRecordGirlActivity extends BaseActivity implements View.OnClickListener {

    private SlidingTabLayout titleTabs;
    private SlidingTabLayout tabs;
    private RelativeLayout backLayout;
    public ViewPager viewPager;
    private LayoutInflater inflater;
    private RecordListAdapter recordAdapter;
    private LinearLayout.LayoutParams pagerParams;
    private int itemHeight;
    private ObservableScrollView scrollView;
    private String currentType;
    private String[] tabTitles = {"全部", "获得", "消耗", "收益"};
    /**
     * Every per-tab array below is sized from tabTitles and indexed by pager position 0 to 3, so
     * adding a tab only needs a new title plus a type in loadCurrentTab.
     */
    private ListView[] listViews = new ListView[tabTitles.length];
    private LinearLayout[] pageViews = new LinearLayout[tabTitles.length];
    private ScrollView[] emptyViews = new ScrollView[tabTitles.length];
    private ImageView[] emptyImages = new ImageView[tabTitles.length];
    private TextView[] emptyTexts = new TextView[tabTitles.length];

    /**
     * Pager position of the visible tab; the network callbacks read it when the reply arrives, not
     * when the request was sent.
     */
    int currentTab = 0;
    /**
     * One page counter is shared by all tabs. A tab switch restores the page a still loaded tab had
     * reached, otherwise resets it to 1, and each bottom scroll advances it.
     */
    private int pageNumber = 1;
    /**
     * Footer row under each list; its text and progress bar show whether another page may follow.
     */
    private LinearLayout footerLayout[] = new LinearLayout[tabTitles.length];
    private TextView footerText[] = new TextView[tabTitles.length];
    private ProgressBar progressBar[] = new ProgressBar[tabTitles.length];
    private List<RecordDetails> recordList[] = new List[tabTitles.length];
    /**
     * Set once a page comes back empty; it blocks further bottom-scroll loads for that tab.
     */
    private boolean[] noData = new boolean[tabTitles.length];
    /**
     * True while a request for that tab is in flight, so bottom-edge scrolls do not send a second
     * one.
     */
    private boolean[] loading = new boolean[tabTitles.length];
    /**
     * Set on any successful reply; the edge-scroll handler clears it so the next loadRecords call
     * is not treated as cached.
     */
    private boolean[] loaded = new boolean[tabTitles.length];
    /**
     * Scratch result of the loop in loadRecords; only cached[currentTab] is read afterwards.
     */
    private boolean[] cached = new boolean[tabTitles.length];
    /**
     * Holds 0 until a tab's first successful reply, then its own index, so loadedTab[k] is only
     * ever 0 or k.
     */
    private int[] loadedTab = new int[tabTitles.length];
    /**
     * Pager height last computed for each tab by showRecords, reused by restoreHeight.
     */
    private int[] savedHeight = new int[tabTitles.length];
    /**
     * Page counter parked for a tab when the user leaves it, so pageNumber can be restored on
     * return.
     */
    private int[] tabPageNumber = new int[tabTitles.length];


    /**
     * Loads the current tab's records for page pageNumber, or only restores its height when the
     * tab is already loaded.
     */
    public void loadRecords(final int code, final String type) {
        // Because loadedTab[k] is 0 or k, cached[currentTab] ends up equal to loaded[currentTab].
        // For tab 2 after a success, index 2 matches and loaded[2] is true; before any success, no
        // entry matches and it stays false.
        for (int i = 0; i < loadedTab.length; i++) {
            if (currentTab == loadedTab[i]) {
                if (loaded[i]) {
                    cached[i] = true;
                    break;
                } else {
                    cached[i] = false;
                }
            } else {
                cached[i] = false;
            }
        }
        if (!cached[currentTab]) {
            loading();
            loading[currentTab] = true;
            // Snapshot of tab and page at send time, compared in isStaleReply so an old reply
            // cannot write into another tab or page.
            final int tab = currentTab;
            final int page = pageNumber;
            HashMap<String, String> params = CommonUtil.getLoginParams();
            params.put("page", pageNumber + "");
            params.put("type", type);
            // The cash type posts to its own endpoint; all other types share wallet_record and
            // pass the type as a parameter.
            HttpRequestHelper.post("cash".equals(type) ? ServerConfig.getUrl("/user/totalcash") : ServerConfig.getUrl("/user/wallet_record"),
                    new RequestParams(params), new JsonResponseHandler(RecordDetailsResponse.class) {

                        @Override
                        public void onFailure(Throwable error) {
                            // The dialog is dismissed before the stale check, so it also closes
                            // when the reply is dropped.
                            dismissProgerssDialog();
                            if (isStaleReply(tab, page)) {
                                return;
                            }
                            loading[currentTab] = false;
                            // A failed first page replaces the list with the network-error view; a
                            // failed later page only rolls the counter back.
                            if (pageNumber == 1) {
                                showEmptyState(2);
                                listViews[currentTab].setVisibility(View.GONE);
                            } else {
                                // Example: page 3 fails, the counter returns to 2, and the next
                                // bottom scroll asks for page 3 again.
                                pageNumber--;
                            }
                        }

                        @Override
                        public void onSuccess(HttpBaseResponse response) {
                            dismissProgerssDialog();
                            if (isStaleReply(tab, page)) {
                                return;
                            }
                            loading[currentTab] = false;
                            // A result other than 1 only clears the loading flag; loaded stays
                            // false, so the tab is fetched again next time.
                            if (response.getResult() == 1) {
                                RecordDetailsResponse res = (RecordDetailsResponse) response;
                                if (res.getData() != null && res.getData().size() > 0) {
                                    noData[currentTab] = false;
                                    showRecords(res.getData(), type, pageNumber);
                                } else {
                                    // An empty first page sizes pager and list to six rows and
                                    // shows the empty-state view instead of the list.
                                    if (pageNumber == 1) {//第一页
                                        noData[currentTab] = true;
                                        pagerParams.height = itemHeight * 6;
                                        viewPager.setLayoutParams(pagerParams);
                                        LinearLayout.LayoutParams listParams = (LinearLayout.LayoutParams) listViews[currentTab].getLayoutParams();
                                        listParams.height = pagerParams.height;
                                        listViews[currentTab].setLayoutParams(listParams);
                                        showEmptyState(1);
                                        footerLayout[currentTab].setVisibility(View.GONE);
                                        listViews[currentTab].setVisibility(View.GONE);
                                        footerText[currentTab].setVisibility(View.GONE);
                                    } else {//加载下一页，没有数据
                                        // An empty later page marks the end: the footer stays, its
                                        // spinner hides and the end text shows.
                                        noData[currentTab] = true;
                                        footerLayout[currentTab].setVisibility(View.VISIBLE);
                                        progressBar[currentTab].setVisibility(View.GONE);
                                        footerText[currentTab].setVisibility(View.VISIBLE);
                                        footerText[currentTab].setText("已经到底部了");
                                    }
                                }
                                // Recorded only for result 1, so loadRecords treats this tab as
                                // cached until a bottom scroll clears loaded.
                                loaded[currentTab] = true;
                                loadedTab[currentTab] = currentTab;
                            }
                        }
                    });
        } else {
            // A cached tab keeps its list and adapter and only gets its pager height back.
            restoreHeight(currentTab);
        }
    }

    /**
     * Adds a fetched page to the current tab's list and resizes the pager to fit every row loaded
     * so far.
     */
    private void showRecords(List<RecordDetails> list, String type, final int pageNum) {
        if (list != null && list.size() > 0) {
            // Page 1 replaces the list, which also covers a reload after returning to a tab; later
            // pages append.
            if (pageNum == 1) {
                recordList[currentTab].clear();
            }
            recordList[currentTab].addAll(list);
            // A new adapter is built over the whole accumulated list on each page, rather than the
            // list being updated in place.
            recordAdapter = new RecordListAdapter(recordList[currentTab], this, type);
            listViews[currentTab].setAdapter(recordAdapter);
            showEmptyState(0);
            listViews[currentTab].setVisibility(View.VISIBLE);
            // itemHeight is 61 dp, so 12 records give 12 × 61 + 50 = 782 dp, in pixels, of pager
            // height.
            pagerParams.height = itemHeight * recordList[currentTab].size() + ScreenUtil.dip2px(50);
        } else {
            pagerParams.height = itemHeight * 4;
        }
        // Saved so restoreHeight can give this tab the same height after switching away and back.
        savedHeight[currentTab] = pagerParams.height;
        viewPager.setLayoutParams(pagerParams);
        footerLayout[currentTab].setVisibility(View.VISIBLE);
        footerText[currentTab].setVisibility(View.VISIBLE);
        if ("cash".equals(type)) {
            progressBar[currentTab].setVisibility(View.GONE);
            footerText[currentTab].setText("已经到底部了");
        } else {
            // Paging is judged by size only on page 1: fewer than 10 rows shows the end text at
            // once. A later page keeps the loading text until a page comes back empty.
            if (pageNum == 1 && (list == null || list.size() < 10)) {
                progressBar[currentTab].setVisibility(View.GONE);
                footerText[currentTab].setText("已经到底部了");
            } else {
                progressBar[currentTab].setVisibility(View.VISIBLE);
                footerText[currentTab].setText("正在加载...");
            }
        }
    }

    /**
     * A reply is stale when the user has switched tabs or the page counter has moved since the
     * request was sent.
     */
    private boolean isStaleReply(int tab, int page) {
        if (tab != currentTab) {
            // The abandoned tab's flag is cleared here because the success and failure handlers
            // only clear the current tab's flag.
            loading[tab] = false;
            return true;
        }
        return page != pageNumber;
    }

    /**
     * Code 0 hides the empty view, 1 shows the no-content image and text, 2 shows the
     * network-error image and text; any other value changes nothing.
     */
    private void showEmptyState(int code) {
        if (code == 0) {//可见
            emptyViews[currentTab].setVisibility(View.GONE);
        } else if (code == 1) {//空
            emptyViews[currentTab].setVisibility(View.VISIBLE);
            emptyImages[currentTab].setImageResource(R.drawable.no_content_hall);
            emptyTexts[currentTab].setText("暂无数据");
        } else if (code == 2) {//网络异常
            emptyViews[currentTab].setVisibility(View.VISIBLE);
            emptyImages[currentTab].setImageResource(R.drawable.no_content_net);
            emptyTexts[currentTab].setText("你的网络不好，请稍候重试");
        }
    }

    /**
     * Must run after initView and before loadCurrentTab, since every per-tab view, list and record
     * list is created here.
     */
    public void initTabPages() {
        ArrayList<View> views = new ArrayList<View>();
        for (int i = 0; i < tabTitles.length; i++) {
            // Each tab gets its own inflated page, and its child views are cached in the arrays so
            // callbacks can reach them by tab index.
            pageViews[i] = (LinearLayout) inflater.inflate(R.layout.fragment_gril_record, null);
            listViews[i] = (ListView) pageViews[i].findViewById(R.id.newrecord_lv);
            footerLayout[i] = (LinearLayout) pageViews[i].findViewById(R.id.footer_refresh_header);
            footerText[i] = (TextView) pageViews[i].findViewById(R.id.fotter_refresh_text);
            progressBar[i] = (ProgressBar) pageViews[i].findViewById(R.id.progressBar1);
            emptyViews[i] = (ScrollView) pageViews[i].findViewById(R.id.no_content_scrollview);
            emptyImages[i] = (ImageView) pageViews[i].findViewById(R.id.no_content_img);
            emptyTexts[i] = (TextView) pageViews[i].findViewById(R.id.no_content_text);
            recordList[i] = new ArrayList<RecordDetails>();
            views.add(pageViews[i]);
        }
        viewPager.setAdapter(new RecordPagerAdapter(views));
        viewPager.setCurrentItem(0);
        // Both tab strips follow the same pager; only titleTabs is shown, while tabs stays
        // invisible.
        tabs.setViewPager(viewPager, true);
        titleTabs.setViewPager(viewPager, true);
        titleTabs.setVisibility(View.VISIBLE);
        tabs.setVisibility(View.INVISIBLE);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                // Parks the old tab's counter and takes back the new tab's, or 1 if it has no
                // successful load.
                tabPageNumber[currentTab] = pageNumber;
                currentTab = arg0;
                pageNumber = loaded[arg0] ? tabPageNumber[arg0] : 1;

                // The load for the selected tab runs 300 ms later through a Handler on the thread
                // that delivered the page event.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadCurrentTab();
                    }
                }, 300);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * Maps the tab index to its request type, keeps it in currentType for bottom-scroll paging,
     * then loads.
     */
    public void loadCurrentTab() {
        if (currentTab == 0) {
            currentType = "all";
            loadRecords(currentTab, "all");
        } else if (currentTab == 1) {
            currentType = "get";
            loadRecords(currentTab, "get");
        } else if (currentTab == 2) {
            currentType = "cost";
            loadRecords(currentTab, "cost");
        } else if (currentTab == 3) {
            currentType = "cash";
            loadRecords(currentTab, "cash");
        }
        // Moves the pager to currentTab; on the first call from onCreate this selects page 0.
        viewPager.setCurrentItem(currentTab);
    }

    /**
     * Empty tabs get a six-row height on both pager and list; other tabs get the height saved in
     * savedHeight.
     */
    public void restoreHeight(int lastTab) {
        //恢复历史状态高度
        if (recordList[currentTab].size() == 0) {
            pagerParams.height = itemHeight * 6;
            viewPager.setLayoutParams(pagerParams);
            LinearLayout.LayoutParams listParams = (LinearLayout.LayoutParams) listViews[currentTab].getLayoutParams();
            listParams.height = pagerParams.height;
            listViews[currentTab].setLayoutParams(listParams);
        } else {
            pagerParams.height = savedHeight[lastTab];
            viewPager.setLayoutParams(pagerParams);
        }
    }

    public void initView() {
        titleTabs = (SlidingTabLayout) findViewById(R.id.sliding_title_tabs);
        tabs = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        scrollView = (ObservableScrollView) findViewById(R.id.myScrollView);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        SlidingTabLayout navigTab = (SlidingTabLayout) findViewById(R.id.navig_tab);

        LinearLayout header = (LinearLayout) findViewById(R.id.header);
        backLayout = (RelativeLayout) findViewById(R.id.toptag_back);
        backLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toptag_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lovegrilrecord);
        // Order matters: initView finds viewPager, whose layout params are cached next, and
        // initTabPages needs the inflater before loadCurrentTab uses the per-tab views.
        inflater = LayoutInflater.from(this);
        initView();
        LinearLayout header = (LinearLayout) findViewById(R.id.header);
        itemHeight = ScreenUtil.dip2px(61);
        pagerParams = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
        initTabPages();
        loadCurrentTab();

        // Reaching the scroll edge is the only trigger for loading another page.
        scrollView.setOnScrollChangedListener(new ScrollChangedListener() {
            @Override
            public void onScrollChanged(int l, int t) {

            }

            @Override
            public void onScrollToEdge(boolean is) {
                if (is) {
                    // Edge events are ignored while a request runs or after a page came back
                    // empty.
                    if (loading[currentTab]) {
                        return;
                    }
                    if (noData[currentTab]) {
                        return;
                    }
                    if (!noData[currentTab] && loaded[currentTab]) {
                        // Clearing loaded makes loadRecords send a request instead of taking the
                        // cached branch.
                        loaded[currentTab] = false;
                    }

                    footerLayout[currentTab].setVisibility(View.VISIBLE);
                    // The counter advances before the type check, so for cash it moves up while no
                    // request is sent.
                    pageNumber++;
                    if ("cash".equals(currentType)) {//收益记录没有分页
                        return;
                    }
                    loadRecords(currentTab, currentType);
                }
            }

            @Override
            public void onScrollStart() {

            }

            @Override
            public void onScrollEnd() {

            }
        });
    }

    /**
     * Serves the pre-inflated tab pages; destroyItem only detaches a page, so its list and state
     * survive being off-screen.
     */
    class RecordPagerAdapter extends PagerAdapter {

        /**
         * getPageTitle reads this array, so it must have at least as many entries as there are
         * pages.
         */
        private String[] titles = {"全部", "获得", "消耗", "收益"};

        private ArrayList<View> views;

        public RecordPagerAdapter(ArrayList<View> views) {
            this.views = views;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override

        public boolean isViewFromObject(View arg0, Object arg1) {
            // Pages are returned from instantiateItem as the views themselves, so identity is the
            // match.
            return arg0 == arg1;
        }
    }
}
