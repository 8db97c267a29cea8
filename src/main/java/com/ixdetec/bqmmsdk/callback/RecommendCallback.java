package com.ixdetec.bqmmsdk.callback;

/**
 * Told when the recommend pager has no page left.
 */
public interface RecommendCallback {
    void onRecommendEmpty();
}
