package com.zenroro.club.sv.options.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenroro.club.sv.bean.http.PushLiveListResponse;
import com.zenroro.club.sv.util.CommonUtil;
import com.wealove.chat.R;

import java.util.List;

/**
 * Rows of the hosts whose going live is told: avatar and nickname.
 */
public class PushLiveListAdapter extends BaseAdapter {
    private final List<PushLiveListResponse.PushLive> users;
    private final Context context;

    public PushLiveListAdapter(List<PushLiveListResponse.PushLive> users, Context context) {
        this.users = users;
        this.context = context;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.settings_user_item, parent, false);
        }
        PushLiveListResponse.PushLive user = users.get(position);
        CommonUtil.loadImageTransform(context, user.getAppface(), R.drawable.default_newblogfaceico,
                (ImageView) convertView.findViewById(R.id.settings_user_icon));
        ((TextView) convertView.findViewById(R.id.settings_user_name)).setText(user.getNickname());
        return convertView;
    }
}
