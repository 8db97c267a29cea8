package com.ixdetec.bqmmsdk.ui.widget;

import android.content.Context;

import com.ixdetec.bqmmsdk.ui.banner.BannerView;
import com.valnezo.sdk.support.AdTracker;

/**
 * A banner page of the recommend pager; an ad's banner keeps the ad's tracker.
 */
public class RecommendBannerView extends BannerView {
    private AdTracker tracker;

    public RecommendBannerView(Context context) {
        super(context);
    }

    public void setTracker(AdTracker tracker) {
        this.tracker = tracker;
    }

    public AdTracker getTracker() {
        return tracker;
    }
}
