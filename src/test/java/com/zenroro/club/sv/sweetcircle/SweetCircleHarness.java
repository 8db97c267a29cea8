package com.zenroro.club.sv.sweetcircle;

import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.home.activity.HomeActivity;
import com.zenroro.club.sv.start.activity.StartActivity;

import java.util.Collections;

import server.Store;

/** What the sweet-circle tests share: a logged-in start of the app, and the rows of a moments list. */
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
        AppHarness.launch(StartActivity.class, AppHarness.launcherIntent());
        assertTrue(AppHarness.follow(5000) instanceof HomeActivity);
        return user;
    }

    /** The list's own adapter (the moments), inside the refresh and footer rows. */
    public static RecyclerView.Adapter<?> rows(LRecyclerView list) {
        return ((LRecyclerViewAdapter) list.getAdapter()).getInnerAdapter();
    }

    /** The row of the list's own adapter at position, scrolled onto the screen. */
    public static View row(LRecyclerView list, int position) {
        int at = position + 1; // the refresh row comes first
        list.scrollToPosition(at);
        assertTrue(AppHarness.loopUntil(() -> list.findViewHolderForAdapterPosition(at) != null, 2000));
        return list.findViewHolderForAdapterPosition(at).itemView;
    }
}
