/*
 * Shows a paged list of present records fetched from the /account/convert_list endpoint. Page 1
 * loads when the screen is created, and the next page loads each time the list stops scrolling
 * with its last row visible. The page counter and the noMoreData flag are shared between the
 * scroll listener, which advances the page before requesting, and the response callbacks, which
 * step the page back on failure or a non-1 result so the same page is asked for again on the next
 * scroll. Rows go into the details list the adapter holds, and the adapter is told to redraw after
 * each append.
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
import com.zenroro.club.sv.bean.http.PresentDetailResponse;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.wallet.adapter.PresentDetailAdapter;
import com.zenroro.club.sv.util.CommonUtil;
import com.wealove.chat.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PresentDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Backing list handed to the adapter in initViews; it is changed in place (cleared on page 1,
     * appended otherwise), so the adapter keeps seeing the same instance.
     */
    private ArrayList<PresentDetailResponse.PresentDetail> details = new ArrayList<>();
    private PresentDetailAdapter adapter;
    private LinearLayout noContentLayout;
    private LinearLayout titleLayout;
    private TextView titleView;
    private RelativeLayout backLayout;
    private ListView listView;
    private View titleLine;
    /**
     * One-based page number sent as the page parameter; the scroll listener bumps it before a
     * load, and the callbacks lower it again when that load fails, never below 1.
     */
    private int page = 1;
    /**
     * Set once a later page comes back empty, after which the scroll listener stops requesting
     * pages; nothing in this class sets it back to false.
     */
    private boolean noMoreData = false;

    /**
     * Posts the login params plus the current page, and handles the reply in the callbacks below;
     * both callbacks close the progress dialog that loading() opens.
     */
    private void loadPresentDetails() {
        loading();
        HashMap data = CommonUtil.getLoginParams();
        data.put("page", page + "");
        HttpRequestHelper.post(ServerConfig.getUrl("/account/convert_list"), new RequestParams(data), new JsonResponseHandler(PresentDetailResponse.class) {
            public void onFailure(Throwable error) {
                dismissProgerssDialog();
                // Undoes the scroll listener's increment, so if page 3 failed the counter returns
                // to 2 and the next scroll asks for 3 again; page 1 is left alone since it was
                // never incremented.
                if (page > 1) {
                    page--;
                }
                CommonUtil.showToast(getApplicationContext(), PresentDetailActivity.this.getString(R.string.fail_to_net));
            }

            public void onSuccess(HttpBaseResponse response) {
                dismissProgerssDialog();
                if (response.getResult() == 1) {
                    PresentDetailResponse presentDetailResponse = (PresentDetailResponse) response;
                    if (presentDetailResponse != null && presentDetailResponse.getData() != null) {
                        // A non-empty page shows the list and header and hides the empty state,
                        // which an earlier empty page 1 may have shown.
                        if (presentDetailResponse.getData().getList().size() > 0) {
                            noContentLayout.setVisibility(View.GONE);
                            titleLayout.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.VISIBLE);
                            titleLine.setVisibility(View.VISIBLE);
                            // Page 1 replaces the current rows instead of appending, so a first
                            // page is not stacked on top of old rows.
                            if (page == 1) {
                                details.clear();
                            }
                            details.addAll(presentDetailResponse.getData().getList());
                            adapter.notifyDataSetChanged();
                        } else if (page == 1) {
                            noContentLayout.setVisibility(View.VISIBLE);
                            titleLayout.setVisibility(View.GONE);
                            listView.setVisibility(View.GONE);
                            titleLine.setVisibility(View.GONE);
                        } else {
                            // An empty later page marks the end of the data; rows already shown
                            // stay, and the page counter is not rolled back.
                            noMoreData = true;
                        }
                    }
                } else {
                    // A result other than 1 is handled like a network failure: the page is rolled
                    // back and the server's message is shown.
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
        titleView.setText(getString(R.string.present_detail_title));
        listView = (ListView) findViewById(R.id.present_detail_list);
        noContentLayout = (LinearLayout) findViewById(R.id.no_content);
        titleLayout = (LinearLayout) findViewById(R.id.present_detail_title);
        titleLine = findViewById(R.id.present_detail_title_line);
        backLayout.setOnClickListener(this);
        adapter = new PresentDetailAdapter(this, details);
        listView.setAdapter(adapter);
        // Paging trigger: when scrolling stops and the last visible position equals count minus
        // one (for example 20 rows with position 19 visible), the next page is requested.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && !noMoreData) {
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        page++;
                        loadPresentDetails();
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
        setContentView(R.layout.activity_present_detail_layout);
        initViews();
        // Page 1 is requested only after initViews has created the views and adapter that the
        // callbacks write into.
        loadPresentDetails();
    }
}
