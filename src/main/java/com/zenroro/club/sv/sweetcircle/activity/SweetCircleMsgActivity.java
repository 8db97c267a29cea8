/*
 * Lists the likes the viewer has received in a ListView backed by the likes list. That list is
 * filled once, by a single POST made in onCreate with only the login parameters. The adapter uses
 * each row view as its own holder and binds avatar, liker name and time. Tapping a row opens
 * SweetCircleListActivity in detail mode for that like's moment.
 */
package com.zenroro.club.sv.sweetcircle.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.wealove.chat.R;
import com.zenroro.club.sv.adapter.HolderListAdapter;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.bean.http.SweetCircleMsgResponse;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The likes the viewer's moments got (/feed/social/zanlist, which also marks them read); a tap
 * opens that moment.
 */
public class SweetCircleMsgActivity extends BaseActivity {
    /**
     * Filled only by the one request in onCreate; the adapter and the click handler both read it
     * by position.
     */
    private final List<SweetCircleMsgResponse.Like> likes = new ArrayList<>();
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sweet_circle_msg);
        ((TextView) findViewById(R.id.top_title)).setText(R.string.sweet_circle_likes);
        findViewById(R.id.top_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView listView = (ListView) findViewById(R.id.sweet_circle_msg_list);
        // The row itself serves as the holder, so bindView looks up its child views again on every
        // bind.
        adapter = new HolderListAdapter<SweetCircleMsgResponse.Like, View>(this, likes, R.layout.sweet_circle_msg_item) {
            @Override
            protected View createHolder(View row) {
                return row;
            }

            @Override
            protected void bindView(View holder, SweetCircleMsgResponse.Like like, int position, View row) {
                CommonUtil.loadImageTransform(SweetCircleMsgActivity.this, like.getAppface(), R.drawable.default_newblogfaceico, (ImageView) row.findViewById(R.id.sweet_circle_msg_avatar));
                ((TextView) row.findViewById(R.id.sweet_circle_msg_text)).setText(getString(R.string.sweet_circle_liked, like.getUname()));
                ((TextView) row.findViewById(R.id.sweet_circle_msg_time)).setText(like.getTime());
            }
        };
        listView.setAdapter(adapter);
        // While likes is empty, whether before the response arrives, after a failure or after an
        // empty answer, the ListView shows this view instead of rows.
        listView.setEmptyView(findViewById(R.id.sweet_circle_msg_empty));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SweetCircleMsgActivity.this, SweetCircleListActivity.class);
                intent.putExtra("isDetail", true);
                // Reads the id from the same list position the adapter bound. It goes into the
                // isDetail and dynamic_id extras, which SweetCircleListActivity reads to load a
                // single moment.
                intent.putExtra("dynamic_id", likes.get(position).getDynamic_id());
                startActivity(intent);
            }
        });
        HttpRequestHelper.post(ServerConfig.getUrl("/feed/social/zanlist"), new RequestParams(CommonUtil.getLoginParams()), new JsonResponseHandler(SweetCircleMsgResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                List<SweetCircleMsgResponse.Like> data = ((SweetCircleMsgResponse) response).getData();
                // Rows are appended rather than replaced; the request runs once per onCreate, so
                // the list is still empty at that point.
                if (response.getResult() == 1 && data != null) {
                    likes.addAll(data);
                    adapter.notifyDataSetChanged();
                } else {
                    // A result other than 1, or missing data, toasts the server's message and
                    // keeps the list empty, so the empty view stays up.
                    CommonUtil.showToastWithAppContext(response.getMsg());
                }
            }

            @Override
            public void onFailure(Throwable error) {
                CommonUtil.showToastWithAppContext(getString(R.string.fail_to_net));
            }
        });
    }
}
