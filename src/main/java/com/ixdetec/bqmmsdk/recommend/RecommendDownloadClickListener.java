/*
 * Starts downloading a recommended package when its button is tapped. If downloads are blocked or
 * no network is available, it shows a toast instead.
 */
package com.ixdetec.bqmmsdk.recommend;

import android.view.View;

import com.valnezo.store.StoreStats;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.download.DownloadManager;
import com.ixdetec.bqmmsdk.event.model.EventTypes;
import com.ixdetec.bqmmsdk.resourceutil.ResourceStrings;
import com.ixdetec.bqmmsdk.utils.AppConfig;
import com.ixdetec.bqmmsdk.widget.DownloadProgressButton;
import com.ixdetec.sop.api.models.open.forms.BQMMEventParam;
import com.zenroro.club.sv.common.utils.NetworkUtils;

class RecommendDownloadClickListener implements View.OnClickListener {
    final EmojiRecommendFragment owner;
    final EmojiPackage pkg;
    final int position;
    final View itemView;

    RecommendDownloadClickListener(EmojiRecommendFragment owner, EmojiPackage pkg, int position, View itemView) {
        this.owner = owner;
        this.pkg = pkg;
        this.position = position;
        this.itemView = itemView;
    }

    @Override
    public void onClick(View v) {
        if (AppConfig.isDownloadBlocked()) {
            AppConfig.showToast(owner.context, ResourceStrings.Text.DOWNLOAD_BLOCKED);
        } else {
            if (NetworkUtils.isNetworkAvailable(owner.context)) {
                DownloadManager.getInstance().startDownload(pkg);
                // position is the package index from renderPackages, and marking it "2" lets later
                // renders treat the package as downloading.
                owner.packages.get(position).setDownstate("2");
                // Banners shift package pages, so the page is found by locating this item view in
                // pageViews. For example, with a banner first, package 0 sits on page 1.
                int pageIndex = 0;
                for (View iv : owner.pageViews) {
                    if (iv != itemView) {
                        pageIndex++;
                    } else {
                        break;
                    }
                }
                View pageView = owner.pageViews.get(pageIndex);
                View view = pageView.findViewById(0x17000003);
                // The button switches to a disabled downloading state at once, before any progress
                // event arrives.
                if (view != null && view instanceof DownloadProgressButton) {
                    DownloadProgressButton v1 = (DownloadProgressButton) view;
                    v1.setMode(1);
                    view.setEnabled(false);
                    v1.setLabel(ResourceStrings.Text.DOWNLOADING);
                }

                // Logs the download with the package guid and its position among the packages.
                BQMMEventParam param = new BQMMEventParam();
                param.setPackageId(pkg.getGuid());
                param.setIndex(position);
                StoreStats.trackEventWithParam(EventTypes.Event.downloadRecommendPackage.toString(), param);

            } else {
                AppConfig.showToast(owner.context, ResourceStrings.Text.NETWORK_UNAVAILABLE);
            }
        }
    }
}
