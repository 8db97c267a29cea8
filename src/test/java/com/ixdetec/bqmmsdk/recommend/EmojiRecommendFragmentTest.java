/*
 * After the store syncs, builds the recommend pager from the remote packages plus one ad and one
 * promotion banner, then drives the taps. These cover a successful download of bq_cat, a failed
 * one of bq_dog while the server fails the next detail request, the store's saved events, and the
 * banners' open and close buttons. A second pager with only a promotion checks the listener that
 * fires when the pager runs empty.
 */
package com.ixdetec.bqmmsdk.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ixdetec.bqmmsdk.StoreHarness;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.packages.EmojiDatabase;
import com.ixdetec.bqmmsdk.packages.PackageManager2;
import com.ixdetec.bqmmsdk.ui.widget.RecommendBannerView;
import com.valnezo.content.model.PromotionImage;
import com.valnezo.core.ad.model.AdAction;
import com.valnezo.core.ads.model.AdImage;
import com.valnezo.core.ads.model.AdInfo;
import com.valnezo.core.data.promotion.model.Promotion;
import com.valnezo.sdk.SdkActions;
import com.valnezo.store.ui.model.RecommendItem;
import com.zenroro.club.sv.AppHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import server.AppServer;

/**
 * The recommend pager offers the packages not downloaded, with an ad and a promotion banner
 * between them; a download shows its progress, lands the package in the database and the shown
 * list, and a failed one can be tried again; the banners open their links and close.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EmojiRecommendFragmentTest {
    @After
    public void stopServer() {
        AppHarness.stopServer();
    }

    /**
     * Wires the packages, banners and empty listener before the fragment is attached, then adds it
     * to a freshly set-up FragmentActivity with commitNow, so pageViews are built when it returns.
     * The listener sets empty[0].
     */
    private static EmojiRecommendFragment show(List<EmojiPackage> packages, ArrayList<RecommendItem> banners, boolean[] empty) {
        EmojiRecommendFragment fragment = new EmojiRecommendFragment();
        fragment.setPackages(packages);
        fragment.setRecommends(banners);
        fragment.setListener(() -> empty[0] = true);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /**
     * The promotion, at position 9, ends up as the last page in the order the assertions read.
     */
    private static RecommendItem promotion(String link) {
        RecommendItem item = new RecommendItem();
        item.promotion = new Promotion();
        item.promotion.position = 9;
        item.promotion.link = link;
        item.promotionImage = new PromotionImage();
        item.promotionImage.imageUrl = AppServer.baseUrl() + "/images/promo.png";
        return item;
    }

    @Test
    public void downloadAndBanners() throws Exception {
        StoreHarness.start();
        PackageManager2 manager = PackageManager2.getInstance();
        // Sync results are staged, so the loop keeps applying them until the remote package list
        // appears.
        AppHarness.loopUntil(() -> {
            manager.applyPendingChanges();
            return manager.getRemotePackages() != null;
        }, 3000);
        RecommendItem ad = new RecommendItem();
        ad.ad = new AdInfo();
        ad.ad.id = "ad1";
        ad.ad.position = 1;
        ad.ad.image = new AdImage();
        ad.ad.image.url = AppServer.baseUrl() + "/images/ad1.png";
        ad.ad.action = new AdAction();
        ad.ad.action.adId = "ad1";
        ad.ad.action.target = "http://127.0.0.1/ad1";
        ArrayList<RecommendItem> banners = new ArrayList<>(List.of(ad, promotion("http://127.0.0.1/promo")));
        boolean[] empty = {false};
        EmojiRecommendFragment fragment = show(manager.getRemotePackages(), banners, empty);
        // Four pages: the ad first, then bq_cat, bq_dog, and the promotion last.
        assertEquals(4, fragment.pageViews.size());
        // Building the pager counts the ad as displayed once.
        assertEquals(1, ad.ad.action.displayed);

        // Page 1 is bq_cat; the view found by this id carries the download state as its text.
        TextView cat = fragment.pageViews.get(1).findViewById(0x17000003);
        assertEquals("下载", cat.getText().toString());
        cat.performClick();
        // The tap changes the text and disables the view at once, before any reply comes back.
        assertEquals("下载中", cat.getText().toString());
        assertFalse(cat.isEnabled());
        // the download's end and the package broadcast reach the main thread one after the other
        assertTrue(AppHarness.waitFor(() -> "已下载".equals(cat.getText().toString())
                && "bq_cat".equals(manager.getActivePackages().get(0).getGuid()), 5000));
        // A finished download keeps it disabled. The package now leads the active list and has
        // left the remote list, leaving bq_dog alone there.
        assertFalse(cat.isEnabled());
        EmojiDatabase database = EmojiDatabase.getInstance();
        assertEquals(2, database.getEmojisByPackage("bq_cat").size());
        // The emojis' main images are written as files on disk.
        assertTrue(new File(database.findEmojisByCode("cat_love").get(0).getMainImage()).isFile());
        assertEquals("bq_dog", manager.getRemotePackages().get(0).getGuid());
        assertEquals(1, manager.getRemotePackages().size());

        AppServer.store().failNext("/bqmm/package/detail");
        TextView dog = fragment.pageViews.get(2).findViewById(0x17000003);
        dog.performClick();
        // The failed detail request brings the view back enabled with its first text and writes no
        // package row.
        assertTrue(AppHarness.waitFor(() -> dog.isEnabled(), 3000));
        assertEquals("下载", dog.getText().toString());
        assertTrue(database.findPackagesByGuid("bq_dog").isEmpty());
        // the tap's event is saved on the store's threads
        assertTrue(AppHarness.waitFor(() -> database.countEvents() >= 2, 3000));
        // pollEvents hands back up to 5 events and removes them, so the count is 0 afterwards; the
        // second one polled has the download tap's type.
        assertEquals("downloadRecommendPackage", database.pollEvents(5).get(1).getType());
        assertEquals(0, database.countEvents());

        RecommendBannerView adPage = (RecommendBannerView) fragment.pageViews.get(0);
        // The ad opens its target with an ACTION_VIEW intent, and its close reports the ad id,
        // "close" and the keyboard_recommend place.
        adPage.bannerImage.performClick();
        Intent opened = AppHarness.nextStarted();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://127.0.0.1/ad1", opened.getDataString());
        adPage.closeButton.performClick();
        assertTrue(SdkActions.reported.contains("ad1 close keyboard_recommend"));
        // With the ad closed, the pages are bq_cat, bq_dog and the promotion, so the promotion
        // sits at index 2.
        RecommendBannerView promoPage = (RecommendBannerView) fragment.pageViews.get(2);
        promoPage.bannerImage.performClick();
        assertEquals("http://127.0.0.1/promo", AppHarness.nextStarted().getDataString());
        promoPage.closeButton.performClick();
        // Closing removes each banner from the very list handed to setRecommends, leaving the two
        // package pages. empty stays false while pages remain.
        assertEquals(2, fragment.pageViews.size());
        assertEquals(List.of(), banners);
        assertFalse(empty[0]);

        // a pager of banners only tells its listener when the last is closed
        EmojiRecommendFragment only = show(new ArrayList<>(), new ArrayList<>(List.of(promotion("http://127.0.0.1/p2"))), empty);
        ((RecommendBannerView) only.pageViews.get(0)).closeButton.performClick();
        assertTrue(empty[0]);
    }
}
