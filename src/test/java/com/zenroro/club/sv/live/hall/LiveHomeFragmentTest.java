package com.zenroro.club.sv.live.hall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.home.activity.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.Collections;

import server.AppServer;
import server.Store;

/**
 * LIVE-1..6: the 直播 tab of a logged-in user's home screen, its four pages and their room cells.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LiveHomeFragmentTest {
    private HomeActivity home;
    private LiveHomeFragment live;

    @After
    public void stopServer() {
        AppHarness.stopServer();
    }

    /** A saved session of a user of this sex (the app keeps it as versionCode), home, then the 直播 tab. */
    private Store.User openLiveTab(String phone, int sex) throws Exception {
        AppHarness.startServer();
        Store.User user = AppHarness.saveSession(phone);
        AppHarness.writePreferences("user_cache", Collections.singletonMap("" + user.uid, "{\"platform\":" + user.uid
                + ",\"appVersion\":\"" + user.token + "\",\"versionCode\":" + sex + ",\"loggedIn\":true}"));
        home = AppHarness.launch(HomeActivity.class, new Intent(AppHarness.startApp(), HomeActivity.class));
        home.findViewById(R.id.home_tab_live).performClick();
        live = (LiveHomeFragment) home.getSupportFragmentManager().findFragmentByTag(HomeActivity.TAB_LIVE);
        return user;
    }

    private View page(int index) {
        ViewPager pager = live.getView().findViewById(R.id.home_content_viewpager);
        assertTrue(AppHarness.loopUntil(() -> pager.getChildCount() == 4, 3000));
        return ((ScrollableFragment) ((LiveHomeFragment.HomePagerAdapter) pager.getAdapter()).getItem(index)).getView();
    }

    private static int rows(LRecyclerView list) {
        return ((LRecyclerViewAdapter) list.getAdapter()).getInnerAdapter().getItemCount();
    }

    @Test
    public void hallListsTheLiveRoomsAndRefreshes() throws Exception {
        openLiveTab("13800001201", 1);
        LRecyclerView hall = page(1).findViewById(R.id.live_hall_list);
        assertTrue(AppHarness.loopUntil(() -> rows(hall) == 2, 5000));
        assertEquals(View.VISIBLE, page(1).findViewById(R.id.live_hall_top_banner_view).getVisibility());
        assertEquals(View.GONE, live.getView().findViewById(R.id.home_open_live_img).getVisibility());

        AppServer.store().setLive(100005, true);
        hall.forceToRefresh();
        assertTrue(AppHarness.loopUntil(() -> rows(hall) == 3, 5000));
    }
}
