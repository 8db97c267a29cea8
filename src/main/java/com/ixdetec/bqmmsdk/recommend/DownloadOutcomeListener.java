/*
 * Forwards the result of loading an ad banner image to that ad's tracker: success goes to
 * onLoadSuccess, failure to onLoadFailure, and the error code and description are not used.
 */
package com.ixdetec.bqmmsdk.recommend;

import com.valnezo.sdk.visible.DTOutcomeListener;

class DownloadOutcomeListener implements DTOutcomeListener {
    final EmojiRecommendFragment owner;
    final com.valnezo.sdk.support.AdTracker recommend;

    DownloadOutcomeListener(EmojiRecommendFragment owner, com.valnezo.sdk.support.AdTracker recommend) {
        this.owner = owner;
        this.recommend = recommend;
    }

    @Override
    public void onSuccess() {
        recommend.onLoadSuccess();
    }

    @Override
    public void onFailure(int errorCode, String desc) {
        recommend.onLoadFailure();
    }
}
