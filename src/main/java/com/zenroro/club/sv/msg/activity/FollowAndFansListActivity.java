/*
 * Shows the user's friends, follows or fans in three tabs, loading each list from the server one
 * page at a time as the user scrolls. selectTab resets both row lists, swaps in FriendListAdapter
 * for tab 0 or FansListAdapter for the other two, and loads page 1. Scrolling to the bottom asks
 * for the next page while hasMore holds. Each loadPage call captures the tab and tabGeneration, so
 * a response that arrives after the user has switched tabs is ignored. A failed page steps page
 * back so the next scroll asks for it again.
 */
package com.zenroro.club.sv.msg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.pulltorefresh.PullToRefreshBase;
import com.zenroro.club.sv.base.ui.view.pulltorefresh.PullToRefreshListView;
import com.zenroro.club.sv.bean.http.MsgSystemOfficiResponse;
import com.zenroro.club.sv.bean.http.recharge.FriendMatchResponse;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.friend.adapter.FansListAdapter;
import com.zenroro.club.sv.friend.adapter.FriendListAdapter;
import com.zenroro.club.sv.my.activity.UserInfoActivity;
import com.zenroro.club.sv.util.CommonUtil;
import com.wealove.chat.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The user's friends (users who follow each other), follows and fans, a tab each. Extra "fans"
 * picks the first tab: "1" friends (also without the extra), "2" follows, "3" fans. A list pages
 * from the server as it scrolls; a row opens the user's profile (a fan or follow row opens it
 * through FansListAdapter).
 */
