package com.zenroro.club.sv.live.adapter;

import android.app.Activity;
import android.view.View;

import com.zenroro.club.sv.adapter.HolderListAdapter;
import com.zenroro.club.sv.bean.HallMasterData;
import com.zenroro.club.sv.live.holder.HallMasterViewHolder;
import com.wealove.chat.R;

import java.util.List;

/**
 * The followed or nearby rooms in the two-column grid of their tab: hall cells
 * (HallMasterViewHolder, kept in the cell's tag).
 */
public class NearbyRoomAdapter extends HolderListAdapter<HallMasterData, HallMasterViewHolder> {

    public NearbyRoomAdapter(Activity activity, List<HallMasterData> rooms) {
        super(activity, rooms, R.layout.live_hall_list_item);
    }

    @Override
    protected HallMasterViewHolder createHolder(View row) {
        return new HallMasterViewHolder(row);
    }

    @Override
    protected void bindView(HallMasterViewHolder holder, HallMasterData item, int position, View row) {
        holder.bindItem(item, position);
    }
}
