/*
 * Drives a home recommendation screen: a pull-to-refresh, paged list filled from a server endpoint
 * and filtered by a selected skill id, under a header that holds a banner carousel, a horizontal
 * "my" row and a four-column skill grid. A second copy of the skill grid sits outside the list and
 * is shown once the header has scrolled far enough. JSON cached in the "file_settings" preferences
 * fills the list and the my row before the network answers, and unfiltered first pages overwrite
 * that cache. After the view is created, the hosting HomeActivity asks for location consent; two
 * seconds later permissions are checked, one AMap fix is taken and the coordinates are uploaded.
 * The page and skillId fields are shared by every request: they are read when a request is sent,
 * and page is read again when its response arrives.
 */
package com.zenroro.club.sv.newlike.recommend;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.ActivityStack;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.BaseFragment;
import com.zenroro.club.sv.base.ui.view.RollHeaderBannerView;
import com.zenroro.club.sv.base.ui.view.dialog.PositionDialog;
import com.zenroro.club.sv.base.ui.view.lrecyclerview.ScrollSpeedLinearLayoutManger;
import com.zenroro.club.sv.bean.Banner;
import com.zenroro.club.sv.bean.BannerHttpResponse;
import com.zenroro.club.sv.bean.Skill;
import com.zenroro.club.sv.bean.http.NewLikeResponse;
import com.zenroro.club.sv.bean.http.SkillLabelResponse;
import com.zenroro.club.sv.bean.recyclerview.ListTypeFactory;
import com.zenroro.club.sv.bean.recyclerview.RecyclerViewMainAdapter;
import com.zenroro.club.sv.bean.recyclerview.Visitable;
import com.zenroro.club.sv.bean.recyclerview.recommend.RecommendBanner;
import com.zenroro.club.sv.bean.recyclerview.recommend.RecommendItem;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.common.utils.LogUtil2;
import com.zenroro.club.sv.common.utils.NetworkUtils;
import com.zenroro.club.sv.common.utils.PreferenceHelper;
import com.zenroro.club.sv.core.page.BannerClickHelper;
import com.zenroro.club.sv.data.cache.DeviceInfo;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.home.activity.HomeActivity;
import com.zenroro.club.sv.login.activity.LoginActivity;
import com.zenroro.club.sv.login.LoginManager;
import com.zenroro.club.sv.message.AppContext;
import com.zenroro.club.sv.newlike.activity.NewLikeMyActivity;
import com.zenroro.club.sv.newlike.adapter.RecommendAdapter;
import com.zenroro.club.sv.newlike.adapter.SkillAdapter;
import com.zenroro.club.sv.newlike.player.BannerPlayer;
import com.zenroro.club.sv.util.CommonUtil;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;
import com.wealove.chat.R;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewLikeRecommendFragment2 extends BaseFragment implements View.OnClickListener{

    /**
     * Taken in onViewCreated. Every method that needs a Context reads it, and the location methods
     * return early when it is null or cleared.
     */
    private WeakReference<Activity> activityRef;
    private LRecyclerView recommendList = null; //主列表
    private RecyclerViewMainAdapter mainAdapter = null; //主列表适配器
    /**
     * Backing list shared with mainAdapter. It holds cached rows, paged server rows and at most
     * one RecommendBanner, and it is cleared whenever page 1 is applied.
     */
    private List<Visitable> items = new ArrayList<>(); //主列表
    /**
     * Wraps mainAdapter and carries headerView, so positions in recommendList count the header as
     * the first row.
     */
    private LRecyclerViewAdapter lAdapter = null;
    private View headerView;
    private RollHeaderBannerView bannerView;  //广告
    private RecyclerView topMyList;
    private RecommendAdapter myAdapter;
    private RecyclerView topSkillList;
    private SkillAdapter skillAdapter;
    /**
     * Lives in the fragment layout rather than the header, and gets the same skill list as
     * topSkillList. onScrolled switches it between VISIBLE and INVISIBLE.
     */
    private RecyclerView topSkillList2;
    private SkillAdapter skillAdapter2;
    private PreferenceHelper settings;
    /**
     * Header height minus the header grid's height minus 10dp, recomputed on downward scrolls. For
     * example, a 900px header with a 300px grid at 3x density gives 900 - 300 - 30 = 570.
     */
    private int scrollOffset;
    /**
     * Stays 0 until a skill is picked. Only while it is 0 are page-1 results cached and banners
     * requested.
     */
    private int skillId;

    /**
     * One-based page number sent with each recommend request. Load-more raises it before sending,
     * and failures lower it again, but never below 1.
     */
    private int page = 1;
    /**
     * Holds the delayed permission check so that onDestroy can cancel it.
     */
    private final Handler locationHandler = new Handler();

    /**
     * Coordinates of the last successful fix. Until a fix succeeds they remain 0.0, and the
     * listener's error paths upload whatever values are stored.
     */
    private double latitude;
    private double longitude;

    public static NewLikeRecommendFragment2 newInstance() {

        // The arguments Bundle is empty; it carries nothing.
        Bundle args = new Bundle();

        NewLikeRecommendFragment2 fragment = new NewLikeRecommendFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_new_like_recommend, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be set before initRecyclerView, which reads the activity through this reference.
        activityRef = new WeakReference<>(getActivity());
        initRecyclerView(view);
        // Set before lazyLoad so that its isViewCreated check can pass. The list only refreshes
        // here if the fragment is already visible.
        isViewCreated = true;
        lazyLoad();

        requestLoginThenLocate();
    }

    /**
     * Header is inflated with a null parent, so its layout params are set by hand. It must run
     * after lAdapter exists, because it finishes by adding the header to lAdapter.
     */
    private void initTopHeader(View view){
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        headerView=(LayoutInflater.from(activityRef.get())).inflate(R.layout.new_like_top_girl_layout, null);
        headerView.setLayoutParams(layoutParams);

        bannerView = (RollHeaderBannerView) headerView.findViewById(R.id.new_like_top_banner_view);
        bannerView.setRound(true);
        bannerView.setOnHeaderViewClickListener( new RollHeaderBannerView.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(Banner banner, int pos) {
                // Banner clicks are passed on with a fresh weak reference to the same activity,
                // along with the banner and its index.
                BannerClickHelper.onBannerClick(new WeakReference<>(activityRef.get()),banner,pos);
            }
        });

        View rl_my = headerView.findViewById(R.id.rl_my);
        headerView.findViewById(R.id.new_like_top_my_all_btn).setOnClickListener(this);
        topMyList = (RecyclerView) headerView.findViewById(R.id.new_like_top_my_list);
        topMyList.setFocusableInTouchMode(false);
        // Horizontal row of RecommendItem entries. Its last entry is always the uid -1 sentinel
        // added by applyMyData.
        ScrollSpeedLinearLayoutManger manager = new ScrollSpeedLinearLayoutManger(activityRef.get());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        topMyList.setLayoutManager(manager);
        topMyList.setHasFixedSize(true);
        myAdapter = new RecommendAdapter(headerView.getContext());
        topMyList.setAdapter(myAdapter);

        // Under the isAltPackage and isVivo check, the my list row is hidden. The same check
        // hides rl_recommend below.
        if(LoginManager.getInstance().isAltPackage()&&LoginManager.getInstance().isVivo()){
            topMyList.setVisibility(View.GONE);
            rl_my.setVisibility(View.GONE);
        }



        //隐藏顶部显示的金刚区
        if(LoginManager.getInstance().isAltPackage()&&LoginManager.getInstance().isVivo()){
            View rl_recommend = headerView.findViewById(R.id.rl_recommend);
            rl_recommend.setVisibility(View.GONE);

        }

        topSkillList = (RecyclerView) headerView.findViewById(R.id.new_like_top_skill_list);
        topSkillList.setFocusableInTouchMode(false);
        // Four columns, so with a server list of 7 skills plus the appended "更多" entry there are
        // two full rows.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(headerView.getContext(), 4);
        topSkillList.setLayoutManager(gridLayoutManager);
        topSkillList.setHasFixedSize(true);
        // Passes source 1, so selectSkill marks the selection on the sticky grid as well.
        skillAdapter = new SkillAdapter(headerView.getContext(), new SkillAdapter.OnSkillClickListener() {
            @Override
            public void onSkillSelected(Skill skill) {
                selectSkill(1,skill.getSid());
            }
        });
        topSkillList.setAdapter(skillAdapter);

        // Looked up in the fragment view, not the header, which is why initRecyclerView passes the
        // view in.
        topSkillList2 = (RecyclerView) view.findViewById(R.id.new_like_top_skill_list2);
        topSkillList2.setFocusableInTouchMode(false);
        GridLayoutManager gridLayoutManager2 = new GridLayoutManager(view.getContext(), 4);
        topSkillList2.setLayoutManager(gridLayoutManager2);
        topSkillList2.setHasFixedSize(true);
        // Passes source 2, so selectSkill marks the selection on the header grid.
        skillAdapter2 = new SkillAdapter(view.getContext(), new SkillAdapter.OnSkillClickListener() {
            @Override
            public void onSkillSelected(Skill skill) {
                selectSkill(2,skill.getSid());
            }
        });
        topSkillList2.setAdapter(skillAdapter2);

        lAdapter.addHeaderView(headerView);
    }

    private void applyBanners(BannerHttpResponse.BannerData data) {
        // The carousel is shown only for a non-empty home list. A null response, including the one
        // sent on failure, hides it.
        if(data != null && data.getHome() != null && data.getHome().size() > 0) {
            bannerView.setDisPlay(true);
            bannerView.setSource(data.getHome());

            //vivo广告适配
            if (LoginManager.getInstance().isAltPackage() && LoginManager.getInstance().isVivo()) {
                if (items != null && items.size() != 0) {//放在推荐列表中第三项中
                    RecommendBanner recommendBanner = new RecommendBanner();
                    recommendBanner.setHome(data.getListBanner());
                    // Inserted as the third row, or at the end when fewer than two items exist.
                    // For example, with size 1 it goes to index 1. Nothing is inserted into an
                    // empty list, and any list banner from an earlier response is removed first.
                    for (int i = items.size() - 1; i >= 0; i--) {
                        if (items.get(i) instanceof RecommendBanner) {
                            items.remove(i);
                        }
                    }
                    items.add(Math.min(2, items.size()), recommendBanner);
                    // Notified on mainAdapter, not lAdapter.
                    mainAdapter.notifyDataSetChanged();
                 }
            }
        } else {
            bannerView.setDisPlay(false);
        }
    }

    /**
     * Page 1 clears items before the response is checked, so an empty first page leaves the list
     * empty and marks it as having no more data.
     */
    private void applyRecommendData(NewLikeResponse.NewLikeData newLikeData) {
        if(page == 1) {
            items.clear();
        }

        if(newLikeData != null && newLikeData.getList() != null && newLikeData.getList().size() > 0) {
            if(skillId == 0 && page == 1){
                // Only the unfiltered first page is cached, so the next cold start shows it before
                // the network answers.
                saveCache("home_recommend_data",newLikeData.getList());
            }
            items.addAll(newLikeData.getList());
            lAdapter.notifyDataSetChanged();
            // When the sticky grid is visible during a page-1 reload, for example after picking a
            // skill from that grid, the list jumps to the top and then scrolls down by
            // scrollOffset. This puts the header back to just past its grid instead of leaving the
            // user at the top.
            if(page == 1 && topSkillList2.getVisibility() == View.VISIBLE){
                recommendList.scrollToPosition(0);
                recommendList.scrollBy(0,scrollOffset);
            }
        } else {
            // Stops further load-more calls. selectSkill clears this flag when the filter changes.
            recommendList.setNoMore(true);
            mainAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Mutates the list it is given. saveCache runs before the sentinel is added, and it skips
     * empty lists, so a failed or empty response keeps the previous cache.
     */
    private void applyMyData(List<RecommendItem> list){
        if(list == null){
            list = new ArrayList<>();
        }
        // A sentinel with uid -1 is always appended, even to an empty or failed list; only the
        // real entries are cached.
        RecommendItem item = new RecommendItem();
        item.setUid(-1);
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getUid() == -1) {
                list.remove(i);
            }
        }
        saveCache("home_my_data",list);
        list.add(item);
        myAdapter.setList(list);
        myAdapter.notifyDataSetChanged();
    }

    /**
     * The "更多" entry with sid -1 is appended only to a non-null list. A null list goes to both
     * adapters as null. Both adapters receive the same list instance.
     */
    private void applySkills(List<Skill> skills){
        if(skills!=null){
            Skill more = new Skill();
            more.setSid(-1);
            more.setName("更多");
            skills.add(more);
        }
        skillAdapter.setList(skills);
        skillAdapter.notifyDataSetChanged();

        skillAdapter2.setList(skills);
        skillAdapter2.notifyDataSetChanged();
    }

    private void requestBanners() {
        // 首页banner图
        if(page == 1 && skillId == 0) {
            HashMap<String, String> params = CommonUtil.getLoginParams();
            // Both outcomes go through applyBanners; a failure passes null, which hides the
            // carousel.
            HttpRequestHelper.post(ServerConfig.getUrl("/live/home/banner"), new RequestParams(params), new JsonResponseHandler(BannerHttpResponse.class) {
                @Override
                public void onFailure(Throwable error) {
                    super.onFailure(error);
                    applyBanners(null);
                }

                @Override
                public void onSuccess(HttpBaseResponse r) {
                    BannerHttpResponse response = (BannerHttpResponse) r;
                    applyBanners(response.getData());
                }
            });
        }
    }

    // 推荐数据请求
    private void requestRecommend() {
        // A network type of -1 is treated as offline. The method toasts, dismisses the host's
        // progress dialog through a BaseActivity cast, ends the refresh spinner and rolls back the
        // page that load-more had advanced.
        if (NetworkUtils.getNetworkType(activityRef.get()) == -1) {
            CommonUtil.showToast(activityRef.get(), "没有网络连接,请检查你的网络环境");
            ((BaseActivity) activityRef.get()).dismissProgerssDialog();
            recommendList.refreshComplete(0);
            if(page > 1){
                page--;
            }
            return;
        }

        // 推荐数据
        HashMap<String, String> params = CommonUtil.getLoginParams();
        // The current skillId and page are sent as strings. A skillId of 0 goes out as "0".
        params.put("sid",""+skillId);
        params.put("page", ""+page);
        HttpRequestHelper.post(ServerConfig.getUrl("/v1-1/match/skill"), new RequestParams(params), new JsonResponseHandler(NewLikeResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                // The refresh spinner and the page rollback are handled before the isAdded check,
                // because getString needs an attached fragment and only the toast depends on it.
                requestBanners();
                recommendList.refreshComplete(0);
                if(page > 1){
                    page--;
                }
                if (!isAdded()) {
                    return;
                }
                CommonUtil.showToast(activityRef.get(), getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse r) {
                recommendList.refreshComplete(0);
                requestBanners();
                // A result of 1 is success. Any other result shows the server message and rolls
                // back the page.
                if (r.getResult() == 1) {
                    NewLikeResponse response = (NewLikeResponse) r;
                    if(response.getData() != null) {
                        applyRecommendData(response.getData());

                        // Stores home-screen flags. in_home_tab is only overwritten by a non-empty
                        // tab, while the two hidden flags are rewritten on every success, true
                        // only when the returned value contains this install's channel.
                        PreferenceHelper settings = PreferenceHelper.getInstance(AppContext.getContext(), "file_settings");
                        if(!TextUtils.isEmpty(response.getData().getTab())) {
                            settings.put("in_home_tab", response.getData().getTab());
                        }

                        if(response.getData().getHiddenlive()!=null&&response.getData().getHiddenlive().contains(LoginManager.getInstance().getChannel())) {
                            settings.put("in_home_hidden_live", true);
                        }else{
                            settings.put("in_home_hidden_live", false);
                        }

                        if(response.getData().getHiddenrec()!=null&&response.getData().getHiddenrec().contains(LoginManager.getInstance().getChannel())) {
                            settings.put("in_home_hidden_tab", true);
                        }else{
                            settings.put("in_home_hidden_tab", false);
                        }
                    }
                } else {
                    CommonUtil.showToastWithAppContext(r.getMsg());
                    if(page > 1){
                        page--;
                    }
                }
            }
        });
    }

    /**
     * A failure shows a row holding only the sentinel. A non-1 result or null data leaves the row
     * unchanged.
     */
    private void requestMyList(){
        HashMap<String, String> myParams = CommonUtil.getLoginParams();
        HttpRequestHelper.post(ServerConfig.getUrl("/v1-1/match/my_list"), new RequestParams(myParams), new JsonResponseHandler(NewLikeResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                applyMyData(null);
            }

            @Override
            public void onSuccess(HttpBaseResponse r) {
                if (r.getResult() == 1) {
                    NewLikeResponse response = (NewLikeResponse) r;
                    if(response.getData() != null) {
                        applyMyData(response.getData().getList());
                    }
                }
            }
        });
    }

    /**
     * Requested once from initRecyclerView, not on refresh. A failure clears both grids, and a
     * non-1 result leaves them unchanged.
     */
    private void requestSkills(){
        HashMap<String, String> myParams = CommonUtil.getLoginParams();
        HttpRequestHelper.post(ServerConfig.getUrl("/u/skill/get"), new RequestParams(myParams), new JsonResponseHandler(SkillLabelResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                applySkills(null);
            }

            @Override
            public void onSuccess(HttpBaseResponse r) {
                if (r.getResult() == 1) {
                    SkillLabelResponse response = (SkillLabelResponse) r;
                    if(response.getData() != null) {
                        applySkills(response.getData());
                    }
                }
            }
        });
    }

    /**
     * Order matters here: the cache fills items before the adapter wraps it, lAdapter exists
     * before initTopHeader adds the header, and the cached my row is applied only after
     * initTopHeader has created myAdapter.
     */
    private void initRecyclerView(View view) {
            recommendList = (LRecyclerView) view.findViewById(R.id.new_like_recommend_recycler_view);
            recommendList.setFocusableInTouchMode(false);
            recommendList.requestFocus();
            recommendList.setLayoutManager(new LinearLayoutManager(activityRef.get()));
            recommendList.setHasFixedSize(true);

            ListTypeFactory listTypeFactory = new ListTypeFactory() {
                @Override
                public void clickItem(int position) {
                    // Refreshes only the clicked row. Any exception from the notify is logged
                    // instead of propagated.
                    if(mainAdapter != null) {
                        try {
                            mainAdapter.notifyItemChanged(position);
                        } catch (Exception e) {
                            LogUtil2.getInstance().error(e);
                        }
                    }
                }
            };

            items.addAll(loadCache("home_recommend_data"));
            mainAdapter = new RecyclerViewMainAdapter(listTypeFactory, items);
            lAdapter = new LRecyclerViewAdapter(mainAdapter);
            recommendList.setAdapter(lAdapter);

            recommendList.setLScrollListener(new LRecyclerView.LScrollListener() {
                @Override
                public void onScrollStateChanged(int state) {

                }

                @Override
                public void onScrollDown() {

                }

                @Override
                public void onScrollUp() {

                }

                @Override
                public void onScrolled(int i, int dy) {
                    // Any upward scroll hides the sticky grid. On other scrolls it is shown only
                    // when both the second argument and the header's scrolled-off distance
                    // (-getTop) reach scrollOffset. For example, with an offset of 570, a value of
                    // 600 and a header top of -600, it is shown; with a header top of -500, it is
                    // hidden.
                    if(dy < 0){
                        topSkillList2.setVisibility( View.INVISIBLE);
                    }else {
                        scrollOffset = headerView.getHeight()-topSkillList.getHeight()- ScreenUtil.dip2px(10);
                        if(dy < scrollOffset || -headerView.getTop() < scrollOffset){
                            topSkillList2.setVisibility(View.INVISIBLE);
                        }else{
                            topSkillList2.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });

            recommendList.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Pull-to-refresh returns to page 1 under the current skill filter and also
                    // reloads the my row.
                    page = 1;
                    requestRecommend();
                    requestMyList();
                }
            });
            recommendList.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // The page is advanced before the request and rolled back if the request
                    // fails.
                    page++;
                    requestRecommend();
                }
            });

            recommendList.setLoadMoreEnabled(true);
        recommendList.setNestedScrollingEnabled(false);

        initTopHeader(view);
        // Shows the cached my row, plus its sentinel, before any network response.
        applyMyData(loadCache("home_my_data"));

        // Starts the list at its first row, which is the header.
        recommendList.scrollToTop();
        requestSkills();
    }

    public void onPageChanged(int position) {

    }

    /**
     * Picking the already selected skill does nothing. Otherwise it resets paging and the no-more
     * flag, and reloads. from is 1 for the header grid and anything else for the sticky grid; the
     * selection mark is set on the other grid.
     */
    private void selectSkill(int from,int skillId) {
        if(this.skillId == skillId){
            return;
        }
        page = 1;
        this.skillId = skillId;
        recommendList.setNoMore(false);
        requestRecommend();
        if(from == 1){
            skillAdapter2.setSelectedSid(skillId);
        }else {
            skillAdapter.setSelectedSid(skillId);
        }
    }

    /**
     * Requires the host to be a HomeActivity. Confirming the position dialog leads to the
     * permission check, and cancelling stops the location flow.
     */
    private void requestLoginThenLocate(){
        if(activityRef == null || activityRef.get() == null) {
            return;
        }

        boolean isAutoLocate = true;
        ((HomeActivity) activityRef.get()).checkLocationPermission(isAutoLocate, new PositionDialog.PositionCallback() {
            @Override
            public void onConfirm() {
                checkLocationPermission();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void checkLocationPermission() {
        if(activityRef == null || activityRef.get() == null) {
            return;
        }

        // Runs 2000 ms later on locationHandler. Location is started whether the permission check
        // succeeds or fails.
        locationHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
                    @Override
                    public void onFailed(int requestCode, List<String> grantPermissions) {
                        LogUtil2.getInstance().debug("getPosition onFailed");
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            startLocate();
                        }else {
                            startLocate();
                        }
                    }

                    @Override
                    public void onSucceed(int requestCode, List<String> grantPermissions) {
                        startLocate();
                    }
                }).checkPermission(activityRef.get(), 100, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
            }
        }, 2000);
    }

    /** 高德地图-获取定位*/
    private void startLocate(){
        // Starts one fix and stops the client after 3 s. The stop is posted on its own Handler,
        // which onDestroy does not clear, so the null check covers a client that onDestroy has
        // already released.
        if(activityRef == null || activityRef.get() == null) {
            return;
        }
        LogUtil2.getInstance().debug("toGDGetLocation");
        startLocationClient();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(locationClient != null) {
                    locationClient.stopLocation();
                }
            }
        },1000*3);
    }

    /** 定位上传*/
    private void uploadLocation(double latitude, double longitude) {
        // Coordinates are sent as decimal strings, and failures are ignored. A result of -16011
        // logs out, finishes every activity, opens LoginActivity with the server message as
        // msg_tips, and closes the host.
        HashMap<String, String> myParams = CommonUtil.getLoginParams();
        myParams.put("lat", latitude+"");
        myParams.put("lng", longitude+"");
        HttpRequestHelper.post(ServerConfig.getUrl("/passport/location"), new RequestParams(myParams), new JsonResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onFailure(Throwable error) {

            }

            @Override
            public void onSuccess(HttpBaseResponse r) {
                if(r.getResult() == -16011) {
                    LoginManager.getInstance().logout();
                    ActivityStack.finishAllActivities();
                    Intent intent = new Intent(activityRef.get(), LoginActivity.class);
                    intent.putExtra("msg_tips", r.getMsg());
                    activityRef.get().startActivity(intent);
                    activityRef.get().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.alpha_out);
                    activityRef.get().finish();
                }
            }
        });
    }


    /**
     * Preferences are fetched lazily and shared with saveCache. A missing or empty entry gives an
     * empty list, and anything else is parsed by Gson as a list of RecommendItem. This is used for
     * both the recommend key and the my key.
     */
    public List<RecommendItem> loadCache(String key) {
        List<RecommendItem> cacheList = new ArrayList<>();
        if(settings == null) {
            settings = PreferenceHelper.getInstance(activityRef.get(), "file_settings");
        }
        String newLikeData = (String) settings.get(key, "");
        if(TextUtils.isEmpty(newLikeData)) {
            return cacheList;
        }

        Gson gson = new Gson();
        cacheList = gson.fromJson(newLikeData, new TypeToken<List<RecommendItem>>() {
        }.getType());

        return cacheList;
    }

    /**
     * The client and its option are created once and reused on later calls. Each call resets the
     * option to one high-accuracy fix that prefers the latest result, attaches the listener, and
     * starts. Any exception is logged.
     */
    public void startLocationClient(){
        try {
            if (locationClient == null) {
                locationClient = new AMapLocationClient(activityRef.get());
                locationOption = new AMapLocationClientOption();
            }

            // 使用高精度定位的方式进行定位
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 设置只定位一次
            locationOption.setOnceLocation(true);
            locationOption.setOnceLocationLatest(true);

            locationClient.setLocationOption(locationOption);
            locationClient.setLocationListener(locationListener);
            locationClient.startLocation();
        } catch (Exception e) {
            LogUtil2.getInstance().debug("-------------------Exception------------------" + e);
        }
    }

    /**
     * Null until the first startLocationClient call, and nulled again in onDestroy.
     */
    public AMapLocationClientOption locationOption = null;
    //声明AMapLocationClient类对象
    private AMapLocationClient locationClient = null;
    //声明定位回调监听器
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amaploc) {
            boolean isLocation = false;
            if (amaploc != null) {
                if (amaploc.getErrorCode() == 0) {
                    if (locationClient!= null)
                        locationClient.stopLocation();

                    isLocation = true;
                    latitude = amaploc.getLatitude();
                    longitude = amaploc.getLongitude();

                    if(DeviceInfo.getInstance().isLocationEnabled()) {
                        uploadLocation(latitude,longitude);
                    }

                } else {
                    if (amaploc.getErrorCode() == 12) {
                        if (locationClient!= null)
                            locationClient.stopLocation();
                    } else {
                        LogUtil2.getInstance().debug("location Error, ErrCode:" + amaploc.getErrorCode() + ", errInfo:" + amaploc.getErrorInfo());
                        uploadLocation(latitude,longitude);
                    }
                }
            } else {
                LogUtil2.getInstance().debug("location Error, aMapLocation is null");
                uploadLocation(latitude,longitude);
            }

            LogUtil2.getInstance().debug("mLocationListener:"+isLocation);
        }
    };

    /**
     * Null or empty lists are not written, so the previous cached value stays.
     */
    public void saveCache(String key, List<RecommendItem> list) {
        if(list != null && list.size() > 0) {
            if(settings == null) {
                settings = PreferenceHelper.getInstance(activityRef.get(), "file_settings");
            }
            Gson gson = new Gson();
            String cacheList = gson.toJson(list);
            settings.put(key, cacheList);
        }
    }

    // banner轮播停止
    public void stopBanner() {
        bannerView.stopRoll();
    }

    // banner轮播开始
    public void startBanner() {
        bannerView.startRoll();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            isVisibleToUser = false;
            onHidden();
            stopBanner();
        } else {
            isVisibleToUser = true;
            onShown();
            startBanner();
        }
    }

    /**滚动到最上边*/
    public void scrollToTop() {
        // Does nothing before onViewCreated has assigned the list.
        if(recommendList != null) {
            recommendList.scrollToPosition(0);
        }
    }

    /**只有在可视的情况下在进行懒加载*/
    @Override
    public void lazyLoad() {
        // Loads only when the view exists and the fragment is visible. forceToRefresh leads to
        // onRefresh, which requests page 1 and the my row, and it is skipped while a refresh is
        // already running.
        if (!isViewCreated || !isVisibleToUser) {
            return;
        }

        if(!recommendList.isRefreshing()) {
            recommendList.forceToRefresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        startBanner();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopBanner();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the shared BannerPlayer whenever this fragment stops.
        BannerPlayer.getInstance().stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a pending permission check, then releases the location client and nulls both
        // fields, so the 3-s stop in startLocate finds nothing to stop.
        locationHandler.removeCallbacksAndMessages(null);
        if(locationClient!= null)
            locationClient.onDestroy();
        locationClient= null;
        locationOption= null;
    }

    @Override
    public void onClick(View view) {
        // Only the header's "all" button is handled. It opens NewLikeMyActivity.
        switch (view.getId()){
            case R.id.new_like_top_my_all_btn:
                Intent intent = new Intent(activityRef.get(), NewLikeMyActivity.class);
                activityRef.get().startActivity(intent);
                break;
        }
    }
}
