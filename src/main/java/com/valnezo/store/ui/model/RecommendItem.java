package com.valnezo.store.ui.model;

import com.valnezo.content.model.PromotionImage;
import com.valnezo.core.ads.model.AdInfo;
import com.valnezo.core.data.promotion.model.Promotion;

/**
 * A banner of the recommend pager: an ad, or a promotion with its image.
 */
public class RecommendItem {
    public AdInfo ad;
    public Promotion promotion;
    public PromotionImage promotionImage;
}
