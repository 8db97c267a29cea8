/*
 * The constructor looks up every shared view of a moment row once and gives the comment list its
 * layout manager and adapter, so the subclasses add only their media views. The layout must hold
 * each id with the view type it is cast to. Otherwise construction fails with a ClassCastException
 * or, for a missing comment list, a NullPointerException.
 */
package com.zenroro.club.sv.sweetcircle.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wealove.chat.R;
import com.zenroro.club.sv.sweetcircle.adapter.CommentListAdapter;
import com.zenroro.club.sv.sweetcircle.view.ExpandTextView;
import com.zenroro.club.sv.sweetcircle.view.LikeButton;

/**
 * A moment's row (layout sweet_circle_list_item): the poster, the text, the like, gift, comment and
 * more buttons and the comment lines; the subclasses fill its media part.
 */
public class DynamicViewHolder extends RecyclerView.ViewHolder {
    /**
     * Stores the view type given at creation, so code holding the holder can tell which row kind
     * it was built for.
     */
    public final int viewType;
    public final ImageView avatarView;
    public final TextView nameView;
    public final TextView levelView;
    public final View recommendView;
    public final TextView statusView;
    public final TextView readCountView;
    public final TextView likeCountView;
    public final View followView;
    public final ImageView likeIconView;
    /**
     * Cast to LikeButton, the burst view whose toggle plays the like animation over the heart.
     */
    public final LikeButton likeButton;
    public final View giftButton;
    public final View commentButton;
    public final TextView timeView;
    public final ExpandTextView contentView;
    public final View moreView;
    public final View commentLayout;
    public final RecyclerView commentListView;
    public final View moreCommentView;

    public DynamicViewHolder(View view, int viewType) {
        super(view);
        this.viewType = viewType;
        avatarView = (ImageView) view.findViewById(R.id.sweet_circle_item_avatar);
        nameView = (TextView) view.findViewById(R.id.sweet_circle_item_name);
        levelView = (TextView) view.findViewById(R.id.sweet_circle_item_level);
        recommendView = view.findViewById(R.id.sweet_circle_item_recommend);
        statusView = (TextView) view.findViewById(R.id.sweet_circle_item_status);
        readCountView = (TextView) view.findViewById(R.id.sweet_circle_item_read_count);
        likeCountView = (TextView) view.findViewById(R.id.sweet_circle_item_like_count);
        followView = view.findViewById(R.id.sweet_circle_item_follow);
        likeIconView = (ImageView) view.findViewById(R.id.sweet_circle_item_like_icon);
        likeButton = (LikeButton) view.findViewById(R.id.sweet_circle_item_like_button);
        giftButton = view.findViewById(R.id.sweet_circle_item_gift);
        commentButton = view.findViewById(R.id.sweet_circle_item_comment);
        timeView = (TextView) view.findViewById(R.id.sweet_circle_item_time);
        contentView = (ExpandTextView) view.findViewById(R.id.sweet_circle_item_content);
        moreView = view.findViewById(R.id.sweet_circle_item_more);
        commentLayout = view.findViewById(R.id.sweet_circle_item_comment_layout);
        commentListView = (RecyclerView) view.findViewById(R.id.sweet_circle_item_comment_list);
        // Each row keeps one CommentListAdapter for its lifetime. A row's comments are filled by
        // passing data to this adapter through setData, not by creating a new adapter on each
        // bind.
        commentListView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        commentListView.setAdapter(new CommentListAdapter());
        moreCommentView = view.findViewById(R.id.sweet_circle_item_more_comment);
    }
}
