/*
 * Fills each settings_user_item row with a blocked user's avatar, with default_newblogfaceico as
 * the fallback image, and nickname. The row is its own holder, so its views are found again on
 * each bind. No tap handling is set here.
 */
package com.zenroro.club.sv.options.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenroro.club.sv.adapter.HolderListAdapter;
import com.zenroro.club.sv.bean.Friends;
import com.zenroro.club.sv.util.CommonUtil;
import com.wealove.chat.R;

import java.util.List;

/**
 * Rows of the block list: avatar and nickname.
 */
public class BlackListAdapter extends HolderListAdapter<Friends, View> {

    /**
     * Takes the list before the context, the reverse of the superclass constructor's order.
     */
    public BlackListAdapter(List<Friends> users, Context context) {
        super(context, users, R.layout.settings_user_item);
    }

    @Override
    protected View createHolder(View row) {
        return row;
    }

    @Override
    protected void bindView(View holder, Friends user, int position, View row) {
        CommonUtil.loadImageTransform(context, user.getAppface(), R.drawable.default_newblogfaceico,
                (ImageView) row.findViewById(R.id.settings_user_icon));
        ((TextView) row.findViewById(R.id.settings_user_name)).setText(user.getNickname());
    }
}
