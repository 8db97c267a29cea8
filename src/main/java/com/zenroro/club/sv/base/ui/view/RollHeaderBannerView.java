package com.zenroro.club.sv.base.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zenroro.club.sv.base.ui.view.banner.ViewPagerIndicator;
import com.zenroro.club.sv.bean.Banner;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.wealove.chat.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of banners that pages by itself every few seconds while rolling (startRoll / stopRoll),
 * with a dot for each banner; a tap reports the banner and its index to the listener.
 */
public class RollHeaderBannerView extends FrameLayout {

    public interface OnHeaderClickListener {
        void onHeaderClick(Banner banner, int position);
    }

    private static final long ROLL_INTERVAL = 4000;

    private final List<Banner> banners = new ArrayList<>();
    private final ViewPager pager;
    private final ViewPagerIndicator indicator;
    private OnHeaderClickListener listener;
    private boolean round;

    private final Runnable rollTask = new Runnable() {
        @Override
        public void run() {
            if (banners.size() > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % banners.size());
            }
            postDelayed(this, ROLL_INTERVAL);
        }
    };

    public RollHeaderBannerView(Context context) {
        this(context, null);
    }

    public RollHeaderBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setAdapter(new BannerAdapter());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new ViewPagerIndicator(context);
        indicator.setDotColors(Color.argb(128, 255, 255, 255), Color.WHITE)
                .setDotSize(ScreenUtil.dip2px(6), ScreenUtil.dip2px(6))
                .setDotSpacing(ScreenUtil.dip2px(6));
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
        banners.clear();
        if (source != null) {
            banners.addAll(source);
        }
        pager.getAdapter().notifyDataSetChanged();
        pager.setCurrentItem(0, false);
        indicator.setupWithViewPager(pager);
        indicator.setPosition(0);
    }

    public void startRoll() {
        removeCallbacks(rollTask);
        postDelayed(rollTask, ROLL_INTERVAL);
    }

    public void stopRoll() {
        removeCallbacks(rollTask);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(rollTask);
        super.onDetachedFromWindow();
    }

    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return banners.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final Banner banner = banners.get(position);
            ImageView image = new ImageView(container.getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setContentDescription(banner.getTitle());
            RequestOptions options = new RequestOptions().placeholder(R.drawable.default_newblogface);
            if (round) {
                options = options.transform(new CenterCrop(), new RoundedCorners(ScreenUtil.dip2px(8)));
            }
            Glide.with(container.getContext().getApplicationContext()).load(banner.getImg()).apply(options).into(image);
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onHeaderClick(banner, position);
                    }
                }
            });
            container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
