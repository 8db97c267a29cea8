/*
 * Lists the medals earned by the user whose id arrives as the touid extra, fetched from the user
 * space endpoint. The title and the button leading to one's own medal page depend on whether that
 * id equals the logged-in uid. The reply fills a shared list that MedalAdapter renders, or shows
 * the empty view when the request result is not 1 or there are no medals. Some medal rows and a
 * fixed button open the royal event page in BannerWebViewActivity.
 */
package com.zenroro.club.sv.my.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.bean.HonorTag;
import com.zenroro.club.sv.bean.http.like.ToUserRoomInfoResponse;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.data.cache.DeviceInfo;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.live.activity.BannerWebViewActivity;
import com.zenroro.club.sv.util.CommonUtil;
import com.wealove.chat.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MedalActivity extends BaseActivity {

    private String targetUid;
    private View listLayout;
    private View emptyView;
    private MedalAdapter adapter;
    /**
     * Filled by the response handler and read by MedalAdapter; it is cleared and refilled on each
     * successful load before the adapter is notified.
     */
    private List<HonorTag> honors = new ArrayList<HonorTag>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medal_layout);
        // Compared as a string with the uid from DeviceInfo to tell one's own page from
        // someone else's.
        targetUid = getIntent().getStringExtra("touid");
        TextView topTitleView = (TextView) findViewById(R.id.top_title);
        findViewById(R.id.top_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listLayout = findViewById(R.id.activity_medal_list_layout);
        View jumpToMy = findViewById(R.id.activity_medal_jump_to_my);
        // Opens a new MedalActivity on top of this one for the logged-in uid; the button is hidden
        // on one's own page.
        jumpToMy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MedalActivity.this, MedalActivity.class);
                intent.putExtra("touid", DeviceInfo.getInstance().getUid() + "");
                startActivity(intent);
            }
        });
        ListView listView = (ListView) findViewById(R.id.activity_medal_list);
        adapter = new MedalAdapter();
        listView.setAdapter(adapter);
        emptyView = findViewById(R.id.activity_medal_empty);

        View jumpBtn = findViewById(R.id.activity_medal_jump_btn);
        // Always opens the royal event page, whatever user is shown.
        jumpBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MedalActivity.this, BannerWebViewActivity.class);
                intent.putExtra("title", "贵族中心");
                intent.putExtra("hall_master_data", ServerConfig.getUrl("/event/royal"));
                startActivity(intent);
            }
        });

        // The uid is turned into a string with + "" so it can be compared with the string extra.
        if ((DeviceInfo.getInstance().getUid() + "").equals(targetUid)) {
            topTitleView.setText("我的荣誉");
            jumpToMy.setVisibility(View.GONE);
        } else {
            topTitleView.setText("Ta的荣誉");
            jumpToMy.setVisibility(View.VISIBLE);
        }

        loadMedals();
    }

    /**
     * Posts the login parameters plus touid and shows either the medal list or the empty view,
     * depending on the reply.
     */
    public void loadMedals() {
        HashMap<String, String> map = CommonUtil.getLoginParams();
        map.put("touid", targetUid + "");
        HttpRequestHelper.post(ServerConfig.getUrl("/v1-1/user/space"), new RequestParams(map), new JsonResponseHandler(ToUserRoomInfoResponse.class) {

            @Override
            public void onFailure(Throwable error) {
                // On network failure only a toast appears; list and empty views keep their
                // visibility.
                CommonUtil.showToast(getApplicationContext(), getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    ToUserRoomInfoResponse spaceResponse = (ToUserRoomInfoResponse) response;
                    // Every level of the reply is null-checked, so a missing data, honor or medal
                    // part falls to the empty view.
                    if (spaceResponse.getData() != null && spaceResponse.getData().getHonor() != null && spaceResponse.getData().getHonor().getMedal() != null
                            && spaceResponse.getData().getHonor().getMedal().size() > 0) {
                        emptyView.setVisibility(View.GONE);
                        listLayout.setVisibility(View.VISIBLE);
                        honors.clear();
                        honors.addAll(spaceResponse.getData().getHonor().getMedal());
                        adapter.notifyDataSetChanged();
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                        listLayout.setVisibility(View.GONE);
                    }
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    listLayout.setVisibility(View.GONE);
                }
            }


        });
    }

    /**
     * Renders one row per HonorTag in honors, recycling rows through MedalViewHolder.
     */
    public class MedalAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (honors == null) {
                return 0;
            }
            return honors.size();
        }

        @Override
        public Object getItem(int position) {
            return honors.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MedalViewHolder holder = null;
            // A new row is inflated only when none is offered for reuse; its child views are
            // stored in the tag so reused rows skip findViewById.
            if (convertView == null) {
                holder = new MedalViewHolder();
                convertView = LayoutInflater.from(MedalActivity.this).inflate(R.layout.medal_item_layout, null);
                holder.iconView = (ImageView) convertView.findViewById(R.id.medal_item_icon);
                holder.titleView = (TextView) convertView.findViewById(R.id.medal_item_title);
                holder.contentView = (TextView) convertView.findViewById(R.id.medal_item_content);
                holder.honorJumpView = (TextView) convertView.findViewById(R.id.medal_item_honor_jump);
                convertView.setTag(holder);
            } else {
                holder = (MedalViewHolder) convertView.getTag();
            }

            HonorTag honorTag = honors.get(position);
            // The icon URL comes from the medal category and the tag's hid.
            Glide.with(getApplicationContext()).load(ServerConfig.getHonorImageUrlById("medal", honorTag.getHid())).into(holder.iconView);

            // Null text is written as an empty string so a reused row does not show the previous
            // medal's title.
            if (honorTag.getTitle() != null) {
                holder.titleView.setText(honorTag.getTitle());
            } else {
                holder.titleView.setText("");
            }

            if (honorTag.getExp() != null) {
                holder.contentView.setText(honorTag.getExp());
            } else {
                holder.contentView.setText("");
            }

            // Only hid values 3011 through 3016 inclusive get the link; every other row hides it,
            // which also resets reused rows.
            if (honorTag.getHid() >= 3011 && honorTag.getHid() <= 3016) {
                holder.honorJumpView.setVisibility(View.VISIBLE);

                // The link text depends on whether the page shows the logged-in user's medals.
                if ((DeviceInfo.getInstance().getUid() + "").equals(targetUid)) {
                    holder.honorJumpView.setText("了解我的特权 >");
                } else {
                    holder.honorJumpView.setText("我也想成为贵族 >");
                }

                holder.honorJumpView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MedalActivity.this, BannerWebViewActivity.class);
                        intent.putExtra("title", "贵族中心");
                        intent.putExtra("hall_master_data", ServerConfig.getUrl("/event/royal"));
                        startActivity(intent);
                    }
                });
            } else {
                holder.honorJumpView.setVisibility(View.GONE);
            }

            return convertView;
        }

        /**
         * Row view cache stored as the convertView tag.
         */
        class MedalViewHolder {

            public TextView honorJumpView;
            private ImageView iconView;
            private TextView titleView;
            private TextView contentView;
        }
    }
}
