/*
 * Hands each HallMasterData to a HallMasterViewHolder inflated from live_hall_list_item; the
 * holder does all the binding from the item and its position.
 */
package com.zenroro.club.sv.live.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zenroro.club.sv.bean.HallMasterData;
import com.zenroro.club.sv.live.holder.HallMasterViewHolder;
import com.wealove.chat.R;

import java.util.List;

/**
 * The "guess you like" rooms under the follow and nearby lists: hall cells (HallMasterViewHolder).
 */
public class GuessRoomAdapter extends RecyclerView.Adapter<HallMasterViewHolder> {

    private final Activity activity;
    /**
     * Kept by reference: the caller changes this list and must notify the adapter itself.
     */
    private final List<HallMasterData> rooms;

    public GuessRoomAdapter(Activity activity, List<HallMasterData> rooms) {
        this.activity = activity;
        this.rooms = rooms;
    }

    @Override
    public HallMasterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against parent without attaching, since RecyclerView adds the view itself.
        return new HallMasterViewHolder(LayoutInflater.from(activity).inflate(R.layout.live_hall_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(HallMasterViewHolder holder, int position) {
        holder.bindItem(rooms.get(position), position);
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the list, so it must not be null.
        return rooms.size();
    }
}
