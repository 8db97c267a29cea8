/*
 * Opens a promotion banner's target through the SDK when the banner image is tapped, passing the
 * fragment's activity, the keyboard tab recommend scene, the promotion and its image.
 */
package com.ixdetec.bqmmsdk.recommend;

import android.view.View;

import com.valnezo.sdk.SdkActions;

class TabRecommendClickListener implements View.OnClickListener {
    final EmojiRecommendFragment owner;
    final com.valnezo.core.data.promotion.model.Promotion pkgInfo;
    final com.valnezo.content.model.PromotionImage tabInfo;

    TabRecommendClickListener(EmojiRecommendFragment owner, com.valnezo.core.data.promotion.model.Promotion pkgInfo, com.valnezo.content.model.PromotionImage tabInfo) {
        this.owner = owner;
        this.pkgInfo = pkgInfo;
        this.tabInfo = tabInfo;
    }

    @Override
    public void onClick(View view) {
        SdkActions.openPromotion(owner.getActivity(), com.valnezo.core.data.promotion.model.PromotionTracking.Scene.KEYBOARD_TAB_RECOMMEND, pkgInfo, tabInfo);
    }
}
