package com.zenroro.club.sv.sweetcircle.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wealove.chat.R;

/**
 * The unread-likes row heading the feed: the last liker's avatar and the count.
 */
public class LoveViewHolder extends RecyclerView.ViewHolder {
    public final ImageView avatarView;
    public final TextView countView;

    public LoveViewHolder(View view) {
        super(view);
        avatarView = (ImageView) view.findViewById(R.id.sweet_circle_love_avatar);
        countView = (TextView) view.findViewById(R.id.sweet_circle_love_count);
    }
}
