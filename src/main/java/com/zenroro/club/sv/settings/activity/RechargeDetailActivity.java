/*
 * Shows a paged list of recharge records fetched from the /account/paydata_list endpoint. Page 1
 * loads in onCreate, and later pages load when the list comes to rest with its final row visible.
 * The scroll listener and the response callbacks share the page counter and the noMoreData flag.
 * The listener increments the page before a request, and the callbacks decrement it on a failed or
 * rejected reply so that page is retried. Received rows are merged into the records list owned by
 * the adapter, which is then notified to redraw.
 */
package com.zenroro.club.sv.settings.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.bean.http.recharge.RechargeDetailResponse;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.wallet.adapter.RechargeDetailAdapter;
import com.zenroro.club.sv.util.CommonUtil;
import com.wealove.chat.R;

import java.util.ArrayList;
import java.util.HashMap;

public class RechargeDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Same instance the adapter receives in initViews; it is only cleared or appended to, never
     * replaced, so the adapter stays in sync.
     */
    private ArrayList<RechargeDetailResponse.RechargeDetail> records = new ArrayList<>();
    private RechargeDetailAdapter adapter;
    private LinearLayout noContentLayout;
    private LinearLayout titleLayout;
    private TextView titleView;
    private RelativeLayout backLayout;
    private ListView listView;
    private View titleLine;
    /**
     * One-based page sent with each request; raised by the scroll listener just before loading,
     * and lowered again when that request fails, but not below 1.
     */
    private int page = 1;
    /**
     * Becomes true when a page after the first returns no rows, which stops further paging; this
     * class never resets it.
     */
    private boolean noMoreData = false;

    /**
     * Sends the login params with the page number, and lets the callbacks below update the list;
     * each callback first closes the dialog that loading() opened.
     */
    private void loadRechargeDetails() {
        loading();
        HashMap data = CommonUtil.getLoginParams();
        data.put("page", page + "");
        HttpRequestHelper.post(ServerConfig.getUrl("/account/paydata_list"), new RequestParams(data), new JsonResponseHandler(RechargeDetailResponse.class) {
            public void onFailure(Throwable error) {
                dismissProgerssDialog();
                // Rolls back the increment from the scroll listener; for example, a failed page 4
                // leaves the counter at 3, so the next scroll requests 4 again.
                if (page > 1) {
                    page--;
                }
                CommonUtil.showToast(getApplicationContext(), RechargeDetailActivity.this.getString(R.string.fail_to_net));
            }

            public void onSuccess(HttpBaseResponse response) {
                dismissProgerssDialog();
                if (response.getResult() == 1) {
                    RechargeDetailResponse rechargeDetailResponse = (RechargeDetailResponse) response;
                    if (rechargeDetailResponse != null && rechargeDetailResponse.getData() != null) {
                        // Rows arrived, so the list, header and divider are shown and the empty
                        // layout is hidden, in case an empty first page displayed it.
                        if (rechargeDetailResponse.getData().getList().size() > 0) {
                            noContentLayout.setVisibility(View.GONE);
                            titleLayout.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.VISIBLE);
                            titleLine.setVisibility(View.VISIBLE);
                            // A first page clears earlier rows rather than adding to them.
                            if (page == 1) {
                                records.clear();
                            }
                            records.addAll(rechargeDetailResponse.getData().getList());
                            adapter.notifyDataSetChanged();
                        } else if (page == 1) {
                            noContentLayout.setVisibility(View.VISIBLE);
                            titleLayout.setVisibility(View.GONE);
                            listView.setVisibility(View.GONE);
                            titleLine.setVisibility(View.GONE);
                        } else {
                            // No rows on a later page ends paging; the list keeps what it has, and
                            // the counter keeps its value.
                            noMoreData = true;
                        }
                    }
                } else {
                    // A non-1 result is rolled back like a network error, and the server's message
                    // is shown to the user.
                    if (page > 1) {
                        page--;
                    }
                    CommonUtil.showToast(getApplicationContext(), response.getMsg());
                }
            }
        });
    }

    private void initViews() {
        backLayout = (RelativeLayout) findViewById(R.id.top_back);
        titleView = (TextView) findViewById(R.id.top_title);
        titleView.setText(getString(R.string.recharge_detail_title));
        listView = (ListView) findViewById(R.id.recharge_detail_list);
        noContentLayout = (LinearLayout) findViewById(R.id.no_content);
        titleLayout = (LinearLayout) findViewById(R.id.recharge_detail_title);
        titleLine = findViewById(R.id.recharge_detail_title_line);
        backLayout.setOnClickListener(this);
        adapter = new RechargeDetailAdapter(this, records);
        listView.setAdapter(adapter);
        // Requests the next page when scrolling goes idle and the last visible position is the
        // final index (count minus one, for example 9 of 10 rows).
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && !noMoreData) {
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        page++;
                        loadRechargeDetails();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.top_back) {
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_detail_layout);
        initViews();
        // The first request is made after initViews, because the callbacks use the adapter and
        // views it sets up.
        loadRechargeDetails();
    }
}
