package com.zenroro.club.sv.live.hall;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.home.activity.HomeActivity;

import java.util.Collections;

import server.Store;

/** What the live tab's tests share: home's 直播 tab for a saved session, its pages and list rows. */
public final class LiveTabHarness {
    private LiveTabHarness() {
    }

    /**
     * A saved session of a user of this sex (the app keeps it as the cached user's versionCode),
     * home, then the 直播 tab with its four pages made. The server must be running.
     */
    public static LiveHomeFragment open(Store.User user, int sex) throws Exception {
        user.sex = sex;
        AppHarness.writePreferences("user_cache", Collections.singletonMap("" + user.uid, "{\"platform\":" + user.uid
                + ",\"appVersion\":\"" + user.token + "\",\"versionCode\":" + sex + ",\"loggedIn\":true}"));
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

    /** The list's own adapter, inside the refresh, header and footer rows. */
    public static RecyclerView.Adapter<?> rows(LRecyclerView list) {
        return ((LRecyclerViewAdapter) list.getAdapter()).getInnerAdapter();
    }

    /** The row at this position of the list's own adapter, scrolled onto the screen. */
    public static View row(LRecyclerView list, int position) {
        int at = position + ((LRecyclerViewAdapter) list.getAdapter()).getHeaderViewsCount() + 1;
        list.scrollToPosition(at);
        assertTrue(AppHarness.loopUntil(() -> list.findViewHolderForAdapterPosition(at) != null, 2000));
        return list.findViewHolderForAdapterPosition(at).itemView;
    }
}
