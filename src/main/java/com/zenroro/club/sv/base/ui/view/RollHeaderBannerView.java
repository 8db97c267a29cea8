/*
 * Builds on BannerView with a factory that turns each Banner into a Glide-loaded ImageView, and
 * lays a dot indicator over the bottom centre. setSource replaces the list, rewinds to the first
 * page and rebinds the indicator. startRoll and stopRoll only forward to the parent's timer. The
 * round flag and the click listener are read when a page is created or tapped, so setRound affects
 * only pages built after it is called.
 */
package com.zenroro.club.sv.base.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zenroro.club.sv.base.ui.view.banner.BannerView;
import com.zenroro.club.sv.base.ui.view.banner.ViewPagerIndicator;
import com.zenroro.club.sv.bean.Banner;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.wealove.chat.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of banner images that pages by itself every few seconds while rolling (startRoll / stopRoll),
 * with a dot for each banner; a tap reports the banner and its index to the listener.
 */
public class RollHeaderBannerView extends BannerView<Banner> {

    public interface OnHeaderClickListener {
        void onHeaderClick(Banner banner, int position);
    }

    private final ViewPagerIndicator indicator;
    private OnHeaderClickListener listener;
    private boolean round;

    public RollHeaderBannerView(Context context) {
        this(context, null);
    }

    public RollHeaderBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setViewFactory(new ViewFactory<Banner>() {
            @Override
            public View create(final Banner banner, final int position, ViewGroup container) {
                ImageView image = new ImageView(container.getContext());
                image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setContentDescription(banner.getTitle());
                RequestOptions options = new RequestOptions().placeholder(R.drawable.default_newblogface);
                if (round) {
                    // CenterCrop runs first so the image fills the page before its corners are
                    // rounded by 8dp.
                    options = options.transform(new CenterCrop(), new RoundedCorners(ScreenUtil.dip2px(8)));
                }
                // The application context ties the request to the app's lifecycle, not to the
                // activity showing the banner.
                Glide.with(container.getContext().getApplicationContext()).load(banner.getImg()).apply(options).into(image);
                image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onHeaderClick(banner, position);
                        }
                    }
                });
                return image;
            }
        });
        indicator = new ViewPagerIndicator(context);
        // The dots use a half-transparent white and a plain white, each 6dp wide with 6dp between
        // them.
        indicator.setDotColors(Color.argb(128, 255, 255, 255), Color.WHITE)
                .setDotSize(ScreenUtil.dip2px(6), ScreenUtil.dip2px(6))
                .setDotSpacing(ScreenUtil.dip2px(6));
        // The indicator is added after the pager, so in this FrameLayout it draws over the images,
        // pinned to the bottom centre 6dp above the edge.
        LayoutParams dots = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dots.bottomMargin = ScreenUtil.dip2px(6);
        addView(indicator, dots);
    }

    /** Rounded corners on the banner images. */
    public void setRound(boolean round) {
        this.round = round;
    }

    public void setOnHeaderViewClickListener(OnHeaderClickListener listener) {
        this.listener = listener;
    }

    /** Shows or hides the whole banner row. */
    public void setDisPlay(boolean display) {
        setVisibility(display ? VISIBLE : GONE);
    }

    public void setSource(List<Banner> source) {
        // A null source becomes an empty list, because setDataList copies with addAll, which fails
        // on null.
        setDataList(source == null ? new ArrayList<Banner>() : source);
        // The pager jumps to the first page without animation, and the indicator is rebound after
        // the data change and set to 0 to match it.
        viewPager.setCurrentItem(0, false);
        indicator.setupWithViewPager(viewPager);
        indicator.setPosition(0);
    }

    public void startRoll() {
        // BannerView.start removes any pending turn first, so calling startRoll twice does not
        // double the paging speed.
        start();
    }

    public void stopRoll() {
        stop();
    }
}
