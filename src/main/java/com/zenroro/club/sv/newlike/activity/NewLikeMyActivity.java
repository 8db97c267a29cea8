/*
 * Lists the match entries related to the current user, paged from the "/v1-1/match/my_list"
 * endpoint. Pull-to-refresh resets page to 1 and load-more increments it. requestData then posts
 * that page, and appendItems replaces visitables on page 1 or appends to it on later pages.
 * noContentView is shown for "no data" and "no network", and in those cases the list is hidden. A
 * tapped row's position is remembered so onResume can redraw the list once on return, and the
 * shared BannerPlayer is stopped whenever the activity stops.
 */
package com.zenroro.club.sv.newlike.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.bean.http.NewLikeResponse;
import com.zenroro.club.sv.bean.recyclerview.ListTypeFactory;
import com.zenroro.club.sv.bean.recyclerview.RecyclerViewMainAdapter;
import com.zenroro.club.sv.bean.recyclerview.Visitable;
import com.zenroro.club.sv.bean.recyclerview.recommend.RecommendItem;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.common.utils.LogUtil2;
import com.zenroro.club.sv.common.utils.NetworkUtils;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.newlike.player.BannerPlayer;
import com.zenroro.club.sv.util.CommonUtil;
import com.wealove.chat.R;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 新的喜欢,和我相关的界面
 */
public class NewLikeMyActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout backButton;
    private TextView titleView;
    private View noContentView;
    private TextView hallSeeButton;
    private LRecyclerView recyclerView;
    private RecyclerViewMainAdapter adapter;

    private LRecyclerViewAdapter lRecyclerAdapter = null;
    private List<Visitable> visitables = new ArrayList<>();
    private int page = 1;
    private String requestUrl;
    /**
     * Set to -1 when nothing has been clicked since the last onResume.
     */
    private int lastClickedPosition = -1;

    public void initView() {
        titleView = findViewById(R.id.new_nearby_title);
        titleView.setText("和我相关");

        backButton = (RelativeLayout) findViewById(R.id.topaddchat_back);
        backButton.setOnClickListener(this);
        hallSeeButton = (TextView) findViewById(R.id.iv_nearby_to_hall_see);
        hallSeeButton.setOnClickListener(this);

        recyclerView = (LRecyclerView) findViewById(R.id.newlikenearby_lv);
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.requestFocus();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        // A tap redraws every row and records the position. Any exception is logged so that a tap
        // cannot crash the screen.
        ListTypeFactory listTypeFactory = new ListTypeFactory() {
            @Override
            public void clickItem(int position) {
                if(adapter != null) {
                    try {
                        // Logs the previously clicked position before it is overwritten.
                        LogUtil2.getInstance().debug("mVoiceInfoLastPosition:"+ lastClickedPosition);
                        adapter.notifyDataSetChanged();
                        lastClickedPosition = position;
                    } catch (Exception e) {
                        LogUtil2.getInstance().error(e);
                    }
                }
            }
        };
        adapter = new RecyclerViewMainAdapter(listTypeFactory, visitables);
        lRecyclerAdapter = new LRecyclerViewAdapter(adapter);
        recyclerView.setAdapter(lRecyclerAdapter);

        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 makes appendItems clear the old rows and show the list
                // again.
                page = 1;
                requestData();
            }
        });

        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                page++;
                requestData();
            }
        });

        recyclerView.setLoadMoreEnabled(true);
        recyclerView.setNestedScrollingEnabled(false);

        noContentView = (ScrollView) findViewById(R.id.no_content_scrollview);
        // The empty view starts hidden until a request reports no data or no network.
        showEmptyState(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_new_nearby_like_layout);

        initView();
        requestUrl = "/v1-1/match/my_list";
        requestData();
    }

    /**
     * On page 1 the list is made visible and the empty state is hidden before the rows are
     * cleared. A null or empty list therefore leaves an empty, visible list, and later pages
     * append whatever arrives.
     */
    private void appendItems(List<RecommendItem> items) {
        if (page == 1) {
            recyclerView.setVisibility(View.VISIBLE);
            showEmptyState(0);
            visitables.clear();
        }
        if (items != null && items.size() > 0) {
            visitables.addAll(items);
        }
        // Redraws the whole inner adapter even when only a page was appended.
        adapter.notifyDataSetChanged();
    }

    private void showEmptyState(int state) {//0--有数据，1--无数据 2-- 无网络
        if (state == 0) {
            noContentView.setVisibility(View.GONE);
        } else if (state == 1) {
            noContentView.setVisibility(View.VISIBLE);
        } else if (state == 2) {
            noContentView.setVisibility(View.VISIBLE);
        }
    }

    private void requestData() {
        // A network type of -1 is treated as offline. No request is sent, and on page 1 the
        // no-network state replaces the list. On a later page, page is rolled back so the next
        // load-more retries it.
        if (NetworkUtils.getNetworkType(this) == -1) {
            CommonUtil.showToastWithAppContext("没有网络连接,请检查你的网络环境");
            recyclerView.refreshComplete(0);
            if (page == 1) {
                showEmptyState(2);
                recyclerView.setVisibility(View.GONE);
            }
            if (page > 1) {
                page--;
            }
            return;
        }

        HashMap<String, String> params = CommonUtil.getLoginParams();
        params.put("page", page + "");

        HttpRequestHelper.post(ServerConfig.getUrl(requestUrl), new RequestParams(params), new JsonResponseHandler(NewLikeResponse.class) {

            @Override
            public void onFailure(Throwable e) {
                recyclerView.refreshComplete(0);
                if (page == 1) {
                    showEmptyState(2);
                    recyclerView.setVisibility(View.GONE);
                }
                CommonUtil.showToastWithAppContext(getString(R.string.fail_to_net));
                if (page > 1) {
                    page--;
                }
            }

            @Override
            public void onSuccess(HttpBaseResponse httpResponse) {
                recyclerView.refreshComplete(0);
                if (httpResponse.getResult() == 1) {
                    NewLikeResponse res = (NewLikeResponse) httpResponse;
                    // Null data on page 1 shows the no-data state. On a later page nothing changes
                    // and page keeps its advanced value.
                    if (res.getData() != null) {
                        appendItems(res.getData().getList());
                    } else {
                        if (page == 1) {
                            showEmptyState(1);
                            recyclerView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    CommonUtil.showToastWithAppContext(httpResponse.getMsg());
                    // A server error rolls a later page back so that load-more retries it. Page 1
                    // keeps its current views.
                    if (page > 1) {
                        page--;
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.topaddchat_back:
                finish();
                break;
            case R.id.iv_nearby_to_hall_see:
                // The hall-see button only does something when a listener has been assigned, and
                // then asks it to switch to page 1.
                if (hallSeeListener != null) {
                    hallSeeListener.switchPage(1);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is redrawn only when a row was tapped since the last resume, for example after
        // returning from a screen the tap opened. The marker is cleared on every resume.
        if (adapter != null && lastClickedPosition >= 0) {
            adapter.notifyDataSetChanged();
        }
        lastClickedPosition = -1;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // BannerPlayer is a shared singleton, so playback is stopped whenever this screen is no
        // longer visible.
        BannerPlayer.getInstance().stop();
    }

    public interface OnHallSeeListener {
        void switchPage(int position);
    }

    private OnHallSeeListener hallSeeListener;
}
