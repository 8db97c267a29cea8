/*
 * Binds each found user into a search_result_item_layout row. The row itself serves as the holder,
 * so every bind finds its views again with findViewById. A tap opens UserInfoActivity for that
 * user.
 */
package com.zenroro.club.sv.newlike.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenroro.club.sv.adapter.HolderListAdapter;
import com.zenroro.club.sv.bean.recyclerview.recommend.RecommendItem;
import com.zenroro.club.sv.my.activity.UserInfoActivity;
import com.zenroro.club.sv.util.CommonUtil;
import com.wealove.chat.R;

import java.util.List;

/** The users a number search found: avatar, nickname, sex and age; a tap opens the profile. */
public class SearchResultAdapter extends HolderListAdapter<RecommendItem, View> {

    public SearchResultAdapter(Context context, List<RecommendItem> users) {
        super(context, users, R.layout.search_result_item_layout);
    }

    @Override
    protected View createHolder(View row) {
        // No separate holder object: the row is handed back and arrives again as holder in
        // bindView.
        return row;
    }

    @Override
    protected void bindView(View holder, final RecommendItem user, int position, View row) {
        CommonUtil.loadImageTransform(context, user.getAppface(), R.drawable.default_newblogfaceico,
                (ImageView) row.findViewById(R.id.search_result_item_avatar));
        ((TextView) row.findViewById(R.id.search_result_item_nickname)).setText(user.getNickname());
        CommonUtil.setSexAge((TextView) row.findViewById(R.id.search_result_item_age), user.getSex(), user.getAge());
        // The listener is replaced on every bind, so a recycled row opens the user it shows now,
        // not the one it first showed.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserInfoActivity.class);
                // The avatar travels under the key appface. RecommendItemViewHolder sends its
                // screenshot under webappface instead.
                intent.putExtra("touid", user.getUid());
                intent.putExtra("appface", user.getAppface());
                context.startActivity(intent);
            }
        });
    }
}
