/*
 * The banner view is found and set up once per holder: round corners, and a click handler that
 * passes the tapped banner and its index to BannerClickHelper. Each bind only swaps the banner
 * source and restarts rolling.
 */
package com.zenroro.club.sv.newlike.holder;

import android.app.Activity;
import android.view.View;

import com.zenroro.club.sv.base.ui.view.RollHeaderBannerView;
import com.zenroro.club.sv.bean.recyclerview.BetterViewHolder;
import com.zenroro.club.sv.bean.recyclerview.ListTypeFactory;
import com.zenroro.club.sv.bean.recyclerview.Visitable;
import com.zenroro.club.sv.bean.recyclerview.recommend.RecommendBanner;
import com.zenroro.club.sv.core.page.BannerClickHelper;
import com.wealove.chat.R;

import java.lang.ref.WeakReference;

/** The banners row inside the recommend list; a tap opens the banner's page. */
public class RecommendBannerViewHolder extends BetterViewHolder {

    private final RollHeaderBannerView bannerView;

    public RecommendBannerViewHolder(View itemView, ListTypeFactory typeFactory) {
        super(itemView, typeFactory);
        bannerView = itemView.findViewById(R.id.new_like_recommend_banner_view);
        bannerView.setRound(true);
        // The item view's context is cast to Activity on every tap, so the holder must be inflated
        // with an Activity context. The helper gets only a weak reference to it.
        bannerView.setOnHeaderViewClickListener((banner, position) ->
                BannerClickHelper.onBannerClick(new WeakReference<>((Activity) itemView.getContext()), banner, position));
    }

    @Override
    public void bindItem(Visitable visitable, int position) {
        bannerView.setSource(((RecommendBanner) visitable).getHome());
        // Started on each bind, after setSource, so a recycled row rolls its new banners.
        bannerView.startRoll();
    }
}
