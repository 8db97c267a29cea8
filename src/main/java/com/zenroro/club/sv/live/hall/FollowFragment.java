/*
 * Shows the user's followed live rooms in a two-column pull-to-refresh grid, with a footer that
 * holds an empty-state view and a non-scrolling grid of guessed rooms. initViews builds both
 * adapters over the two lists this fragment owns. loadFollowRooms fills those lists from one POST,
 * and refreshViews then toggles the footer panels and notifies the adapters. lazyLoad starts the
 * first load only after onViewCreated has run and the page is visible, and loadFinished stops
 * further automatic loads once any reply, success or failure, has come back.
 */
package com.zenroro.club.sv.live.hall;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.view.pulltorefresh.PullToRefreshBase;
import com.zenroro.club.sv.base.ui.view.pulltorefresh.PullToRefreshSmoothGridView;
import com.zenroro.club.sv.base.ui.view.scrollview.SmoothGridView;
import com.zenroro.club.sv.bean.HallMasterData;
import com.zenroro.club.sv.bean.http.hall.FollowResponse;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.live.adapter.GuessRoomAdapter;
import com.zenroro.club.sv.live.adapter.NearbyRoomAdapter;
import com.zenroro.club.sv.util.CommonUtil;
import com.zenroro.club.sv.util.ScreenMetrics;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.wealove.chat.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 关注的直播间
 */
public class FollowFragment extends ScrollableFragment {


    private View recommendView;
    private RecyclerView recommendList;
    private SmoothGridView gridView;
    private PullToRefreshSmoothGridView refreshGrid;
    private View emptyView;

    private GuessRoomAdapter recommendAdapter;
    private NearbyRoomAdapter followAdapter;

    /**
     * Filled only by loadFollowRooms, which clears and refills it in place; refreshViews reads its
     * size to choose between the empty state and the grid.
     */
    private List<HallMasterData> followRooms = new ArrayList<>(); //关注的数据
    private List<HallMasterData> guessRooms = new ArrayList<>(); //猜你喜欢的数据

    /**
     * Set in onViewCreated after initViews; until then lazyLoad returns at once, so no load can
     * touch views that do not exist yet.
     */
    private boolean viewCreated;
    /**
     * Set by any reply of loadFollowRooms, success or failure; after that lazyLoad never loads
     * again, and only pull-down refresh reloads.
     */
    private boolean loadFinished;

    private WeakReference<Activity> activityRef;

