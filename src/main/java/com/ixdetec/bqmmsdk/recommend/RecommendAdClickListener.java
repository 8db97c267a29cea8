/*
 * Handles a tap on an ad banner by passing the ad action's target and id, the event name
 * "keyboard_recommend_adclick" and the tracker's extras to the ad click handler, using the
 * fragment's current activity.
 */
package com.ixdetec.bqmmsdk.recommend;

import android.view.View;

import com.valnezo.sdk.ad.AdClickHandler;

class RecommendAdClickListener implements View.OnClickListener {
    final EmojiRecommendFragment owner;
    final com.valnezo.core.ad.model.AdAction ad;
    final com.valnezo.sdk.support.AdTracker recommend;

    RecommendAdClickListener(EmojiRecommendFragment owner, com.valnezo.core.ad.model.AdAction ad, com.valnezo.sdk.support.AdTracker recommend) {
        this.owner = owner;
        this.ad = ad;
        this.recommend = recommend;
    }

    @Override
    public void onClick(View v) {
        AdClickHandler.handleClick(owner.getActivity(), ad.target, ad.adId, "keyboard_recommend_adclick", null, recommend.getTrackExtras());
    }
}
