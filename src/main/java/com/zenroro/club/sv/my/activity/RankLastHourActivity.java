/*
 * Requests the last-hour ranking once when the screen opens and shows progress until the reply. A
 * successful reply with a non-empty rank list fills the list view through RankListAdapter, passing
 * the reply's show_score value. Any other outcome shows the empty text view instead: the
 * network-failure string, "暂无数据" for an empty list, or the server message for a rejected request.
 */
package com.zenroro.club.sv.my.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.adapter.RankListAdapter;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.bean.CouponHttpResponse;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.util.CommonUtil;
import com.wealove.chat.R;

import java.util.HashMap;

/**
 * 上小时女神榜: the goddess ranking of the hour that has just ended, opened from the top-three block
 * of the hour tab in NewRankingListActivity.
 */
public class RankLastHourActivity extends BaseActivity implements View.OnClickListener {
    private ListView listView;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank_last_hour);
        ((TextView) findViewById(R.id.top_title)).setText("上小时女神榜");
        findViewById(R.id.top_back).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.rank_last_hour_list);
        emptyView = (TextView) findViewById(R.id.rank_last_hour_empty);
        loadRank();
    }

    private void loadRank() {
        loading();
        HashMap<String, String> params = CommonUtil.getLoginParams();
        params.put("type", "rcost");
        params.put("daytype", "lasthour");
        HttpRequestHelper.post(ServerConfig.getUrl("/rank/getrank"), new RequestParams(params),
                new JsonResponseHandler(CouponHttpResponse.class) {
                    @Override
                    public void onFailure(Throwable error) {
                        dismissProgerssDialog();
                        emptyView.setText(getString(R.string.fail_to_net));
                        emptyView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        dismissProgerssDialog();
                        // The cast works because the handler was built with
                        // CouponHttpResponse.class. data may still be null, and the next line
                        // checks for that.
                        CouponHttpResponse.Coupon data = ((CouponHttpResponse) response).getData();
                        // All four checks must pass; for example, result 1 with an empty rank list
                        // goes to the else branch.
                        if (response.getResult() == 1 && data != null && data.getRank() != null
                                && data.getRank().size() > 0) {
                            emptyView.setVisibility(View.GONE);
                            listView.setAdapter(new RankListAdapter(data.getRank(), RankLastHourActivity.this,
                                    data.getShow_score(), "小时女神"));
                        } else {
                            // Result 1 here means the data or rank list was missing or empty, so a
                            // fixed text is shown; any other result shows the server's message.
                            emptyView.setText(response.getResult() == 1 ? "暂无数据" : response.getMsg());
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.top_back) {
            finish();
        }
    }
}