    /**
     * Must run before any reply arrives, because loadFollowRooms and refreshViews use the views
     * and adapters built here; activityRef is also set here and serves as the context for every
     * view and adapter below.
     */
    private void initViews(View rootView){

        activityRef = new WeakReference<Activity>(getActivity());

        refreshGrid = (PullToRefreshSmoothGridView) rootView.findViewById(R.id.live_follow_grid);
        // Only scroll-to-load is on and the footer is hidden; every reply then calls
        // setHasMoreData(false), because the follow list comes back as a single page.
        refreshGrid.setFooterGone();
        refreshGrid.setPullLoadEnabled(false);
        refreshGrid.setScrollLoadEnabled(true);
        refreshGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<SmoothGridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<SmoothGridView> refreshView) {
                // Pull-down reloads both lists whatever loadFinished says.
                loadFollowRooms();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<SmoothGridView> refreshView) {

            }
        });
        gridView = refreshGrid.getRefreshableView();
        gridView.setNumColumns(2);
        gridView.setHorizontalSpacing(ScreenUtil.dip2px(5));
        gridView.setVerticalSpacing(0);
        // Column width is half the screen after three 5 dp gaps, plus one gap: with a 1080 px
        // screen and 5 dp as 15 px, (1080 - 45) / 2 + 15 = 532.5, cast to 532; NO_STRETCH keeps
        // that width fixed.
        gridView.setColumnWidth((int)((ScreenMetrics.screenWidth - 3 * ScreenUtil.dip2px(5)) / 2f + ScreenUtil.dip2px(5)));
        gridView.setStretchMode(SmoothGridView.NO_STRETCH);

        // A 5 dp empty header spaces the first row from the top edge.
        View preSpace = new View(activityRef.get());
        preSpace.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(5)));
        gridView.addHeaderView(preSpace);

        // Inflated with no parent; the empty view and the guessed grid sit in this one footer, so
        // they scroll below the followed rooms.
        View bottomView = LayoutInflater.from(activityRef.get()).inflate(R.layout.live_follow_bottom_layout,null);
        emptyView = bottomView.findViewById(R.id.live_follow_bottom_empty);
        recommendView = bottomView.findViewById(R.id.live_follow_bottom_recommend);
        recommendList = (RecyclerView) bottomView.findViewById(R.id.live_follow_bottom_recommend_list);
        recommendAdapter = new GuessRoomAdapter(activityRef.get(),guessRooms);
        // Both scroll directions are refused, so the guessed grid never scrolls by itself and the
        // outer grid does all the scrolling.
        GridLayoutManager gridlayoutManager = new GridLayoutManager(activityRef.get(),2){
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }

            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
		recommendList.setNestedScrollingEnabled(false);
        recommendList.setHasFixedSize(true);
        recommendList.setLayoutManager(gridlayoutManager);
        recommendList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
               // Even layout positions are the left column: 4.5 dp outside and 1.5 dp inside,
               // mirrored for the right column, so the inner edges add up to 3 dp between columns;
               // every item also gets 6 dp below it.
               if (parent.getChildLayoutPosition(view)%2 == 0){
                   outRect.left = ScreenUtil.dip2px(4.5f);
                   outRect.right = ScreenUtil.dip2px(1.5f);
               }else {
                   outRect.left = ScreenUtil.dip2px(1.5f);
                   outRect.right = ScreenUtil.dip2px(4.5f);
               }
               outRect.bottom = ScreenUtil.dip2px(6.0f);
            }
        });
        recommendList.setAdapter(recommendAdapter);
        gridView.addFooterView(bottomView);
        followAdapter = new NearbyRoomAdapter(activityRef.get(),followRooms);
        gridView.setAdapter(followAdapter);
        // Both footer panels start hidden, so nothing shows before the first reply.
        emptyView.setVisibility(View.GONE);
        recommendView.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_live_follow,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews runs before viewCreated is set, so the lazyLoad call below passes its first
        // guard only with the views in place.
        initViews(view);
        viewCreated = true;
        lazyLoad();
    }

    public static FollowFragment newInstance() {
        Bundle args = new Bundle();
        FollowFragment fragment = new FollowFragment();
        fragment.setArguments(args);
        return fragment;
    }

    //刷新界面
    private void refreshViews(){
        // Called after both lists are refilled; each panel follows its own list, and the empty
        // view's height is set before it is shown.
        if (guessRooms.size() == 0){
            recommendView.setVisibility(View.GONE);
        }else {
            recommendView.setVisibility(View.VISIBLE);
        }
        recommendAdapter.notifyDataSetChanged();
        if (followRooms.size() == 0){
            adjustEmptyHeight();
            emptyView.setVisibility(View.VISIBLE);
        }else {
            emptyView.setVisibility(View.GONE);
        }
        followAdapter.notifyDataSetChanged();
    }


    //调整空状态页面的高度
    private void adjustEmptyHeight(){

        // With no followed and no guessed rooms, the empty view is fixed at 400 dp to fill the
        // page; with guessed rooms below it, it wraps its content. The cast assumes the empty
        // view's parent in the footer layout is a LinearLayout.
        if (followRooms.size() == 0){
            if (guessRooms.size() == 0){
                LinearLayout.LayoutParams pp = (LinearLayout.LayoutParams) emptyView.getLayoutParams();
                pp.height = ScreenUtil.dip2px(400.0f);
            }else {
                LinearLayout.LayoutParams pp = (LinearLayout.LayoutParams) emptyView.getLayoutParams();
                pp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        }
    }

    /**
     * 懒加载 有需要懒加载的数据时，复写此方法
     */
    @Override
    public void lazyLoad(){
        // Each guard returns early: no views yet, the page not visible (isVisibleToUser is
        // inherited), or a reply already received.
        if (!viewCreated){
            return;
        }
        if (!isVisibleToUser){
            return;
        }
        if (loadFinished){
            return;
        }
        // The load starts only while no followed rooms are held, and runs 200 ms later on a
        // Handler bound to the calling thread's looper.
        if (followRooms == null || followRooms.size() <=0 ){
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadFollowRooms();
                }
            },200);
        }
    }

    /**
     * 返回到顶部
     */
    @Override
    public void scrollToTop(){
        // Guarded because this can be called before the view is created.
        if (gridView != null){
            gridView.smoothScrollToPosition(0);
        }
    }


    // 接口加载关注的房间
    public void loadFollowRooms(){
        // Posts the login parameters. Both callbacks stop the refresh indicator and mark
        // loadFinished, so the pull state is never left running, even on failure.
        HashMap<String,String> params = CommonUtil.getLoginParams();
        HttpRequestHelper.post(ServerConfig.getUrl("/live/home/follow_rooms"), new RequestParams(params), new JsonResponseHandler(FollowResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                loadFinished = true;
                if (refreshGrid != null){
                    refreshGrid.onPullDownRefreshComplete();
                    refreshGrid.onPullUpRefreshComplete();
                    refreshGrid.setHasMoreData(false);
                }

                // Only a result of 1 replaces data. Both lists are cleared first, so a reply with
                // null data or missing lists leaves them empty and brings up the empty state. Any
                // other result keeps the old lists and shows the server's message.
                if (response.getResult() == 1){
                    FollowResponse resp = (FollowResponse) response;
                    //猜你喜欢房间的数据
                    guessRooms.clear();
                    if (resp.getData() != null){
                        if (resp.getData().getGuess_rooms() != null && resp.getData().getGuess_rooms().size() > 0){
                            guessRooms.addAll(resp.getData().getGuess_rooms());
                        }
                    }
                    // 关注的房间的数据
                    followRooms.clear();
                    if (resp.getData() != null){
                        if (resp.getData().getFollow_rooms() != null && resp.getData().getFollow_rooms().size() > 0){
                            List<HallMasterData> follow_rooms = resp.getData().getFollow_rooms();
                            followRooms.addAll(follow_rooms);
                        }
                    }
                    refreshViews();
                }else {
                    CommonUtil.showToast(activityRef.get(),response.getMsg());
                }
            }

            @Override
            public void onFailure(Throwable error) {
                // On failure the lists and panels stay as they were and no message is shown.
                loadFinished = true;
                if (refreshGrid != null){
                    refreshGrid.onPullDownRefreshComplete();
                    refreshGrid.onPullUpRefreshComplete();
                    refreshGrid.setHasMoreData(false);
                }
            }
        });
    }
}
