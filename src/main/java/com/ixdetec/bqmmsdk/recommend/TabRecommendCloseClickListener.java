/*
 * Removes a promotion banner from the recommend pager when its close button is tapped and keeps
 * the fragment's lists, adapter and indicator in step; unlike an ad banner close, no close event
 * is reported.
 */
package com.ixdetec.bqmmsdk.recommend;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;

class TabRecommendCloseClickListener implements View.OnClickListener {
    final EmojiRecommendFragment owner;
    final com.ixdetec.bqmmsdk.ui.widget.RecommendBannerView itemView;
    final com.valnezo.content.model.PromotionImage tabInfo;
    final PagerAdapter adapter;

    TabRecommendCloseClickListener(EmojiRecommendFragment owner, com.ixdetec.bqmmsdk.ui.widget.RecommendBannerView itemView, com.valnezo.content.model.PromotionImage tabInfo, PagerAdapter adapter) {
        this.owner = owner;
        this.itemView = itemView;
        this.tabInfo = tabInfo;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // Removing the banner from the shared pageViews list is what the adapter sees after
        // notifyDataSetChanged.
        owner.pageViews.remove(itemView);
        int recommendIndex = -1;
        for (int i = 0; i < owner.recommendList.size(); i++) {
            // The entry is matched by identity of its promotion image, the one this banner was
            // built from.
            if (owner.recommendList.get(i).promotionImage == tabInfo) {
                recommendIndex = i;
                break;
            }
        }
        if (recommendIndex >= 0) {
            owner.recommendList.remove(recommendIndex);
        }
        // An empty pager is reported to the listener set through setListener.
        if (owner.pageViews.size() == 0) {
            owner.listener.onRecommendEmpty();
        }
        adapter.notifyDataSetChanged();
        owner.indicator.setPageCount(owner.pageViews.size());
        // Once both packages and recommendations are empty, a local "notification_package"
        // broadcast announces the change.
        if (owner.packages.isEmpty() && owner.recommendList.isEmpty()) {
            Context context = owner.getContext();
            if (context != null) {
                LocalBroadcastManager broadCastManager = LocalBroadcastManager.getInstance(context);
                Intent intent = new Intent("notification_package");
                intent.putExtra("notification_package", "1");
                intent.putExtra("packagechange_action", "packagechange_action_add");
                intent.putExtra("packagechange_content", "Recommend_pr");
                broadCastManager.sendBroadcast(intent);
            }
        }
    }
}
