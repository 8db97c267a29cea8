/*
 * Shows a paged list of recommended people under a scrolling header. The header holds a banner, a
 * horizontal "my" list and a four-column skill grid, and a second copy of that grid floats over
 * the list once the header has scrolled far enough. The page number and the selected skill id
 * decide each list request. Page-1 unfiltered results and the "my" list are cached as JSON in
 * preferences and loaded back when the view is built, so content appears before the network
 * answers. After the host's location dialog is confirmed, a delayed permission check starts an
 * AMap location client, and the resulting coordinates are posted to the server. One server reply
 * to that upload logs the user out.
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
import com.zenroro.club.sv.login.LoginManager;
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
import com.zenroro.club.sv.data.cache.DeviceInfo;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.core.page.BannerClickHelper;
import com.zenroro.club.sv.home.activity.HomeActivity;
import com.zenroro.club.sv.home.activity.NewSpeedChatActivity;
import com.zenroro.club.sv.login.activity.LoginActivity;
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

public class NewLikeRecommendFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set in onViewCreated before any view setup, because most methods call get() on it to reach
     * the host activity. Some of them also cast the host to BaseActivity or HomeActivity.
     */
    private WeakReference<Activity> activityRef;

    /**
     * One-based page number. Refresh and selectSkill reset it to 1, and load-more increments it
     * before the request. A failed or rejected request with page > 1 decrements it again, so page
     * 3 failing leaves 2 and the next load-more asks for 3 again.
     */
    private int page = 1;
    private LRecyclerView recommendList = null;
    private RecyclerViewMainAdapter mainAdapter = null;
    /**
     * Backing list handed to mainAdapter in its constructor, so it is edited in place and then
     * notifyDataSetChanged is called. It holds RecommendItems plus at most one RecommendBanner.
     */
    private List<Visitable> recommendData = new ArrayList<>();
    /**
     * Wraps mainAdapter and carries the header view. It must exist before initTopView runs, which
     * calls addHeaderView on it.
     */
    private LRecyclerViewAdapter headerAdapter = null;

    private View headerView;
    private RollHeaderBannerView bannerView;
    private RecyclerView topMyList;
    private RecommendAdapter topMyAdapter;
    private RecyclerView skillList;
    private SkillAdapter skillAdapter;
    /**
     * Found in the fragment layout rather than in the header, so it stays put while the header
     * scrolls away. Its selection is mirrored with skillList by selectSkill.
     */
    private RecyclerView skillList2;
    private SkillAdapter skillAdapter2;
    /**
     * Pixels the header must scroll before the floating grid shows. It is recomputed on each
     * downward scroll and reused by showRecommendList. For example, a 900 px header with a 300 px
     * grid and 30 px for 10 dp gives 570.
     */
    private int scrollThreshold;

    /**
     * Sent as "sid". While it is 0, the banner is requested and page-1 results are cached; any
     * other value skips both.
     */
    private int selectedSkillId;

    /**
     * Both stay 0.0 until a successful fix. Listener error paths upload whatever values are stored
     * here.
     */
    private double latitude;
    private double longitude;

    /**
     * Created lazily by loadCachedList or cacheList on first use.
     */
    private PreferenceHelper spUtils;

    /**
     * Created together with locationClient in startLocationClient, and both are dropped in
     * onDestroy.
     */
    public AMapLocationClientOption locationOption = null;
    private AMapLocationClient locationClient = null;
    /**
     * Holds the delayed permission check posted by checkLocationPermission; onDestroy removes it.
     */
    private final Handler locationHandler = new Handler();
    /**
     * Arguments are an empty Bundle; nothing is read from them.
     */
    public static NewLikeRecommendFragment newInstance(){
        Bundle bundle = new Bundle();
        NewLikeRecommendFragment fragment = new NewLikeRecommendFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_like_recommend, container,
                false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must come before initRecommendView, whose layout managers, inflation and cache loading
        // all call activityRef.get().
        activityRef = new WeakReference<>(getActivity());
        initRecommendView(view);
        // lazyLoad returns early until this flag is set, and also until the base class marks the
        // fragment visible.
        isViewCreated = true;
        lazyLoad();//UI view 已经加载完成
        requestLocationAfterLogin();
    }

    private void initTopView(View view){
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
        headerView = LayoutInflater.from(activityRef.get()).inflate(R.layout.new_like_top_girl_layout, null);
        headerView.setLayoutParams(layoutParams);

        bannerView = headerView.findViewById(R.id.new_like_top_banner_view);
        bannerView.setRound(true);
        bannerView.setOnHeaderViewClickListener(new RollHeaderBannerView.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(Banner banner, int position) {
                BannerClickHelper.onBannerClick(new WeakReference<>(activityRef.get()), banner, position);
            }
        });
        View rlMy = headerView.findViewById(R.id.rl_my);
        headerView.findViewById(R.id.new_like_top_my_all_btn).setOnClickListener(this);
        headerView.findViewById(R.id.new_like_top_video_animation).setOnClickListener(this);

        topMyList = headerView.findViewById(R.id.new_like_top_my_list);
        // Stops the nested list from taking focus in touch mode. The other nested lists do the
        // same.
        topMyList.setFocusableInTouchMode(false);
        ScrollSpeedLinearLayoutManger linearLayoutManager = new ScrollSpeedLinearLayoutManger(activityRef.get());
        linearLayoutManager.setOrientation(ScrollSpeedLinearLayoutManger.HORIZONTAL);
        topMyList.setLayoutManager(linearLayoutManager);
        topMyList.setHasFixedSize(true);
        topMyAdapter = new RecommendAdapter(headerView.getContext());
        topMyList.setAdapter(topMyAdapter);
        // When both LoginManager checks hold, the "my" strip and its container are hidden. The
        // next block also hides the recommend section.
        if(LoginManager.getInstance().isAltPackage() && LoginManager.getInstance().isVivo()){
            topMyList.setVisibility(View.GONE);
            rlMy.setVisibility(View.GONE);
        }
        if(LoginManager.getInstance().isAltPackage() && LoginManager.getInstance().isVivo()){
            headerView.findViewById(R.id.rl_recommend).setVisibility(View.GONE);
        }

        skillList = headerView.findViewById(R.id.new_like_top_skill_list);
        skillList.setFocusableInTouchMode(false);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(headerView.getContext(), 4);
        skillList.setLayoutManager(gridLayoutManager);
        skillList.setHasFixedSize(true);
        // The header grid reports view type 1 and the floating grid reports 2, so selectSkill
        // knows which other adapter to update.
        skillAdapter = new SkillAdapter(headerView.getContext(), new SkillAdapter.OnSkillClickListener() {
            @Override
            public void onSkillSelected(Skill skill) {
                selectSkill(1, skill.getSid());
            }
        });
        skillList.setAdapter(skillAdapter);

        // Looked up from the fragment root view, not headerView, so this grid is not part of the
        // scrolling header.
        skillList2 = view.findViewById(R.id.new_like_top_skill_list2);
        skillList2.setFocusableInTouchMode(false);
        GridLayoutManager gridLayoutManager2 = new GridLayoutManager(view.getContext(), 4);
        skillList2.setLayoutManager(gridLayoutManager2);
        skillList2.setHasFixedSize(true);
        skillAdapter2 = new SkillAdapter(view.getContext(), new SkillAdapter.OnSkillClickListener() {
            @Override
            public void onSkillSelected(Skill skill) {
                selectSkill(2, skill.getSid());
            }
        });
        skillList2.setAdapter(skillAdapter2);

        // Done last so the header is fully wired before it is attached to the list.
        headerAdapter.addHeaderView(headerView);
    }

    /**
     * A null response, null home list or empty home list hides the banner view; otherwise the home
     * banners are shown.
     */
    private void showBanner(BannerHttpResponse.BannerData bannerData){
        if(bannerData != null && bannerData.getHome() != null && bannerData.getHome().size() > 0){
            bannerView.setDisPlay(true);
            bannerView.setSource(bannerData.getHome());

            if(LoginManager.getInstance().isAltPackage() && LoginManager.getInstance().isVivo()){
                if(recommendData != null && recommendData.size() != 0){
                    RecommendBanner recommendBanner = new RecommendBanner();
                    recommendBanner.setHome(bannerData.getListBanner());
                    // The list banner is inserted at index 2, or at the end of a shorter list,
                    // and only when recommendData already holds items and both LoginManager
                    // checks hold. Any list banner from an earlier response is removed first.
                    for (int i = recommendData.size() - 1; i >= 0; i--) {
                        if (recommendData.get(i) instanceof RecommendBanner) {
                            recommendData.remove(i);
                        }
                    }
                    recommendData.add(Math.min(2, recommendData.size()), recommendBanner);
                    // The whole list is redrawn because items after index 2 shift down by one.
                    mainAdapter.notifyDataSetChanged();
                }
            }
        }else{//没有数据，隐藏
            bannerView.setDisPlay(false);
        }
    }

    /**
     * Page 1 clears the old items even when the reply is empty, so an empty first page leaves an
     * empty list with no-more set.
     */
    private void showRecommendList(NewLikeResponse.NewLikeData data){
        if(page == 1){
            recommendData.clear();
        }
        if(data != null && data.getList() != null && data.getList().size() > 0){
            // Only the first page of the unfiltered list is cached, so the cache matches what
            // initRecommendView shows on start.
            if(selectedSkillId == 0 && page == 1){
                cacheList("home_recommend_data", data.getList());
            }
            recommendData.addAll(data.getList());

            mainAdapter.notifyDataSetChanged();
            // If the floating grid was showing, as after picking a skill while scrolled down, the
            // list jumps to the top and then by scrollThreshold. The header then sits where the
            // floating grid first appears instead of fully back in view.
            if(page == 1 && skillList2.getVisibility()==View.VISIBLE){
                recommendList.scrollToPosition(0);
                recommendList.scrollBy(0, scrollThreshold);
            }
        }else{
            recommendList.setNoMore(true);
            mainAdapter.notifyDataSetChanged();
        }
    }

    private void showMyList(List<RecommendItem> list){
        if(list == null){
            list = new ArrayList<>();
        }
        RecommendItem recommendItem = new RecommendItem();
        // A sentinel item with uid -1 is always appended last, even after a failure or a null
        // list. The adapter therefore always gets at least one item, and only the items before
        // the sentinel are cached.
        recommendItem.setUid(-1);
        // Drops any uid -1 items already present, such as a sentinel left by an earlier call,
        // before a fresh one is added. The loop walks backward so that removals don't shift
        // unvisited indices.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getUid() == -1) {
                list.remove(i);
            }
        }
        // cacheList skips an empty list, so a failed request, which arrives here as null, keeps
        // the old cache.
        cacheList("home_my_data", list);
        list.add(recommendItem);

        topMyAdapter.setList(list);
        topMyAdapter.notifyDataSetChanged();
    }

    /**
     * A non-null list gets a trailing Skill with sid -1 and a fixed name. The same list instance,
     * or null on failure, goes to both grids.
     */
    private void showSkillList(List<Skill> list){
        if(list != null){
            Skill skill = new Skill();
            skill.setSid(-1);
            skill.setName("更多");
            list.add(skill);
        }
        skillAdapter.setList(list);
        skillAdapter.notifyDataSetChanged();

        skillAdapter2.setList(list);
        skillAdapter2.notifyDataSetChanged();
    }

    /**
     * Runs only for page 1 with no skill filter. It is called from both requestRecommendList
     * callbacks, after the list result, and never on its own.
     */
    private void requestBanner(){
        if(page != 1 || selectedSkillId != 0){
            return;
        }

        HashMap<String, String> params = CommonUtil.getLoginParams();
        HttpRequestHelper.post(ServerConfig.getUrl("/live/home/banner"),
                new RequestParams(params),
                new JsonResponseHandler(BannerHttpResponse.class){
                    // A failed request passes null, which hides the banner view.
                    @Override
                    public void onFailure(Throwable e) {
                        showBanner(null);
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        BannerHttpResponse response1 = (BannerHttpResponse)response;
                        showBanner(response1.getData());
                    }
                });
    }

    private void requestRecommendList(){
        // A network type of -1 takes the offline path: toast, dismiss the host's progress dialog,
        // end the refresh animation and roll back the page. No request is sent in that case.
        if(NetworkUtils.getNetworkType(activityRef.get())==-1){
            CommonUtil.showToast(activityRef.get(), "没有网络连接,请检查你的网络环境");
            ((BaseActivity)activityRef.get()).dismissProgerssDialog();
            recommendList.refreshComplete(0);
            if(page > 1){
                page--;
            }
            return;
        }

        HashMap<String, String> params = CommonUtil.getLoginParams();
        // sid 0 asks for the unfiltered list.
        params.put("sid", "" + selectedSkillId);
        params.put("page", "" + page);
        HttpRequestHelper.post(ServerConfig.getUrl("/v1-1/match/skill"),
                new RequestParams(params),
                new JsonResponseHandler(NewLikeResponse.class){
                    @Override
                    public void onFailure(Throwable e) {
                        requestBanner();
                        recommendList.refreshComplete(0);
                        if(page > 1){
                            page--;
                        }
                        // getString needs the fragment attached, so the toast is skipped once it
                        // is detached. The refresh and page rollback above still run.
                        if (!isAdded()) {
                            return;
                        }
                        CommonUtil.showToast(activityRef.get(), getString(R.string.fail_to_net));
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        final Boolean aBoolean = true;
                        final Boolean aBoolean1 = false;
                        recommendList.refreshComplete(0);
                        requestBanner();
                        // Result 1 is success. Any other result shows the server message and rolls
                        // the page back.
                        if(response.getResult() == 1){
                            NewLikeResponse response1 = (NewLikeResponse)response;
                            if(response1.getData() != null){
                                showRecommendList(response1.getData());
                                // Shared flags are written on every successful reply with data.
                                // The tab value is stored only when non-empty, and each hidden
                                // flag is true only if the returned list contains the current
                                // channel, otherwise false.
                                PreferenceHelper sp = PreferenceHelper.getInstance(AppContext.getContext(), "file_settings");
                                if(!TextUtils.isEmpty(response1.getData().getTab())) {
                                    sp.put("in_home_tab", response1.getData().getTab());
                                }
                                if(response1.getData().getHiddenlive() != null && response1.getData().getHiddenlive().contains(LoginManager.getInstance().getChannel())) {
                                    sp.put("in_home_hidden_live", aBoolean);
                                } else {
                                    sp.put("in_home_hidden_live", aBoolean1);
                                }
                                if(response1.getData().getHiddenrec() != null && response1.getData().getHiddenrec().contains(LoginManager.getInstance().getChannel())) {
                                    sp.put("in_home_hidden_tab", aBoolean);
                                } else {
                                    sp.put("in_home_hidden_tab", aBoolean1);
                                }
                            }
                        }else{
                            CommonUtil.showToastWithAppContext(response.getMsg());
                            if(page > 1){
                                page--;
                            }
                        }
                    }
                });
    }

    /**
     * A rejected reply or null data leaves the current strip as it is. A failure shows just the
     * sentinel item and leaves the cache unchanged.
     */
    private void requestMyList(){
        HashMap<String, String> params = CommonUtil.getLoginParams();
        HttpRequestHelper.post(ServerConfig.getUrl("/v1-1/match/my_list"),
                new RequestParams(params),
                new JsonResponseHandler(NewLikeResponse.class){
                    @Override
                    public void onFailure(Throwable e) {
                        showMyList(null);
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        if(response.getResult() == 1){
                            NewLikeResponse response1 = (NewLikeResponse)response;
                            if(response1.getData() != null){
                                showMyList(response1.getData().getList());
                            }
                        }
                    }
                });
    }



    /**
     * Waits 2000 ms before checking. Below API 23 location starts at once; otherwise coarse and
     * fine permissions are checked with request code 100. startLocation runs whether they are
     * granted or not.
     */
    private void checkLocationPermission() {
        if(activityRef ==null||activityRef.get()==null){
        return;
    }

        locationHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    startLocation();
                } else {
                    new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
                        @Override
                        public void onFailed(int requestCode, List<String> grantPermissions) {
                            LogUtil2.getInstance().error("getPosition onFailed");
                            startLocation();
                        }

                        @Override
                        public void onSucceed(int requestCode, List<String> grantPermissions) {
                            startLocation();
                        }
                    }).checkPermission(activityRef.get(), 100, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
                }
            }
        }, 2000);
    }

    /**
     * Called once, from initRecommendView; pull-to-refresh does not reload skills.
     */
    private void requestSkillList(){
        HashMap<String, String> params = CommonUtil.getLoginParams();
        HttpRequestHelper.post(ServerConfig.getUrl("/u/skill/get"),
                new RequestParams(params),
                new JsonResponseHandler(SkillLabelResponse.class){
                    @Override
                    public void onFailure(Throwable e) {
                        showSkillList(null);
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        if(response.getResult() == 1){
                            SkillLabelResponse response1 = (SkillLabelResponse)response;
                            if(response1.getData() != null){
                                showSkillList(response1.getData());
                            }
                        }
                    }
                });
    }

    private void initRecommendView(View view) {
        recommendList = (LRecyclerView) view.findViewById(R.id.new_like_recommend_recycler_view);
        recommendList.setFocusableInTouchMode(false);
        recommendList.requestFocus();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activityRef.get());
        recommendList.setLayoutManager(linearLayoutManager);
        recommendList.setHasFixedSize(true);
        // A clicked position is saved in lastVoicePosition and the list redrawn, so onResume can
        // redraw again if an item was clicked before leaving.
        ListTypeFactory listTypeFactory = new ListTypeFactory() {
            @Override
            public void clickItem(int position) {
                if (mainAdapter != null) {
                    try {
                        LogUtil2.getInstance().debug("mVoiceInfoLastPosition:" + lastVoicePosition);
                        mainAdapter.notifyDataSetChanged();
                        lastVoicePosition = position;
                    } catch (Exception e) {
                        LogUtil2.getInstance().error(e);
                    }
                }
            }
        };
        // Cached items go into recommendData before the adapter is built, so they show before the
        // first network reply.
        recommendData.addAll(loadCachedList("home_recommend_data"));
        mainAdapter = new RecyclerViewMainAdapter(listTypeFactory, recommendData);
        headerAdapter = new LRecyclerViewAdapter(mainAdapter);
        recommendList.setAdapter(headerAdapter);

        recommendList.setLScrollListener(new LRecyclerView.LScrollListener() {
            @Override
            public void onScrolled(int delX, int delY) {
                // A negative delY hides the floating grid at once.
                if (delY < 0) {
                    skillList2.setVisibility(View.INVISIBLE);
                } else {
                    // 头部滚出到技能列表位置后显示悬浮的技能列表
                    scrollThreshold = headerView.getHeight() - skillList.getHeight() - ScreenUtil.dip2px(10);
                    // Both the reported distance and the header's negative top must reach the
                    // threshold. A header top of -600 against 570 shows the grid, while -400 hides
                    // it.
                    if(delY >= scrollThreshold && -headerView.getTop()>=scrollThreshold){
                        if(skillList2.getVisibility() != View.VISIBLE) {
                            skillList2.setVisibility(View.VISIBLE);
                        }
                    }else{
                        if(skillList2.getVisibility() != View.INVISIBLE){
                            skillList2.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onScrollUp() {}

            @Override
            public void onScrollStateChanged(int dy) {}

            @Override
            public void onScrollDown() {}
        });
        recommendList.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh reloads page 1 and the "my" strip, but not the skill grids.
                page = 1;
                requestRecommendList();
                requestMyList();
            }
        });
        recommendList.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Incremented before the request; the failure, offline and rejected paths undo it.
                page++;
                requestRecommendList();
            }
        });
        recommendList.setLoadMoreEnabled(true);
        recommendList.setNestedScrollingEnabled(false);

        // Must follow creation of headerAdapter at 458, since initTopView attaches the header to
        // it.
        initTopView(view);
        // Needs topMyAdapter, which initTopView has just created.
        showMyList(loadCachedList("home_my_data"));
        recommendList.scrollToTop();

        requestSkillList();
    }

    private int lastVoicePosition = -1;

    /**
     * Picking the skill already selected does nothing, so no duplicate request is sent. Otherwise
     * page 1 is fetched with no-more cleared, and showRecommendList then replaces the old items.
     */
    private void selectSkill(int viewType, int sid){
        if(selectedSkillId == sid){
            return;
        }
        page = 1;
        selectedSkillId = sid;
        recommendList.setNoMore(false);
        requestRecommendList();

        // 同步另一个技能列表的选中状态
        if(viewType==1){
            skillAdapter2.setSelectedSid(sid);
        }else{
            skillAdapter.setSelectedSid(sid);
        }
    }

    /**
     * The host is cast to HomeActivity. Confirming its location dialog starts the delayed
     * permission check; cancelling does nothing.
     */
    private void requestLocationAfterLogin() {
        if(activityRef ==null||activityRef.get()==null){
            return;
        }

        ((HomeActivity)activityRef.get()).checkLocationPermission(true, new PositionDialog.PositionCallback() {
            @Override
            public void onConfirm() {
                checkLocationPermission();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void startLocation() {
        if(activityRef ==null||activityRef.get()==null){
            return;
        }
        LogUtil2.getInstance().debug("getPosition Success");
        startLocationClient();
    }


    /**
     * Coordinates are sent as decimal strings and failures are ignored. A result of -16011 logs
     * out, finishes activities above the host, opens LoginActivity with the server message and
     * finishes the host.
     */
    private void uploadLocation(double latitude, double longitude) {
        HashMap<String, String> params = CommonUtil.getLoginParams();
        params.put("lat", "" + latitude);
        params.put("lng", "" + longitude);
        HttpRequestHelper.post(ServerConfig.getUrl("/passport/location"),
                new RequestParams(params),
                new JsonResponseHandler(HttpBaseResponse.class){
                    @Override
                    public void onFailure(Throwable e) {

                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        if(response.getResult()==-16011) {
                            LoginManager.getInstance().logout();
                            ActivityStack.finishActivitiesAbove(activityRef.get());
                            Intent loginIntent = new Intent(activityRef.get(), LoginActivity.class);
                            loginIntent.putExtra("msg_tips", response.getMsg());
                            activityRef.get().startActivity(loginIntent);
                            activityRef.get().overridePendingTransition(
                                    R.anim.slide_in_from_bottom, R.anim.alpha_out);
                            activityRef.get().finish();
                        }
                    }
                });
    }


    /**
     * Error code 0 stops further updates, stores the fix and uploads it if DeviceInfo allows
     * location. Code 12 only stops updates. Any other code, or a null location, uploads the stored
     * values, which are 0.0 if no fix has arrived yet.
     */
    AMapLocationListener locationListener = new AMapLocationListener() {

        @Override
        public void onLocationChanged(AMapLocation location) {
            if (location != null) {
                if (location.getErrorCode() == 0) {
                    if (locationClient != null) {
                        locationClient.stopLocation();
                    }
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    if (DeviceInfo.getInstance().isLocationEnabled()) {
                        uploadLocation(latitude, longitude);
                    }
                    LogUtil2.getInstance().debug("-----------------获取纬度--------------------------" + location.getLatitude());
                    LogUtil2.getInstance().debug("-----------------获取经度--------------------------" + location.getLongitude());
                }else if (location.getErrorCode() == 12) {
                    if(locationClient!=null){
                        locationClient.stopLocation();
                    }
                }
                else {
                    uploadLocation(latitude, longitude);
                }
            } else {
                uploadLocation(latitude, longitude);
            }
        }
    };

    /**
     * The client and option are created once and reused, but the option is reapplied on every
     * call. Because once-location is false, updates keep coming until the listener stops the
     * client. Any exception is only logged.
     */
    public void startLocationClient() {
        try {
            if (locationClient == null) {
                locationClient = new AMapLocationClient(activityRef.get());
                locationOption = new AMapLocationClientOption();
            }
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            locationOption.setOnceLocation(false);
            locationOption.setOnceLocationLatest(true);
            locationClient.setLocationOption(locationOption);
            locationClient.setLocationListener(locationListener);
            locationClient.startLocation();
        } catch (Exception e){
            LogUtil2.getInstance().error("-------------------Exception------------------" + e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes a permission check still waiting out its 2000 ms so it cannot run after destroy.
        locationHandler.removeCallbacksAndMessages(null);
        if (locationClient != null) {
            locationClient.onDestroy();
        }
        // Nulling both lets a later startLocationClient build a new client instead of reusing the
        // destroyed one.
        locationClient = null;
        locationOption = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws only if an item was clicked before leaving, then clears the marker.
        if(mainAdapter != null && lastVoicePosition >= 0){
            mainAdapter.notifyDataSetChanged();
        }
        lastVoicePosition = -1;
        startBannerRoll();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the shared BannerPlayer instance when the fragment is no longer visible.
        BannerPlayer.getInstance().stop();
    }

    public void startBannerRoll(){
        bannerView.startRoll();
    }

    public void onTabChanged(int index){

    }

    public void scrollToTop(){
        if(recommendList != null) {
            recommendList.scrollToPosition(0);
        }
    }


    /**
     * An empty stored string returns a new empty list. Otherwise Gson parses the JSON written by
     * cacheList.
     */
    public List<RecommendItem> loadCachedList(String key){
        List<RecommendItem> cache = new ArrayList<>();
        if(spUtils == null) {
            spUtils = PreferenceHelper.getInstance(activityRef.get(), "file_settings");
        }
        String cachedJson =(String) spUtils.get(key, "");
        if(TextUtils.isEmpty(cachedJson)) {
            return cache;
        }

        Gson gson = new Gson();
        cache =  gson.fromJson(cachedJson, new TypeToken<List<RecommendItem>>(){}.getType());
        return cache;
    }

    public void stopBannerRoll(){
        bannerView.stopRoll();
    }

    /**
     * Keeps the base class visibility flag in step with show and hide transactions, then calls its
     * hidden or shown hook.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(hidden){
            isVisibleToUser = false;
            onHidden();
        }else{
            isVisibleToUser = true;
            onShown();
        }
    }

    /**
     * A null or empty list is ignored, so an empty reply never clears an earlier cache.
     */
    public void cacheList(String key, List<RecommendItem> list){
        if(list != null && list.size() > 0) {
            if(spUtils == null) {
                spUtils = PreferenceHelper.getInstance(activityRef.get(), "file_settings");
            }
            Gson gson = new Gson();
            String json = gson.toJson(list);
            spUtils.put(key, json);
        }
    }

    @Override
    public void lazyLoad() {
        if(!isViewCreated || !isVisibleToUser) {
            return;
        }

        // Skips a second refresh while one is running. Otherwise the forced refresh loads page 1
        // through the refresh listener.
        if(recommendList.isRefreshing()){
            return;
        }
        recommendList.forceToRefresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.new_like_top_my_all_btn:
                // Opens the full "my" list through the host activity; the other button goes
                // through the fragment's own startActivity.
                Intent intent = new Intent(activityRef.get(), NewLikeMyActivity.class);
                activityRef.get().startActivity(intent);
                break;
            case R.id.new_like_top_video_animation:
                startActivity(new Intent(activityRef.get(), NewSpeedChatActivity.class));
            break;
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Pauses banner rolling; onResume starts it again.
        stopBannerRoll();
    }
}
