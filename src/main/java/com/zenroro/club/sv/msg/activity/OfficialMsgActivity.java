/*
 * Shows the official account's messages, loaded from /social/msg/official one page at a time.
 * onCreate first shows any cached copy of the first page, then always requests page 1. A
 * successful page 1 replaces the list and rewrites the cache; later pages are added to the end.
 * Scrolling to the bottom loads the next page only while hasMore is true, and a failed request
 * steps page back so it can be retried.
 */
package com.zenroro.club.sv.msg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.netease.nim.uikit.db.KitDBHelper;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.pulltorefresh.PullToRefreshBase;
import com.zenroro.club.sv.base.ui.view.pulltorefresh.PullToRefreshListView;
import com.zenroro.club.sv.bean.http.MsgSystemOfficiResponse;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.friend.adapter.OfficialMsgAdapter;
import com.zenroro.club.sv.live.activity.BannerWebViewActivity;
import com.zenroro.club.sv.util.CommonUtil;
import com.wealove.chat.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The official account's messages (the official row of the message tab), newest first, paged
 * from /social/msg/official as the list scrolls. The first page is kept in the kit's database
 * (key "official_msg") and shown until the server answers; deleting the official row drops it.
 * A message with a url opens it.
 */
public class OfficialMsgActivity extends BaseActivity {
    /**
     * The key under which the first page's rows are stored as JSON in KitDBHelper.
     */
    private static final String CACHE_KEY = "official_msg";

    private final List<MsgSystemOfficiResponse.MsgSystem> messages = new ArrayList<>();
    private OfficialMsgAdapter adapter;
    private PullToRefreshListView refreshListView;
    private View emptyView;
    private KitDBHelper dbHelper;
    private int page = 1;
    /**
     * hasMore stays false until a page comes back with rows, so no scroll-load can happen before
     * the first answer, even when cached rows are showing.
     */
    private boolean hasMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_official_msg);
        ((TextView) findViewById(R.id.top_title)).setText("官方消息");
        findViewById(R.id.top_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        emptyView = findViewById(R.id.official_msg_empty);
        refreshListView = (PullToRefreshListView) findViewById(R.id.official_msg_list);
        refreshListView.setPullRefreshEnabled(false);
        refreshListView.setScrollLoadEnabled(true);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (hasMore) {
                    page++;
                    loadPage();
                }
            }
        });
        ListView listView = refreshListView.getRefreshableView();
        adapter = new OfficialMsgAdapter(messages, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes messages directly; only rows that have a url open anything.
                MsgSystemOfficiResponse.MsgSystem message = messages.get(position);
                if (!TextUtils.isEmpty(message.getUrl())) {
                    Intent intent = new Intent(OfficialMsgActivity.this, BannerWebViewActivity.class);
                    // The url goes under the extra key "hall_master_data", and the message title
                    // goes under "title".
                    intent.putExtra("hall_master_data", message.getUrl());
                    intent.putExtra("title", message.getTitle());
                    startActivity(intent);
                }
            }
        });
        dbHelper = new KitDBHelper(this);
        String cached = dbHelper.get(CACHE_KEY);
        // get returns null when nothing has been cached yet; then the list stays empty until the
        // server answers.
        if (cached != null) {
            List<MsgSystemOfficiResponse.MsgSystem> rows = new Gson().fromJson(cached,
                    new TypeToken<List<MsgSystemOfficiResponse.MsgSystem>>() {
                    }.getType());
            // The cached rows are only a placeholder: the page 1 answer clears them before adding
            // fresh rows.
            messages.addAll(rows);
            adapter.notifyDataSetChanged();
        }
        loadPage();
    }

    private void loadPage() {
        HashMap<String, String> params = CommonUtil.getLoginParams();
        params.put("page", "" + page);
        HttpRequestHelper.post(ServerConfig.getUrl("/social/msg/official"), new RequestParams(params),
                new JsonResponseHandler(MsgSystemOfficiResponse.class) {
                    @Override
                    public void onFailure(Throwable error) {
                        refreshListView.onPullUpRefreshComplete();
                        // Page 1 is never lowered; a failed page 2 goes back to 1, so the next
                        // scroll asks for page 2 again.
                        if (page > 1) {
                            page--;
                        }
                        CommonUtil.showToast(OfficialMsgActivity.this, getString(R.string.fail_to_net));
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        refreshListView.onPullUpRefreshComplete();
                        if (response.getResult() != 1) {
                            if (page > 1) {
                                page--;
                            }
                            CommonUtil.showToast(OfficialMsgActivity.this, response.getMsg());
                            return;
                        }
                        List<MsgSystemOfficiResponse.MsgSystem> rows = ((MsgSystemOfficiResponse) response).getData();
                        // Only page 1 refreshes the cache. A null answer is stored as an empty
                        // JSON array, so the next open parses an empty list rather than nothing.
                        if (page == 1) {
                            messages.clear();
                            dbHelper.put(CACHE_KEY, new Gson().toJson(rows == null ? new ArrayList<>() : rows));
                        }
                        // An empty page ends paging. If page 1 is empty, the list was cleared
                        // above and the empty view shows.
                        hasMore = rows != null && !rows.isEmpty();
                        if (hasMore) {
                            messages.addAll(rows);
                        }
                        adapter.notifyDataSetChanged();
                        refreshListView.setHasMoreData(hasMore);
                        emptyView.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
    }
}
