/*
 * Builds a push bundle and attaches it to a launcher Intent under "notification_extra_bundle",
 * then launches the start screen. The bundle must reach HomeActivity's Intent unchanged, and Home
 * must then open BannerWebViewActivity with the bundle's target and title.
 */
package com.zenroro.club.sv.start.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.home.activity.HomeActivity;
import com.zenroro.club.sv.live.activity.BannerWebViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * A push tapped while the process was dead: the launcher intent carries the push's
 * "notification_extra_bundle" (as GetuiIntentService builds it); StartActivity hands it to
 * HomeActivity, which opens what it names.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartNotificationTest {
    @After
    public void stopServer() {
        AppHarness.stopServer();
    }

    @Test
    public void launcherForwardsPushBundleToHome() throws Exception {
        AppHarness.startServer();
        AppHarness.saveSession("13800000022");
        // The bundle holds type 4 along with a page title and a target URL, which the last asserts
        // look for in the opened page.
        Bundle bundle = new Bundle();
        bundle.putInt("notification_type", 4);
        bundle.putString("notification_webview_title", "周榜");
        bundle.putString("notification_target", "http://127.0.0.1/rank");
        Intent launcher = AppHarness.launcherIntent();
        // These flags match a launch from outside the running app.
        launcher.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        launcher.putExtra("notification_extra_bundle", bundle);

        AppHarness.launch(StartActivity.class, launcher);
        Activity home = AppHarness.follow(5000);
        assertTrue(home instanceof HomeActivity);
        // Reading the type back out of Home's own Intent shows the bundle was passed on and not
        // rebuilt.
        assertEquals(4, home.getIntent().getBundleExtra("notification_extra_bundle").getInt("notification_type"));
        // A second follow picks up the page Home starts from the bundle.
        Activity page = AppHarness.follow(1000);
        assertTrue(page instanceof BannerWebViewActivity);
        // The target URL arrives under "hall_master_data" and the title under "title".
        assertEquals("http://127.0.0.1/rank", page.getIntent().getStringExtra("hall_master_data"));
        assertEquals("周榜", page.getIntent().getStringExtra("title"));
    }
}
