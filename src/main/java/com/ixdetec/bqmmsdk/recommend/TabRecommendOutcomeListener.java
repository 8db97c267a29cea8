/*
 * Reports a promotion as shown in the keyboard tab recommend scene once its banner image has
 * loaded; a failed load reports nothing. Unlike ad banners, the show is counted on load rather
 * than on page selection.
 */
package com.ixdetec.bqmmsdk.recommend;

import com.valnezo.sdk.SdkActions;
import com.valnezo.sdk.visible.DTOutcomeListener;

class TabRecommendOutcomeListener implements DTOutcomeListener{
    final EmojiRecommendFragment owner;
    final com.valnezo.core.data.promotion.model.Promotion pkgInfo;
    final com.valnezo.content.model.PromotionImage tabInfo;

    TabRecommendOutcomeListener(EmojiRecommendFragment owner, com.valnezo.core.data.promotion.model.Promotion pkgInfo, com.valnezo.content.model.PromotionImage tabInfo) {
        this.owner = owner;
        this.pkgInfo = pkgInfo;
        this.tabInfo = tabInfo;
    }

    @Override
    public void onSuccess() {
        SdkActions.reportPromotionShow(com.valnezo.core.data.promotion.model.PromotionTracking.Scene.KEYBOARD_TAB_RECOMMEND, pkgInfo, tabInfo);
    }

    @Override
    public void onFailure(int i, String s) {

    }
}
