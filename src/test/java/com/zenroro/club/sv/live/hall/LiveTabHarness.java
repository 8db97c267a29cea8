package com.zenroro.club.sv.live.hall;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.home.activity.HomeActivity;

import server.Store;

/** What the live tab's tests share: home's 直播 tab for a saved session, and its pages. */
public final class LiveTabHarness {
    private LiveTabHarness() {
    }

    /**
     * The user's session saved, of this sex (the app keeps it as the cached user's versionCode),
     * home, then the 直播 tab with its four pages made. The server must be running.
     */
    public static LiveHomeFragment open(Store.User user, int sex) throws Exception {
        user.sex = sex;
        AppHarness.saveSession(user);
        return open();
    }

    /** The same for the session saved before (a later test of the same run). */
    public static LiveHomeFragment open() {
        HomeActivity home = AppHarness.launch(HomeActivity.class, new Intent(AppHarness.startApp(), HomeActivity.class));
        home.findViewById(R.id.home_tab_live).performClick();
        LiveHomeFragment live = (LiveHomeFragment) home.getSupportFragmentManager().findFragmentByTag(HomeActivity.TAB_LIVE);
        assertTrue(AppHarness.loopUntil(() -> pager(live).getChildCount() == 4, 3000));
        return live;
    }

    public static ViewPager pager(LiveHomeFragment live) {
        return live.getView().findViewById(R.id.home_content_viewpager);
    }

    public static View page(LiveHomeFragment live, int index) {
        return ((LiveHomeFragment.HomePagerAdapter) pager(live).getAdapter()).getItem(index).getView();
    }
}
