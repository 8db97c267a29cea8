package com.zenroro.club.sv.newlike.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenroro.club.sv.bean.recyclerview.recommend.RecommendItem;
import com.zenroro.club.sv.my.activity.UserInfoActivity;
import com.zenroro.club.sv.util.CommonUtil;
import com.wealove.chat.R;

import java.util.List;

/** The users a number search found: avatar, nickname, sex and age; a tap opens the profile. */
public class SearchResultAdapter extends BaseAdapter {

    private final Context context;
    private final List<RecommendItem> users;

    public SearchResultAdapter(Context context, List<RecommendItem> users) {
        this.context = context;
        this.users = users;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.search_result_item_layout, parent, false);
        }
        final RecommendItem user = users.get(position);
        CommonUtil.loadImageTransform(context, user.getAppface(), R.drawable.default_newblogfaceico,
                (ImageView) convertView.findViewById(R.id.search_result_item_avatar));
        ((TextView) convertView.findViewById(R.id.search_result_item_nickname)).setText(user.getNickname());
        CommonUtil.setSexAge((TextView) convertView.findViewById(R.id.search_result_item_age), user.getSex(), user.getAge());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserInfoActivity.class);
                intent.putExtra("touid", user.getUid());
                intent.putExtra("appface", user.getAppface());
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}
