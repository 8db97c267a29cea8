/*
 * onCreate wires the ListView to an ArrayAdapter over rows, then load posts the login params plus
 * roomid. The success callback rebuilds rows from the response and toggles the empty text. rows is
 * shared with the adapter, so it is refilled in place and followed by notifyDataSetChanged.
 */
package com.zenroro.club.sv.live.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.bean.http.GoldCouponResponse;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.room.bean.RoomUserInfo;
import com.zenroro.club.sv.util.CommonUtil;
import com.wealove.chat.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 金券贡献榜 of a user (extra "roomid": the anchor's or user's uid): the total received and the
 * fans who contributed, loaded from /live/fans/contribution.
 */
public class UserGoldCouponActivity extends BaseActivity {

    private TextView totalText;
    private TextView emptyText;
    private ArrayAdapter<String> adapter;
    /**
     * Backing list of the adapter; replacing the object instead of clearing it would leave the
     * adapter showing the old rows.
     */
    private final List<String> rows = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_gold_coupon);
        totalText = findViewById(R.id.gold_coupon_total);
        emptyText = findViewById(R.id.gold_coupon_empty);
        ListView listView = findViewById(R.id.gold_coupon_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        listView.setAdapter(adapter);
        findViewById(R.id.gold_coupon_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        load(getIntent().getStringExtra("roomid"));
    }

    private void load(String roomId) {
        HashMap<String, String> params = CommonUtil.getLoginParams();
        // A missing extra is sent as an empty roomid rather than left out.
        params.put("roomid", roomId == null ? "" : roomId);
        HttpRequestHelper.post(ServerConfig.getUrl("/live/fans/contribution"), new RequestParams(params),
                new JsonResponseHandler(GoldCouponResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        // Any result other than 1 shows the server's message and keeps whatever
                        // rows were shown before.
                        if (response.getResult() != 1) {
                            CommonUtil.showToast(UserGoldCouponActivity.this, response.getMsg());
                            return;
                        }
                        // The cast holds because the handler was built with
                        // GoldCouponResponse.class.
                        GoldCouponResponse.GoldCoupon data = ((GoldCouponResponse) response).getData();
                        // Cleared before refilling so a second load does not append to the first;
                        // with null data the list ends up empty while totalText keeps its previous
                        // text.
                        rows.clear();
                        if (data != null) {
                            totalText.setText(getString(R.string.gold_coupon_total, data.getTotal()));
                            if (data.getList() != null) {
                                int rank = 1;
                                for (RoomUserInfo user : data.getList()) {
                                    // Ranks follow the server's order starting at 1, e.g. the
                                    // second entry becomes "2. nickname    score".
                                    rows.add(rank++ + ". " + user.getNickname() + "    " + user.getScore());
                                }
                            }
                        }
                        // The empty text shows whenever no rows were added, including null data or
                        // a null list.
                        emptyText.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        // A network failure only toasts; the list is not touched.
                        CommonUtil.showToast(UserGoldCouponActivity.this, getString(R.string.fail_to_net));
                    }
                });
    }
}
