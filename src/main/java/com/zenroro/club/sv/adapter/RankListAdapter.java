package com.zenroro.club.sv.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenroro.club.sv.bean.CouponHttpResponse;
import com.zenroro.club.sv.my.activity.UserInfoActivity;
import com.zenroro.club.sv.util.CommonUtil;
import com.wealove.chat.R;

import java.util.List;

/**
 * Rows of one ranking list: place, avatar, nickname and, when the server asks for it (showScore 1),
 * the value the list is ranked by (charm for the 女神 lists, wealth for the 富豪 lists). A row opens
 * the user's profile.
 */
public class RankListAdapter extends HolderListAdapter<CouponHttpResponse.CouponClass, RankListAdapter.ViewHolder> {
    private final int showScore;
    private final String tabName;

    public RankListAdapter(List<CouponHttpResponse.CouponClass> ranks, Context context, int showScore, String tabName) {
        super(context, ranks, R.layout.rank_list_item_layout);
        this.showScore = showScore;
        this.tabName = tabName;
    }

    @Override
    protected ViewHolder createHolder(View row) {
        ViewHolder holder = new ViewHolder();
        holder.place = (TextView) row.findViewById(R.id.rank_item_place);
        holder.avatar = (ImageView) row.findViewById(R.id.rank_item_avatar);
        holder.nickname = (TextView) row.findViewById(R.id.rank_item_nickname);
        holder.value = (TextView) row.findViewById(R.id.rank_item_value);
        return holder;
    }

    @Override
    protected void bindView(ViewHolder holder, CouponHttpResponse.CouponClass item, int position, View row) {
        holder.place.setText(String.valueOf(position + 1));
        // The first three places stand out.
        holder.place.setTextColor(context.getResources().getColor(position < 3 ? R.color.rank_top_place : R.color.gray_99));
        holder.nickname.setText(item.getNickname());
        CommonUtil.loadImageTransform(context, item.getAppface(), R.drawable.default_newblogfaceico, holder.avatar);
        if (showScore == 1) {
            String unit = tabName != null && tabName.contains("富豪") ? "财富值 " : "魅力值 ";
            holder.value.setText(unit + item.getValue());
            holder.value.setVisibility(View.VISIBLE);
        } else {
            holder.value.setVisibility(View.GONE);
        }
        // A row opens the profile of the user it shows.
        row.setOnClickListener(v -> context.startActivity(new Intent(context, UserInfoActivity.class)
                .putExtra("touid", Integer.valueOf(item.getUid())).putExtra("appface", item.getAppface())));
    }

    static class ViewHolder {
        TextView place;
        ImageView avatar;
        TextView nickname;
        TextView value;
    }
}