public class FollowAndFansListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These three arrays are indexed by tab (0 friends, 1 follows, 2 fans), so they must keep the
     * same order and length.
     */
    private static final String[] URLS = {"/social/friend/friends", "/social/friend/follows", "/social/friend/fans"};
    private static final int[] TAB_IDS = {R.id.follow_fans_tab_friends, R.id.follow_fans_tab_follows, R.id.follow_fans_tab_fans};
    private static final String[] EMPTY_TEXTS = {"还没有好友", "还没有关注的人", "还没有粉丝"};

    private PullToRefreshListView refreshListView;
    private ListView listView;
    private TextView emptyView;
    /**
     * friends backs tab 0 only; users backs tabs 1 and 2, since both of those answers are parsed
     * as MsgSystemOfficiResponse.
     */
    private final List<FriendMatchResponse.myFriends> friends = new ArrayList<>();
    private final List<MsgSystemOfficiResponse.MsgSystem> users = new ArrayList<>();
    private FriendListAdapter friendAdapter;
    private FansListAdapter fansAdapter;
    private int tab;
    /**
     * The page number of the latest request. selectTab resets it to 1, a scroll-load raises it,
     * and a failed request lowers it again.
     */
    private int page = 1;
    /**
     * Set from whether the last successful page had any rows; it stays false until then, which
     * blocks scroll-loading before the first answer.
     */
    private boolean hasMore;
    /**
     * Counts tab selections. Comparing the tab alone is not enough: going 0 to 1 to 0 returns to
     * the same tab, but the generation has moved on, so an old tab 0 answer is still dropped.
     */
    private int tabGeneration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_fans_list);
        ((TextView) findViewById(R.id.top_title)).setText("好友");
        findViewById(R.id.top_back).setOnClickListener(this);
        for (int id : TAB_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        emptyView = (TextView) findViewById(R.id.follow_fans_empty);
        refreshListView = (PullToRefreshListView) findViewById(R.id.follow_fans_list);
        // Pull-down is turned off, so the only reload trigger is the scroll-load at the bottom of
        // the list.
        refreshListView.setPullRefreshEnabled(false);
        refreshListView.setScrollLoadEnabled(true);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (hasMore) {
                    // page is raised before the request is sent; the loadPage callbacks undo the
                    // step if the request fails.
                    page++;
                    loadPage();
                }
            }
        });
        listView = refreshListView.getRefreshableView();
        friendAdapter = new FriendListAdapter(friends, this);
        fansAdapter = new FansListAdapter(this, users);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only friend rows are opened here. The bound check skips positions past the
                // friends list.
                if (tab == 0 && position < friends.size()) {
                    FriendMatchResponse.myFriends friend = friends.get(position);
                    Intent intent = new Intent(FollowAndFansListActivity.this, UserInfoActivity.class);
                    // The uid string is parsed with Integer.valueOf, so a uid that is not a number
                    // would throw NumberFormatException.
                    intent.putExtra("touid", Integer.valueOf(friend.getUid()));
                    intent.putExtra("appface", friend.getAppface());
                    startActivity(intent);
                }
            }
        });
        String fans = getIntent().getStringExtra("fans");
        // Maps "2" to tab 1 and "3" to tab 2; null or any other value gives tab 0. Calling equals
        // on the literal keeps a missing extra from throwing.
        selectTab("2".equals(fans) ? 1 : "3".equals(fans) ? 2 : 0);
    }

    private void selectTab(int index) {
        tab = index;
        for (int i = 0; i < TAB_IDS.length; i++) {
            findViewById(TAB_IDS[i]).setSelected(i == index);
        }
        // Both lists are cleared so rows from the previous tab don't show while the new tab's
        // first page loads.
        friends.clear();
        users.clear();
        listView.setAdapter(index == 0 ? friendAdapter : fansAdapter);
        emptyView.setVisibility(View.GONE);
        // The generation is raised before loadPage runs, so the new request captures the new value
        // and any answer still on its way for the old selection becomes stale.
        tabGeneration++;
        page = 1;
        loadPage();
    }

    private void loadPage() {
        final int requestedTab = tab;
        final int requestedGeneration = tabGeneration;
        HashMap<String, String> params = CommonUtil.getLoginParams();
        params.put("page", "" + page);
        // Both the endpoint and the response class passed to JsonResponseHandler are chosen from
        // the current tab.
        HttpRequestHelper.post(ServerConfig.getUrl(URLS[tab]), new RequestParams(params),
                new JsonResponseHandler(tab == 0 ? FriendMatchResponse.class : MsgSystemOfficiResponse.class) {
                    @Override
                    public void onFailure(Throwable error) {
                        refreshListView.onPullUpRefreshComplete();
                        // page is lowered only if no new selection has happened; otherwise
                        // selectTab has already reset it. For example, if page 3 fails, page goes
                        // back to 2, and the next scroll requests 3 again.
                        if (requestedGeneration == tabGeneration && page > 1) {
                            page--;
                        }
                        CommonUtil.showToast(FollowAndFansListActivity.this, getString(R.string.fail_to_net));
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        refreshListView.onPullUpRefreshComplete();
                        // A stale answer is dropped after the footer has been completed above, so
                        // the loading indicator never stays stuck.
                        if (requestedTab != tab || requestedGeneration != tabGeneration) {
                            return;
                        }
                        if (response.getResult() != 1) {
                            if (page > 1) {
                                page--;
                            }
                            CommonUtil.showToast(FollowAndFansListActivity.this, response.getMsg());
                            return;
                        }
                        int count;
                        if (tab == 0) {
                            List<FriendMatchResponse.myFriends> rows = ((FriendMatchResponse) response).getData();
                            count = rows == null ? 0 : rows.size();
                            if (count > 0) {
                                friends.addAll(rows);
                            }
                            friendAdapter.notifyDataSetChanged();
                        } else {
                            List<MsgSystemOfficiResponse.MsgSystem> rows = ((MsgSystemOfficiResponse) response).getData();
                            count = rows == null ? 0 : rows.size();
                            if (count > 0) {
                                users.addAll(rows);
                            }
                            fansAdapter.notifyDataSetChanged();
                        }
                        // Paging ends on the first page that comes back with no rows. For example,
                        // if page 4 returns 0 rows, hasMore becomes false and later scrolls send
                        // no request.
                        hasMore = count > 0;
                        refreshListView.setHasMoreData(hasMore);
                        // The empty text is chosen for the current tab. It shows only when the
                        // whole list is empty, not when a later page simply comes back empty.
                        boolean empty = (tab == 0 ? friends : users).isEmpty();
                        emptyView.setText(EMPTY_TEXTS[tab]);
                        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.top_back) {
            finish();
            return;
        }
        for (int i = 0; i < TAB_IDS.length; i++) {
            // Tapping the tab that is already selected does nothing, so it does not reload.
            if (v.getId() == TAB_IDS[i] && i != tab) {
                selectTab(i);
            }
        }
    }
}
