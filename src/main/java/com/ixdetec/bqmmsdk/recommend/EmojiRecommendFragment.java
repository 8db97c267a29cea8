/*
 * Shows recommended emoji packages in a ViewPager, one page per package, with ad and promotion
 * banners inserted among them at their requested positions. initData hands the packages set by
 * setPackages to renderPackages, which builds pageViews and shares that list with the pager
 * adapter. The close listeners later remove banners from that same list. A download-state
 * listener, registered only between onResume and onPause, maps each download event back to a
 * package and its page to update the progress button. selectPage tracks which banner is showing,
 * so exposure is reported when the store page is shown and when a banner page is selected while it
 * is shown.
 */
package com.ixdetec.bqmmsdk.recommend;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.valnezo.core.util.ListUtils;
import com.valnezo.sdk.common.DisplayUtil;
import com.valnezo.store.page.StorePage;
import com.valnezo.store.ui.layout.RecommendPagerLayout;
import com.valnezo.store.collection.PageIndicator;
import com.ixdetec.baseframe.ui.BaseFragment;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.download.DownloadManager;
import com.ixdetec.bqmmsdk.download.task.DownloadListener;
import com.ixdetec.bqmmsdk.download.task.DownloadTask;
import com.ixdetec.bqmmsdk.res.AssetLoader;
import com.ixdetec.bqmmsdk.res.LayoutFactory;
import com.ixdetec.bqmmsdk.resourceutil.ResourceStrings;
import com.ixdetec.bqmmsdk.utils.ImageLoader;
import com.ixdetec.bqmmsdk.widget.DownloadProgressButton;
import com.ixdetec.bqmmsdk.widget.ThemeColors;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EmojiRecommendFragment extends BaseFragment implements StorePage {
    com.ixdetec.bqmmsdk.callback.RecommendCallback listener;
    /**
     * Packages in display order. setPackages replaces this only with a non-null list, so it is
     * never null, and its indexes follow the order of the package pages.
     */
    List<EmojiPackage> packages = new ArrayList<>();
    /**
     * Pages in pager order, with package item views and banner views mixed. The pager adapter and
     * both close listeners work on this same list.
     */
    List<View> pageViews = new ArrayList<>();
    /**
     * Created once per fragment, then added to the download manager on resume and removed on
     * pause.
     */
    private DownloadStateListener downloadListener = new DownloadStateListener(this);
    /**
     * Last selected page index, kept in step with the pager so the scroll methods can tell whether
     * setCurrentItem would fire a selection.
     */
    int currentPage = 0;
    private ViewPager viewPager;
    PageIndicator indicator;
    ArrayList<com.valnezo.store.ui.model.RecommendItem> recommendList;
    Context context;
    private View rootView;
    /**
     * True while the store page is shown. selectPage reports a banner show only when it is set,
     * and onPageShown checks it so a repeated show call reports once.
     */
    boolean started = false;

    /**
     * 滑动到最后一页
     */
    public void scrollToLast() {
        // Does nothing until createView has created the pager.
        if (viewPager != null) {
            int count = pageViews.size();
            int lastIndex;
            // With no pages, index 0 is used so the indicator still gets a valid value.
            if (count > 0) {
                lastIndex = count - 1;
            } else {
                lastIndex = 0;
            }
            if (lastIndex != currentPage) {
                viewPager.setCurrentItem(lastIndex, false);
                currentPage = lastIndex;
            } else {
                // The pager fires no selection when the item is unchanged, so the page is selected
                // directly to refresh the current banner tracker.
                selectPage(lastIndex);
            }
            indicator.setCurrentPage(lastIndex);
        }
    }


    /**
     * 滑动到第一页
     */
    public void scrollToFirst() {
        if (viewPager != null) {
            // Follows the same rule as scrollToLast: the pager moves only when the page changes,
            // otherwise the page is selected directly.
            if (currentPage != 0) {
                viewPager.setCurrentItem(0, false);
                currentPage = 0;
            } else {
                selectPage(0);
            }
            indicator.setCurrentPage(0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops progress updates while paused; onResume registers the same listener again.
        DownloadManager.getInstance().removeListener(downloadListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        DownloadManager.getInstance().addListener(downloadListener);
    }

    /**
     * Builds one page per package, then inserts banners from recommendList, installs the adapter
     * and selects the first page. It relies on createView having set context, indicator and
     * viewPager, and it appends new pages to pageViews.
     */
    private void renderPackages(List<EmojiPackage> data) {
        indicator.setCurrentPage(0);
        int count = data.size();
        int padding = DisplayUtil.dpToPx(getContext(), 14f);
        for (int i = 0; i < count; i++) {
            View view = LayoutFactory.createRecommendItemView(context);
            EmojiPackage emojiPackage = data.get(i);
            // The item view carries, in its tag, a map from view names to ids, which is used to
            // find its image, name and button.
            Map<String, Integer> temp = (Map<String, Integer>) view.getTag();
            ImageView recommendImageView = view.findViewById(temp.get("recommendImageView"));
            TextView textViewName = view.findViewById(temp.get("recommendTextViewName"));
            DownloadProgressButton recommendButtonDownLoad = view.findViewById(temp.get("recommendButtonDownLoad"));
            // If the host activity is already destroyed, building stops here and the adapter and
            // page listener below are never installed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && ((Activity) context).isDestroyed()) {
              return;
            }
            ImageLoader.with(recommendImageView).error(AssetLoader.loadDrawable("bqmm_failload.png", context))
                    .load((Object) emojiPackage.getRecommend_pic());
            textViewName.setText(emojiPackage.getName());

            // Downstate "0" shows an enabled download button and "2" a disabled in-progress one.
            // Any other value leaves the button as the factory made it.
            if (emojiPackage.getDownstate().equals("0")) {
                recommendButtonDownLoad.setEnabled(true);
                recommendButtonDownLoad.setMode(0);
                recommendButtonDownLoad.resetProgress();
                recommendButtonDownLoad.setLabel(ResourceStrings.Text.DOWNLOAD);
                recommendButtonDownLoad.setTextColor(ThemeColors.getColor("bqmm_download_button_text_color_download", 0xFF1AC6DF));
                recommendButtonDownLoad.setBorderColor(ThemeColors.getColor("bqmm_download_button_border_color_download", 0xFFBCBCBC));
                recommendButtonDownLoad.setBackgroundColor(ThemeColors.getColor("bqmm_download_button_background_color_download", Color.WHITE));

            } else if (emojiPackage.getDownstate().equals("2")) {
                recommendButtonDownLoad.setMode(1);
                recommendButtonDownLoad.setEnabled(false);
                // A progress of -1 means no progress is known yet, so only the label is shown.
                // Otherwise a progress of 0.4 is shown as 40.
                if (emojiPackage.getDownloadpro() == -1F) {
                    recommendButtonDownLoad.setLabel(ResourceStrings.Text.DOWNLOADING);
                } else {
                    recommendButtonDownLoad.setMode(1);
                    recommendButtonDownLoad.setProgress(ResourceStrings.Text.DOWNLOADING, Math.round(emojiPackage.getDownloadpro() * 100));
                }
            }
            pageViews.add(view);
            // i is the package index, which the click listener uses to update packages and to log
            // the event.
            recommendButtonDownLoad.setOnClickListener(new RecommendDownloadClickListener(this, emojiPackage, i, view));
        }

        // The adapter holds pageViews itself, so it shows the banners inserted below and any later
        // removals.
        RecommendPagerAdapter pagerAdapter = new RecommendPagerAdapter(pageViews);
        if (recommendList != null) {
            for (com.valnezo.store.ui.model.RecommendItem entry : recommendList) {
                // An entry with an ad becomes an ad banner; an entry without one is handled as a
                // promotion.
                com.valnezo.core.ads.model.AdInfo recommend = entry.ad;
                if (recommend != null) {
                    // One tracker per ad, shared by image loading, click, close and page-selection
                    // reporting.
                    com.valnezo.sdk.support.AdTracker keyboardRecommend = new com.valnezo.sdk.support.AdTracker(recommend, "keyboard_recommend");
                    if (recommend.image != null) {
                        com.ixdetec.bqmmsdk.ui.widget.RecommendBannerView im = new com.ixdetec.bqmmsdk.ui.widget.RecommendBannerView(context);
                        im.setPadding(padding, padding, padding, padding);
                        int pos;
                        // Positions count pages from 1. Zero or less puts the banner first, 1 up
                        // to the page count puts it at position minus one, and anything larger
                        // appends it. For example, with 5 pages, position 3 gives index 2, so the
                        // banner becomes the third page.
                        if (recommend.position <= 0) {
                            pos = 0;
                        } else if (recommend.position <= pageViews.size()) {
                            pos = recommend.position - 1;
                        } else {
                            pos = pageViews.size();
                        }
                        pageViews.add(pos, im);
                        // Without an action or target, the banner is still inserted but loads no
                        // image and gets no listeners or tracker, so selectPage never reports it.
                        if (recommend.action != null) {
                            if (recommend.action.target != null) {
                                im.loadImage(recommend.image.url, recommend.image.width, recommend.image.height, new DownloadOutcomeListener(this, keyboardRecommend));
                                if (recommend.action.target != null) {
                                    im.bannerImage.setOnClickListener(new RecommendAdClickListener(this, recommend.action, keyboardRecommend));
                                }
                                im.closeButton.setOnClickListener(new RecommendAdCloseClickListener(this, im, keyboardRecommend, recommend.action, pagerAdapter));
                                im.setTracker(keyboardRecommend);
                            }
                        }
                    }
                } else {
                    com.valnezo.core.data.promotion.model.Promotion tabRecommend = entry.promotion;
                    if (tabRecommend != null) {
                        com.valnezo.content.model.PromotionImage pic = entry.promotionImage;
                        if (pic != null) {
                            String picUrl = pic.imageUrl;
                            com.ixdetec.bqmmsdk.ui.widget.RecommendBannerView im = new com.ixdetec.bqmmsdk.ui.widget.RecommendBannerView(context);
                            im.setPadding(padding, padding, padding, padding);
                            // The promotion position is turned into a zero-based index by
                            // subtracting one.
                            int pkgId = tabRecommend.position;
                            ListUtils.safeInsert(pkgId - 1, pageViews, im);
                            if (picUrl != null) {
                                // Promotion images are requested at a fixed 750 by 300 size. A
                                // null URL skips loading, but the banner still gets its click and
                                // close listeners.
                                im.loadImage(picUrl, 750, 300, new TabRecommendOutcomeListener(this, tabRecommend, pic));
                            }
                            im.bannerImage.setOnClickListener(new TabRecommendClickListener(this, tabRecommend, pic));
                            im.closeButton.setOnClickListener(new TabRecommendCloseClickListener(this, im, pic, pagerAdapter));
                        }
                    }
                }
            }
        }

        // The indicator count includes banners, so it is set only after all inserts.
        indicator.setPageCount(pageViews.size());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                selectPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Setting an adapter fires no selection, so the first page is selected explicitly; this
        // sets the tracker if a banner landed at index 0.
        selectPage(0);
    }

    @Override
    public void onPageShown() {
        // Reports at most once per show, because onPageHidden clears the flag so the next show
        // reports again.
        if (!started) {
            reportExposure();
            started = true;
        }
    }

    @Override
    public void onPageHidden() {
        started = false;
    }

    @Override
    public String getPageTitle() {
        return null;
    }

    @Override
    protected void initData() {
        super.initData();
        renderPackages(packages);
    }

    public void setRecommends(ArrayList<com.valnezo.store.ui.model.RecommendItem> recommends) {
        recommendList = recommends;
    }

    public void setPackages(List<EmojiPackage> packages) {
        // A null list is ignored and the current list is kept.
        if (packages != null) {
            this.packages = packages;
        }
    }

    public void setListener(com.ixdetec.bqmmsdk.callback.RecommendCallback listener) {
        this.listener = listener;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the cached layout when the view is created again, so viewPager, indicator and
        // context stay bound to the same views.
        if (rootView != null) {
            return rootView;
        }
        context = getActivity();
        RecommendPagerLayout rootView = new RecommendPagerLayout(context);
        viewPager = rootView.viewPager;
        indicator = rootView.indicator;
        this.rootView = rootView;
        return rootView;
    }

    @Override
    public void reportExposure() {
        // This is null on a package page, so nothing is reported there.
        if (currentRecommend != null) {
            currentRecommend.reportShow();
        }
    }

    /**
     * Tracker of the banner on the selected page, or null. selectPage sets it and reportExposure
     * reads it.
     */
    private com.valnezo.sdk.support.AdTracker currentRecommend;

    void selectPage(int position) {
        // Out-of-range positions are ignored, leaving the tracker and indicator unchanged.
        if (position < pageViews.size()) {
            View pageView = pageViews.get(position);
            if (pageView instanceof com.ixdetec.bqmmsdk.ui.widget.RecommendBannerView) {
                com.ixdetec.bqmmsdk.ui.widget.RecommendBannerView im = (com.ixdetec.bqmmsdk.ui.widget.RecommendBannerView) pageView;
                currentRecommend = im.getTracker();
                if (currentRecommend != null) {
                    if (started) {
                        currentRecommend.reportShow();
                    }
                    // onDisplayed runs on every selection of the banner, whether or not the store
                    // page is marked shown.
                    if (currentRecommend.ad.action != null) {
                        currentRecommend.ad.action.onDisplayed(im.getContext());
                    }
                }
            } else {
                currentRecommend = null;
            }
            indicator.setCurrentPage(position);
        }
    }

    /**
     * Returns {packageIndex, pageIndex}, each -1 when not found. packageIndex is the last package
     * with that guid, and pageIndex is where the count of non-banner pages reaches packageIndex +
     * 1. For example, with pages [banner, pkgA, pkgB] and packageIndex 1, the count reaches 2 at
     * index 2.
     */
    private int[] findPackageIndexes(String packageId) {
        int packageIndex = -1;
        int pageIndex = -1;
        int count = packages.size();
        for (int i = 0; i < count; i++) {
            if (packages.get(i).getGuid().equals(packageId)) {
                packageIndex = i;
            }
        }
        int counter = 0;
        count = pageViews.size();
        for (int i = 0; i < count; i++) {
            View pageView = pageViews.get(i);
            if (!(pageView instanceof com.ixdetec.bqmmsdk.ui.widget.RecommendBannerView)) {
                counter++;
            }
            if (counter == packageIndex + 1) {
                pageIndex = i;
                break;
            }
        }
        return new int[]{packageIndex, pageIndex};
    }

    /**
     * Redraws the button on the given page: progress while downloading, the finished look for
     * DONE, and the download look again for FAIL. Other states change nothing.
     */
    private void updateDownloadButton(int pageIndex, DownloadTask status, boolean downloading, float process) {
        int currentItem = viewPager.getCurrentItem();
        int page;
        if (currentItem >= 1) {
            page = currentItem - 1;
        } else {
            page = 0;
        }
        if (currentItem >= page) {
            View pageView = pageViews.get(pageIndex);
            View view = pageView.findViewById(0x17000003);
            if (view instanceof DownloadProgressButton) {
                if (downloading) {
                    DownloadProgressButton button = (DownloadProgressButton) view;
                    button.setMode(1);
                    // process is a 0 to 1 fraction, so 0.25 is shown as 25.
                    button.setProgress(ResourceStrings.Text.DOWNLOADING, Math.round(process * 100));
                    button.setProgressColor(ThemeColors.getColor("bqmm_recommend_download_button_progress_color", Color.WHITE));
                    button.setProgressBackgroundColor(ThemeColors.getColor("bqmm_recommend_download_button_progress_background_color", Color.WHITE));
                } else {
                    if (status.state.equals(DownloadTask.State.DONE)) {
                        DownloadProgressButton button = (DownloadProgressButton) view;
                        button.setProgress(ResourceStrings.Text.DOWNLOAD_FINISHED, 0.0F);
                        button.setLabel(ResourceStrings.Text.DOWNLOADED);
                        button.setTextColor(ThemeColors.getColor("bqmm_download_button_text_color_downloaded", 0xFFBCBCBC));
                        button.setBorderColor(ThemeColors.getColor("bqmm_download_button_border_color_downloaded", 0xFFBCBCBC));
                        view.setBackgroundColor(ThemeColors.getColor("bqmm_download_button_background_color_downloaded", Color.WHITE));
                        // This evaluates to false here, so a finished package's button cannot be
                        // pressed again.
                        view.setEnabled(!status.state.equals(DownloadTask.State.DONE));
                        button.setMode(0);
                    } else if (status.state.equals(DownloadTask.State.FAIL)) {
                        DownloadProgressButton button = (DownloadProgressButton) view;
                        button.setMode(0);
                        // This evaluates to true here, re-enabling the button so the download can
                        // be retried.
                        view.setEnabled(status.state.equals(DownloadTask.State.FAIL));
                        button.setLabel(ResourceStrings.Text.DOWNLOAD);
                        button.setTextColor(ThemeColors.getColor("bqmm_download_button_text_color_download", 0xFF1AC6DF));
                        button.setBorderColor(ThemeColors.getColor("bqmm_download_button_border_color_download", 0xFFBCBCBC));
                        view.setBackgroundColor(ThemeColors.getColor("bqmm_download_button_background_color_download", Color.WHITE));
                    }
                }
            }
        }
    }


    /**
     * Static with a weak reference, so being registered in the download manager does not keep the
     * fragment reachable; events that arrive after the fragment is collected are dropped.
     */
    private static class DownloadStateListener extends DownloadListener {
        WeakReference<EmojiRecommendFragment> owner;

        DownloadStateListener(EmojiRecommendFragment owner) {
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void onStateChanged(DownloadTask status) {
            if (owner == null || owner.get() == null) {
                return;
            }
            EmojiRecommendFragment emojiRecommendFragment = owner.get();
            String packageId = status.getEmojiPackage().getGuid();
            int[] inds = emojiRecommendFragment.findPackageIndexes(packageId);
            int packageIndex = inds[0];
            int pageIndex = inds[1];
            // Events for packages not in this fragment, or whose page cannot be found, are
            // ignored.
            if (packageIndex != -1 && pageIndex != -1) {
                if (status.state.equals(DownloadTask.State.DOWNLOADING)) {
                    // Fraction downloaded; for example, 512 of 2048 gives 0.25.
                    float process = (float) status.getDownloadedSize() / status.getTotalSize();
                    // The package state is updated along with the button, so a later render draws
                    // the same state.
                    emojiRecommendFragment.packages.get(packageIndex).setDownloadpro(process);
                    emojiRecommendFragment.packages.get(packageIndex).setDownstate("2");
                    emojiRecommendFragment.updateDownloadButton(pageIndex, status, true, process);
                } else if (status.state.equals(DownloadTask.State.DONE)) {
                    // Done sets state "1" and clears progress to -1, while failure resets the
                    // state to "0" so the download button returns.
                    emojiRecommendFragment.packages.get(packageIndex).setDownstate("1");
                    emojiRecommendFragment.packages.get(packageIndex).setDownloadpro(-1);
                    emojiRecommendFragment.updateDownloadButton(pageIndex, status, false, -1);
                } else if (status.state.equals(DownloadTask.State.FAIL)) {
                    emojiRecommendFragment.packages.get(packageIndex).setDownstate("0");
                    emojiRecommendFragment.packages.get(packageIndex).setDownloadpro(-1);
                    emojiRecommendFragment.updateDownloadButton(pageIndex, status, false, -1);
                }
            }
        }
    }

    /**
     * Serves views straight from the shared list. getItemPosition returns POSITION_NONE for views
     * no longer in it, so notifyDataSetChanged drops closed banners and moves the rest.
     */
    private class RecommendPagerAdapter extends PagerAdapter {
        private List<View> views;

        RecommendPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public int getItemPosition(Object object) {
            int index = views.indexOf((View) object);
            if (index >= 0) {
                return index;
            } else {
                return POSITION_NONE;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A view can have only one parent, so it is added here and removed again in
            // destroyItem.
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
