/*
 * Shows a three-column grid of live rooms fetched from the nearest-rooms endpoint, loading them
 * lazily once the tab is both laid out and visible. onViewCreated builds the list and placeholder
 * views through initView and only then sets viewCreated, so lazyLoad cannot start a request before
 * recyclerView and the placeholders exist. Both lazyLoad and pull-to-refresh go through
 * loadNearestRooms. Its response handler stops the refresh animation and records dataLoaded. It
 * then either shows the list, refilling hallMasters when rooms came back, or switches to the empty
 * placeholder with a toast. Load-more never fetches a page; it only marks the list as having no
 * more items.
 */
package com.zenroro.club.sv.live.hall;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.bean.HallMasterData;
import com.zenroro.club.sv.bean.http.hall.FoundResponse;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.live.adapter.HallMasterAdapter;
import com.zenroro.club.sv.util.CommonUtil;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.wealove.chat.R;

import com.github.jdsjlzx.ItemDecoration.SpacesItemDecoration;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LiveNewFragment extends ScrollableFragment {

    /**
     * Weak so the response callbacks do not hold the activity through this field; get() returns
     * null once the activity has been collected.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Set in onViewCreated after initView; lazyLoad checks it because showState and the response
     * handlers use views that exist only from then on.
     */
    private boolean viewCreated;
    /**
     * Set after any response but a refused one, so lazyLoad issues no second automatic request;
     * after a refusal the next showing of the tab asks again.
     */
    private boolean dataLoaded;

    private LRecyclerView recyclerView;
    private LRecyclerViewAdapter wrapperAdapter = null;
    private HallMasterAdapter hallAdapter;
    private List<HallMasterData> hallMasters = new ArrayList<>();

    private View noContentView;
    private ImageView noContentImg;
    private TextView noContentText;

    /**
     * Refills the same list instance that was handed to HallMasterAdapter in initView instead of
     * assigning a new list, then notifies the wrapper adapter, which is the one attached to
     * recyclerView.
     */
    private void updateHallMasters(List<HallMasterData> hallMasterDataList) {
        hallMasters.clear();
        this.hallMasters.addAll(hallMasterDataList);
        wrapperAdapter.notifyDataSetChanged();
    }

    /**
     * Posts the login parameters and parses the reply as FoundResponse; both callbacks call
     * refreshComplete, so the pull-to-refresh header stops after success and after failure alike.
     */
    private void loadNearestRooms() {
        HashMap<String, String> params = CommonUtil.getLoginParams();
        HttpRequestHelper.post(ServerConfig.getUrl("/live/home/nearest"), new RequestParams(params),
                new JsonResponseHandler(FoundResponse.class) {
            @Override
            public void onFailure(Throwable throwable) {
                // A network failure still counts as loaded, so lazyLoad does not retry it; only a
                // pull-to-refresh asks again.
                dataLoaded = true;
                recyclerView.refreshComplete(0);
            }

            @Override
            public void onSuccess(HttpBaseResponse httpBaseResponse) {
                recyclerView.refreshComplete(0);
                dataLoaded = true;
                // Result 1 means accepted: the list is shown even when new_room is null or empty,
                // and then the rooms from an earlier load stay on screen because updateHallMasters
                // is skipped.
                if (httpBaseResponse.getResult() == 1) {
                    showState(0);
                    FoundResponse response = (FoundResponse) httpBaseResponse;
                    if (response.getData() != null && response.getData().getNew_room() != null
                            && response.getData().getNew_room().size() > 0) {
                        updateHallMasters(response.getData().getNew_room());
                    }
                } else {
                    // Clears the flag set just above, then the empty placeholder replaces the list
                    // and the server's msg is toasted to the activity.
                    dataLoaded = false;
                    showState(1);
                    CommonUtil.showToast(activityRef.get(), httpBaseResponse.getMsg());
                }
            }
        });
    }

    /**
     * Must run before any showState call or load, since both use the views found here; it ends by
     * showing the list state so the placeholder starts hidden.
     */
    private void initView(View view) {
        activityRef = new WeakReference<>(getActivity());
        recyclerView = view.findViewById(R.id.live_new_user_list);
        recyclerView.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(activityRef.get(), 3);
        recyclerView.setLayoutManager(layoutManager);

        hallAdapter = new HallMasterAdapter(hallMasters);
        wrapperAdapter = new LRecyclerViewAdapter(hallAdapter);
        recyclerView.setAdapter(wrapperAdapter);
        recyclerView.addItemDecoration(SpacesItemDecoration.newInstance(ScreenUtil.dip2px(8), 0, 3, 0));
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadNearestRooms();
            }
        });
        // Only one page exists: a load-more request ends the footer at once and flags no more data
        // instead of fetching anything.
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                recyclerView.refreshComplete(0);
                recyclerView.setNoMore(true);
            }
        });
        recyclerView.setLoadMoreEnabled(true);
        recyclerView.setNestedScrollingEnabled(false);
        // no content view
        noContentView = view.findViewById(R.id.no_content);
        noContentImg = view.findViewById(R.id.no_content_img);
        noContentText = view.findViewById(R.id.no_content_text);
        showState(0);
    }

    /**
     * Creates the fragment with an empty arguments bundle; nothing in this class reads arguments.
     */
    public static LiveNewFragment newInstance() {
        Bundle args = new Bundle();
        LiveNewFragment fragment = new LiveNewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows the list (0), the empty placeholder (1) or the network error placeholder (2).
     */
    private void showState(int state) {
        if (state == 0) {
            recyclerView.setVisibility(View.VISIBLE);
            noContentView.setVisibility(View.GONE);
        } else if (state == 1) {
            recyclerView.setVisibility(View.GONE);
            noContentView.setVisibility(View.VISIBLE);
            noContentImg.setImageResource(R.drawable.no_content_hall);
            noContentText.setText("暂无数据");
        } else if (state == 2) {
            recyclerView.setVisibility(View.GONE);
            noContentView.setVisibility(View.VISIBLE);
            noContentImg.setImageResource(R.drawable.no_content_net);
            noContentText.setText("你的网络不好，请稍候重试");
        }
    }

    @Override
    public void lazyLoad() {
        // All three must hold: views built, the inherited visibility flag set, and no load
        // recorded yet. The request then starts 200 ms later through a new Handler on the calling
        // thread's looper.
        if (viewCreated && isVisibleToUser && !dataLoaded) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadNearestRooms();
                }
            },200);
        }
    }

    @Override
    public void scrollToTop() {
        // recyclerView is null until initView runs, so a call before onViewCreated does nothing.
        RecyclerView list = this.recyclerView;
        if (list != null) {
            list.scrollToPosition(0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_live_new, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        viewCreated = true;
    }

}
