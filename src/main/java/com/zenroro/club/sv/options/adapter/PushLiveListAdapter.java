/*
 * Fills each settings_user_item row with a PushLive host's avatar, with default_newblogfaceico as
 * the fallback, and nickname. This matches the block list rows. The row serves as its own holder,
 * so findViewById runs on every bind, and no tap handling is set.
 */
package com.zenroro.club.sv.options.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenroro.club.sv.adapter.HolderListAdapter;
import com.zenroro.club.sv.bean.http.PushLiveListResponse;
import com.zenroro.club.sv.util.CommonUtil;
import com.wealove.chat.R;

import java.util.List;

/**
 * Rows of the hosts whose going live is told: avatar and nickname.
 */
public class PushLiveListAdapter extends HolderListAdapter<PushLiveListResponse.PushLive, View> {

    /**
     * The list comes before the context here, the reverse of HolderListAdapter's order.
     */
    public PushLiveListAdapter(List<PushLiveListResponse.PushLive> users, Context context) {
        super(context, users, R.layout.settings_user_item);
    }

    @Override
    protected View createHolder(View row) {
        return row;
    }

    @Override
    protected void bindView(View holder, PushLiveListResponse.PushLive user, int position, View row) {
        CommonUtil.loadImageTransform(context, user.getAppface(), R.drawable.default_newblogfaceico,
                (ImageView) row.findViewById(R.id.settings_user_icon));
        ((TextView) row.findViewById(R.id.settings_user_name)).setText(user.getNickname());
    }
}
