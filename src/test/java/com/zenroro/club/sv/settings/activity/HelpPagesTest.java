package com.zenroro.club.sv.settings.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sobot.chat.ZCSobotApi;
import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import server.AppServer;
import server.Store;

/**
 * The help page (我的's 帮助与咨询) takes over links of its own site (to post them again with the login
 * query) and leaves others to the WebView; its button opens customer service for the user. The
 * "what is bean" page (started by its Intent) loads its address.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HelpPagesTest {
    @After
    public void stopServer() {
        AppHarness.stopServer();
    }

    @Test
    public void helpPageAndCustomerServiceRulePage() throws Exception {
        AppHarness.startServer();
        Store.User user = AppHarness.saveSession("13800001951");
        Activity help = MyTab.module(user, "帮助与咨询");
        assertTrue(help instanceof NewUserGuideActivity);
        assertEquals("帮助", ((TextView) help.findViewById(R.id.top_title)).getText().toString());
        WebView page = help.findViewById(R.id.webviewabout);
        WebViewClient client = shadowOf(page).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(page, AppServer.baseUrl() + "/h5/help/faq"));
        assertFalse(client.shouldOverrideUrlLoading(page, "https://other.example/faq"));

        View service = help.findViewById(R.id.customer_btn);
        assertEquals(View.VISIBLE, service.getVisibility());
        service.performClick();
        assertEquals("" + user.uid, ZCSobotApi.getLastOpened().getPartnerid());

        Activity rule = AppHarness.launch(RuleActivity.class, new Intent());
        assertEquals(AppServer.baseUrl() + "/h5/guide/whatbean", shadowOf((WebView) rule.findViewById(R.id.webviewabout)).getLastLoadedUrl());
    }
}
