/*
 * Shows the room's top users as a row of room_item_top_user cells. The adapter keeps the caller's
 * Vector itself, so getItemCount and onBindViewHolder read whatever it holds at that moment. The
 * caller must notify the adapter after changing it. The placeholder entry gets the more icon and a
 * plus-prefixed count and takes no taps. Every other user gets an avatar, or the default one when
 * mystery is above 0, and a formatted score.
 */
package com.zenroro.club.sv.online.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenroro.club.sv.room.bean.RoomUserInfo;
import com.zenroro.club.sv.util.CommonUtil;
import com.wealove.chat.R;

import java.util.Vector;

/**
 * The room's top users as a row of avatars with their contribution. The "-10001" placeholder at
 * the end shows how many more users are online. The list is the caller's Vector, read at bind
 * time; a tap reports the position in it.
 */
public class RoomUserAdapter extends RecyclerView.Adapter<RoomUserAdapter.UserHolder> {

    /**
     * Gets the tapped cell and its current position in the Vector.
     */
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    private final Context context;
    private final Vector<RoomUserInfo> users;
    private ItemClickListener itemClickListener;

    public RoomUserAdapter(Context context, Vector<RoomUserInfo> users) {
        this.context = context;
        this.users = users;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public UserHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UserHolder(LayoutInflater.from(context).inflate(R.layout.room_item_top_user, parent, false));
    }

    @Override
    public void onBindViewHolder(final UserHolder holder, int position) {
        RoomUserInfo info = users.get(position);
        // The constant comes first, so a null uid does not throw; it is treated as a normal user.
        if ("-10001".equals(info.getUid())) {
            holder.avatar.setImageResource(R.drawable.room_user_more);
            holder.score.setText("+" + CommonUtil.formatCount(info.getScore(), false));
            // Cleared because this holder may have shown a user before being recycled, and that
            // old listener would still report taps.
            holder.itemView.setOnClickListener(null);
            return;
        }
        // Any mystery above 0 shows the default picture and loads no avatar.
        if (info.getMystery() > 0) {
            holder.avatar.setImageResource(R.drawable.default_newblogfaceico);
        } else {
            CommonUtil.loadCenterCropImage(context, info.getAppface(), R.drawable.default_newblogfaceico, holder.avatar);
        }
        holder.score.setText(CommonUtil.formatCount(info.getScore(), false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when tapped, not taken from bind, so it stays right after
                // inserts or removals. Taps that come while it is NO_POSITION are dropped.
                int pos = holder.getAdapterPosition();
                if (itemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    itemClickListener.onItemClick(v, pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    static class UserHolder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView score;

        UserHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.top_user_avatar);
            score = itemView.findViewById(R.id.top_user_score);
        }
    }
}
