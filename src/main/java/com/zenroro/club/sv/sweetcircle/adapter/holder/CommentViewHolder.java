package com.zenroro.club.sv.sweetcircle.adapter.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.wealove.chat.R;

/**
 * A comment or gift line: the text, and for a gift its (animated) icon.
 */
public class CommentViewHolder extends RecyclerView.ViewHolder {
    public final SimpleDraweeView giftView;
    public final TextView contentView;

    public CommentViewHolder(View view) {
        super(view);
        giftView = (SimpleDraweeView) view.findViewById(R.id.sweet_circle_comment_gift);
        contentView = (TextView) view.findViewById(R.id.sweet_circle_comment_content);
    }
}
