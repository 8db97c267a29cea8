/*
 * Hands each HallMasterData to a LiveNewViewHolder from live_new_list_item; setData swaps the
 * backing list, which may be null.
 */
package com.zenroro.club.sv.live.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zenroro.club.sv.bean.HallMasterData;
import com.zenroro.club.sv.live.holder.LiveNewViewHolder;
import com.wealove.chat.R;

import java.util.List;

/**
 * The new rooms' grid (the new tab, the hall's three-room row): one LiveNewViewHolder cell a room.
 */
public class HallMasterAdapter extends RecyclerView.Adapter<LiveNewViewHolder> {

    private List<HallMasterData> data;

    public HallMasterAdapter(List<HallMasterData> data) {
        this.data = data;
    }

    /**
     * Only replaces the reference; the caller has to call a notify method for the grid to redraw.
     */
    public void setData(List<HallMasterData> data) {
        this.data = data;
    }

    @Override
    public LiveNewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent's context, since the adapter holds none.
        return new LiveNewViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.live_new_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(LiveNewViewHolder holder, int position) {
        holder.bindItem(data.get(position), position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero cells, so the grid is just empty until data arrives.
        return data == null ? 0 : data.size();
    }
}
