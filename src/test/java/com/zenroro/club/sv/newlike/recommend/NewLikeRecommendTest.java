package com.zenroro.club.sv.newlike.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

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
 * NL-1, NL-2: the 推荐 tab of a man's home screen (NewLikeRecommendFragment): the cached list at once,
 * then the server's pages, the header's banner, "my" row and skill grids, and the skill filter.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class NewLikeRecommendTest {
    private HomeActivity home;

    @After
    public void stopServer() {
        AppHarness.stopServer();
    }

    private View tab() {
        return home.getSupportFragmentManager().findFragmentByTag(HomeActivity.TAB_NEWLIKE).getView();
    }

    private static int rows(LRecyclerView list) {
        return ((LRecyclerViewAdapter) list.getAdapter()).getInnerAdapter().getItemCount();
    }

    @Test
    public void browseShowsTheCacheThenPages() throws Exception {
        AppHarness.startServer();
        AppHarness.saveSession(AppServer.store().user(100003));
        AppHarness.writePreferences("file_settings", Collections.singletonMap("home_recommend_data",
                "[{\"uid\":100009,\"nickname\":\"安安\"}]"));
        home = AppHarness.launch(HomeActivity.class, new Intent(AppHarness.startApp(), HomeActivity.class));
        LRecyclerView list = tab().findViewById(R.id.new_like_recommend_recycler_view);
        assertEquals(1, rows(list));

        assertTrue(AppHarness.loopUntil(() -> rows(list) == 6, 5000));
        assertEquals("0", AppServer.store().lastRequest("/v1-1/match/skill").get("sid"));
        System.out.println(AppHarness.describe(tab()));
    }
}
