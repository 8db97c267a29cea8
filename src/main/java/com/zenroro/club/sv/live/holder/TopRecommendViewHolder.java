/*
 * Shows the top-recommendation block of the hall list: a nested three-column grid of hosts driven
 * by a HallMasterAdapter, plus a view that reports a request for the full list. The holder creates
 * one adapter up front with no data. Each bindItem hands that adapter the NewLiveList's items and
 * redraws the whole grid.
 */
package com.zenroro.club.sv.live.holder;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.zenroro.club.sv.base.ui.view.ItemSpaceDecoration;
import com.zenroro.club.sv.base.ui.view.scrollview.NoScrollRecyclerView;
import com.zenroro.club.sv.bean.recyclerview.BetterViewHolder;
import com.zenroro.club.sv.bean.recyclerview.ListTypeFactory;
import com.zenroro.club.sv.bean.recyclerview.Visitable;
import com.zenroro.club.sv.bean.recyclerview.live.NewLiveList;
import com.zenroro.club.sv.live.adapter.HallMasterAdapter;
import com.wealove.chat.R;

public class TopRecommendViewHolder extends BetterViewHolder {

    private View moreView;

    private NoScrollRecyclerView recommendList;

    // data
    private HallMasterAdapter adapter;

    public TopRecommendViewHolder(View itemView, ListTypeFactory typeFactory) {
        super(itemView, typeFactory);
        moreView = itemView.findViewById(R.id.live_hall_top_recommend_all);
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // typeFactory may be null here, and then the tap is ignored; otherwise click code
                // 3 is passed to it.
                if (TopRecommendViewHolder.this.typeFactory != null) {
                    TopRecommendViewHolder.this.typeFactory.clickItem(3);
                }
            }
        });

        recommendList = (NoScrollRecyclerView) itemView.findViewById(R.id.live_hall_top_recommend_list);
        recommendList.setNestedScrollingEnabled(false);
        recommendList.setFocusableInTouchMode(false);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(itemView.getContext(), 3);
        recommendList.setNestedScrollingEnabled(false);
        recommendList.setLayoutManager(gridLayoutManager);
        // Starts with null data until bindItem supplies the list through setData.
        adapter = new HallMasterAdapter(null);
        recommendList.setAdapter(adapter);
        recommendList.addItemDecoration(new ItemSpaceDecoration(3, 0, 0, 8));
    }

    @Override
    public void bindItem(Visitable visitable, int position) {
        NewLiveList newLiveList = (NewLiveList) visitable;
        // The whole grid is redrawn on every bind, since a reused row may now hold a different
        // NewLiveList.
        adapter.setData(newLiveList.getList());
        adapter.notifyDataSetChanged();
    }
}
