/*
 * Maps each kind of list item to a row layout and then builds the matching view holder from that
 * layout id. Each item calls the type overload that fits its own class, so the overload chosen at
 * compile time picks the layout. The adapter uses that layout id as the view type, inflates it and
 * passes it back to createViewHolder. Screens subclass it and override clickItem to react to taps
 * by position.
 */
package com.zenroro.club.sv.bean.recyclerview;

import android.view.View;

import com.zenroro.club.sv.bean.HallMasterData;
import com.zenroro.club.sv.bean.recyclerview.diver.Diver;
import com.zenroro.club.sv.bean.recyclerview.live.NewLiveList;
import com.zenroro.club.sv.bean.recyclerview.recommend.RecommendBanner;
import com.zenroro.club.sv.bean.recyclerview.recommend.RecommendItem;
import com.zenroro.club.sv.live.holder.HallMasterViewHolder;
import com.zenroro.club.sv.live.holder.TopRecommendViewHolder;
import com.zenroro.club.sv.newlike.holder.RecommendBannerViewHolder;
import com.zenroro.club.sv.newlike.holder.RecommendItemViewHolder;
import com.wealove.chat.R;

/**
 * Names the row layout of each kind of list item and builds its row. A screen overrides clickItem
 * to hear a row's clicks by position.
 */
public class ListTypeFactory {

    public int type(RecommendItem item) {
        return R.layout.new_like_recommend_item_layout;
    }

    public int type(RecommendBanner banner) {
        return R.layout.new_like_recommend_banner_layout;
    }

    public int type(HallMasterData room) {
        return R.layout.live_hall_list_item;
    }

    public int type(NewLiveList rooms) {
        return R.layout.live_hall_top_recommend;
    }

    public int type(Diver diver) {
        return R.layout.live_hall_diver;
    }

    /**
     * Layout ids are tested one by one; any id not matched, including the recommend item layout,
     * falls through to RecommendItemViewHolder, so a new item type needs its own branch here.
     */
    public BetterViewHolder createViewHolder(int type, View itemView) {
        if (type == R.layout.live_hall_list_item) {
            // The one holder built here without a reference to this factory.
            return new HallMasterViewHolder(itemView);
        }
        if (type == R.layout.live_hall_top_recommend) {
            return new TopRecommendViewHolder(itemView, this);
        }
        if (type == R.layout.live_hall_diver) {
            // Divider rows show no data, so binding does nothing.
            return new BetterViewHolder(itemView, this) {
                @Override
                public void bindItem(Visitable visitable, int position) {
                }
            };
        }
        if (type == R.layout.new_like_recommend_banner_layout) {
            return new RecommendBannerViewHolder(itemView, this);
        }
        return new RecommendItemViewHolder(itemView, this);
    }

    /**
     * Empty by default, so taps do nothing unless a subclass overrides it.
     */
    public void clickItem(int position) {
    }
}
