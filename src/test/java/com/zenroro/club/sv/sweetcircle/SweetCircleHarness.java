package com.zenroro.club.sv.sweetcircle;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.sweetcircle.activity.SweetCircleListActivity;

import java.util.Collections;

import server.Store;

/** What the sweet-circle tests share: a logged-in start of the app, and the feed with its moments. */
public final class SweetCircleHarness {
    private SweetCircleHarness() {
    }

    /**
     * A saved session, then the app started from its launcher (StartActivity also sets up Fresco,
     * which the gift icons of the comment lines need); it lands on the home screen.
     */
    public static Store.User startLoggedIn(String phone) throws Exception {
        AppHarness.startServer();
        Store.User user = AppHarness.saveSession(phone);
        // The cached user keeps the nickname too, as the app saves it at login (DeviceInfo's token).
        AppHarness.writePreferences("user_cache", Collections.singletonMap("" + user.uid, "{\"platform\":" + user.uid
                + ",\"appVersion\":\"" + user.token + "\",\"token\":\"" + user.nickname + "\",\"loggedIn\":true}"));
        AppHarness.startLoggedIn();
        return user;
    }

    /** The feed this intent opens, once its list holds this many rows. */
    public static SweetCircleListActivity launchFeed(Intent intent, int rows) {
        SweetCircleListActivity feed = AppHarness.launch(SweetCircleListActivity.class, intent);
        LRecyclerView list = feed.findViewById(R.id.sweet_circle_list_recyclerview);
        assertTrue(AppHarness.waitFor(() -> AppHarness.rows(list).getItemCount() == rows, 5000));
        return feed;
    }

    /** The list of the feed this intent opens, once it holds this many rows. */
    public static LRecyclerView openFeed(Intent intent, int rows) {
        return launchFeed(intent, rows).findViewById(R.id.sweet_circle_list_recyclerview);
    }
}
