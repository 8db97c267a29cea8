/*
 * Launches the customer-service activity with a URL extra and a title extra, then checks that the
 * web view loaded that URL and the title bar shows the title. It then drives the web view's
 * chrome-client file chooser through a cancelled result. Finally it calls the page's jump and
 * title methods directly on the same activity instance, so the chooser must be answered before the
 * jump's started intent is read.
 */
package com.zenroro.club.sv.live.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.my.activity.NewRankingListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The customer-service page opens the URL its extra names under its title; the page's
 * file chooser asks the system for an image, and with none picked answers with no file; the page's
 * script can jump to an app page.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class KeFuActivityTest {

    @Test
    public void opensThePageAndItsFileChooserAnswersWithNoFile() {
        Intent intent = new Intent(AppHarness.startApp(), KeFuActivity.class)
                .putExtra("hall_master_data", "http://127.0.0.1/kefu")
                .putExtra("title", "在线客服");
        KeFuActivity kefu = AppHarness.launch(KeFuActivity.class, intent);
        WebView web = kefu.findViewById(R.id.webviewabout);
        assertEquals("http://127.0.0.1/kefu", shadowOf(web).getLastLoadedUrl());
        assertEquals("在线客服", ((TextView) kefu.findViewById(R.id.top_title)).getText().toString());

        // A one-element array holds the callback's value because the lambda may only write through
        // an effectively final variable; the slot stays null until the chooser is answered.
        Uri[][] picked = new Uri[1][];
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, value -> picked[0] = value, null);
        // Robolectric records the chooser instead of showing it; the image type is read from the
        // inner intent carried in EXTRA_INTENT.
        Intent chooser = shadowOf(kefu).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        // Answering the recorded request with RESULT_CANCELED and no data must reach the file
        // callback as an empty array, not null, because the length check below needs an array.
        shadowOf(kefu).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertEquals(0, picked[0].length);

        kefu.pageJump("rank", "rank_rcost_day");
        Intent rank = AppHarness.nextStarted();
        assertEquals(NewRankingListActivity.class.getName(), rank.getComponent().getClassName());
        kefu.pageTitle("帮助");
        // The title is polled for up to 2000 ms instead of read at once, so an update posted to
        // the main thread still counts.
        assertTrue(AppHarness.waitFor(() -> "帮助".contentEquals(((TextView) kefu.findViewById(R.id.top_title)).getText()), 2000));
    }
}
