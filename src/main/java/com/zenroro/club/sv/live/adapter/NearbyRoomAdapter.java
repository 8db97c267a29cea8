package com.zenroro.club.sv.live.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenroro.club.sv.bean.HallMasterData;
import com.zenroro.club.sv.live.holder.HallMasterViewHolder;
import com.wealove.chat.R;

import java.util.List;

/**
 * The followed or nearby rooms in the two-column grid of their tab: hall cells
 * (HallMasterViewHolder, kept in the cell's tag).
 */
public class NearbyRoomAdapter extends BaseAdapter {

    private final Activity activity;
    private final List<HallMasterData> rooms;

    public NearbyRoomAdapter(Activity activity, List<HallMasterData> rooms) {
        this.activity = activity;
        this.rooms = rooms;
    }

    @Override
    public int getCount() {
        return rooms.size();
    }

    @Override
    public HallMasterData getItem(int position) {
        return rooms.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HallMasterViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.live_hall_list_item, parent, false);
            holder = new HallMasterViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (HallMasterViewHolder) convertView.getTag();
        }
        holder.bindItem(getItem(position), position);
        return convertView;
    }
}
