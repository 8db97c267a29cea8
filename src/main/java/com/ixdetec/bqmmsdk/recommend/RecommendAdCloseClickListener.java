/*
 * Removes an ad banner from the recommend pager when its close button is tapped, reports the
 * close, and keeps the fragment's lists, adapter and indicator in step.
 */
package com.ixdetec.bqmmsdk.recommend;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;

class RecommendAdCloseClickListener implements View.OnClickListener {
    final EmojiRecommendFragment owner;
    final com.ixdetec.bqmmsdk.ui.widget.RecommendBannerView itemView;
    final com.valnezo.sdk.support.AdTracker recommend;
    final com.valnezo.core.ad.model.AdAction ad;
    final PagerAdapter adapter;

    RecommendAdCloseClickListener(EmojiRecommendFragment owner, com.ixdetec.bqmmsdk.ui.widget.RecommendBannerView itemView, com.valnezo.sdk.support.AdTracker recommend, com.valnezo.core.ad.model.AdAction ad, PagerAdapter adapter) {
        this.owner = owner;
        this.itemView = itemView;
        this.recommend = recommend;
        this.ad = ad;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // The banner is taken out of the list the pager adapter reads, so the notifyDataSetChanged
        // below drops it.
        owner.pageViews.remove(itemView);
        int recommendIndex = -1;
        for (int i = 0; i < owner.recommendList.size(); i++) {
            com.valnezo.store.ui.model.RecommendItem entry = owner.recommendList.get(i);
            // Matches by identity of the ad object, so only the entry this banner was built from
            // is removed.
            if (entry.ad == recommend.ad) {
                recommendIndex = i;
                break;
            }
        }
        if (recommendIndex >= 0) {
            owner.recommendList.remove(recommendIndex);
        }
        com.valnezo.sdk.SdkActions.reportAdEvent(ad.adId, "close", "keyboard_recommend", null, recommend.getTrackExtras());
        int newPageCount = owner.pageViews.size();
        // With no pages left, the callback is told; listener must have been set through
        // setListener.
        if (newPageCount == 0) {
            owner.listener.onRecommendEmpty();
        }
        adapter.notifyDataSetChanged();
        owner.indicator.setPageCount(newPageCount);
        // When no packages and no recommendations remain, a local "notification_package" broadcast
        // announces the package change.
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
