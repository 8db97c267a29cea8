/*
 * Runs a woman's recommend tab against the local server, checking that the tab's first child
 * fragment is NewLikeRecommendFragment2 and that the list has two rows. The my-all button opens
 * the related list, which turns into the no-content view once every follow is cleared. Number
 * search either finds a user or shows the empty view with the server's message. The grid's last
 * tile opens skill search, which is tried by label, by typed name and by a name with no match.
 * Finally the speed chat's status button leads to video verification. follow() takes each newly
 * opened screen, and search() submits text as the keyboard's search key would.
 */
package com.zenroro.club.sv.newlike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.home.activity.HomeActivity;
import com.zenroro.club.sv.home.activity.NewSpeedChatActivity;
import com.zenroro.club.sv.newlike.recommend.NewLikeRecommendFragment2;
import com.zenroro.club.sv.videoauth.activity.VideoAuthActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/**
 * A woman's 推荐 tab (NewLikeRecommendFragment2, listing men): the "和我相关" list, the search
 * by number (SearchUserActivity) and by skill (SearchUserBySkillActivity); the speed chat's female branch.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class NewLikeSearchTest {

    /**
     * Each test starts its own server, so it is stopped after every test.
     */
    @After
    public void stopServer() {
        AppHarness.stopServer();
    }

    private static Activity follow() throws Exception {
        Activity next = AppHarness.follow(3000);
        // The new screen gets 300 ms to run after it is returned, so its first request can go out
        // before the test uses it.
        AppHarness.run(300);
        return next;
    }

    private static void search(Activity screen, int field, String text) {
        EditText input = screen.findViewById(field);
        input.setText(text);
        // Fires the search action on the field directly, as the keyboard's search key would, so
        // the text is submitted without any button.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void myListAndSearches() throws Exception {
        AppHarness.startServer();
        AppHarness.saveSession(AppServer.store().user(100001));
        HomeActivity home = AppHarness.launch(HomeActivity.class, new Intent(AppHarness.startApp(), HomeActivity.class));
        Fragment tab = home.getSupportFragmentManager().findFragmentByTag(HomeActivity.TAB_NEWLIKE);
        assertTrue(tab.getChildFragmentManager().getFragments().get(0) instanceof NewLikeRecommendFragment2);
        LRecyclerView list = tab.getView().findViewById(R.id.new_like_recommend_recycler_view);
        // Two rows on the tab are the men that the server lists for her.
        assertTrue(AppHarness.loopUntil(() -> AppHarness.rows(list).getItemCount() == 2, 5000));

        // Who she follows and who follows her, then the no-content view once there is nobody.
        tab.getView().findViewById(R.id.new_like_top_my_all_btn).performClick();
        Activity mine = follow();
        LRecyclerView related = mine.findViewById(R.id.newlikenearby_lv);
        assertTrue(AppHarness.loopUntil(() -> AppHarness.rows(related).getItemCount() == 2, 3000));
        // Clearing the follows of all three users leaves nobody related, and forceToRefresh then
        // reloads the list.
        for (int uid : new int[]{100001, 100002, 100003}) {
            AppServer.store().user(uid).follows.clear();
        }
        related.forceToRefresh();
        assertTrue(AppHarness.loopUntil(() -> mine.findViewById(R.id.no_content_scrollview).getVisibility() == View.VISIBLE, 3000));
        // When nobody is left, the list itself is hidden and the no-content view is shown in its
        // place.
        assertEquals(View.GONE, related.getVisibility());

        // By number: the user found, or the empty view and the server's word.
        tab.getView().findViewById(R.id.rl_search).performClick();
        Activity byNumber = follow();
        search(byNumber, R.id.input, "1122334");
        assertTrue(AppHarness.loopUntil(() -> byNumber.findViewById(R.id.search_list).getVisibility() == View.VISIBLE, 3000));
        // Searching for the number 1122334 finds 阿伟 and shows the result list.
        assertTrue(AppHarness.describe(byNumber).contains("阿伟"));
        search(byNumber, R.id.input, "999");
        assertTrue(AppHarness.loopUntil(() -> byNumber.findViewById(R.id.search_null).getVisibility() == View.VISIBLE, 3000));
        // An unknown number shows the empty view together with the server's message as a toast.
        assertEquals("没有找到该用户", ShadowToast.getTextOfLatestToast());

        // By skill from the grid's last tile: a label, a typed name, a name nobody has.
        RecyclerView grid = tab.getView().findViewById(R.id.new_like_top_skill_list);
        assertTrue(AppHarness.loopUntil(() -> grid.getAdapter().getItemCount() == 8, 2000));
        // A view holder exists only once its position has been laid out, so the grid is scrolled
        // to the last tile and run briefly before that tile is tapped.
        grid.scrollToPosition(7);
        AppHarness.run(100);
        grid.findViewHolderForAdapterPosition(7).itemView.findViewById(R.id.new_like_top_skill_item_layout).performClick();
        Activity bySkill = follow();
        RecyclerView labels = bySkill.findViewById(R.id.activity_search_skill_list);
        LRecyclerView results = bySkill.findViewById(R.id.activity_search_result_list);
        // the labels come with the answer of /u/skill/cfg
        assertTrue(AppHarness.loopUntil(() -> labels.getAdapter().getItemCount() == 8, 3000));
        // Tapping the label at position 6 searches 健身搭子; the request carries sid "7" and returns
        // one result.
        labels.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.new_like_top_skill_item_layout).performClick();
        TextView tips = bySkill.findViewById(R.id.activity_search_result_tips);
        assertTrue(AppHarness.loopUntil(() -> "与\"健身搭子\"相关的蜜友".equals(tips.getText().toString()), 3000));
        assertEquals("7", AppServer.store().lastRequest("/v1-1/match/skill").get("sid"));
        assertEquals(1, AppHarness.rows(results).getItemCount());
        // A typed name is searched the same way and also returns one result.
        search(bySkill, R.id.activity_search_input, "游戏");
        assertTrue(AppHarness.loopUntil(() -> "与\"游戏\"相关的蜜友".equals(tips.getText().toString()), 3000));
        assertEquals(1, AppHarness.rows(results).getItemCount());
        search(bySkill, R.id.activity_search_input, "旅行");
        // A name that nobody has shows the result list's empty view.
        assertTrue(AppHarness.loopUntil(() -> bySkill.findViewById(R.id.activity_search_result_empty).getVisibility() == View.VISIBLE, 3000));

        // A woman: the status button asks her to show herself (video verification).
        Activity speed = AppHarness.launch(NewSpeedChatActivity.class, new Intent(home, NewSpeedChatActivity.class));
        assertTrue(AppHarness.loopUntil(() -> speed.findViewById(0) != null, 3000));
        // The status button inside the view with id 0 reads 我也要秀 for a woman.
        View status = speed.findViewById(0).findViewById(R.id.new_speed_chat_item_status);
        assertTrue(AppHarness.describe(status).contains("我也要秀"));
        status.performClick();
        // Tapping the status button opens video verification.
        assertTrue(follow() instanceof VideoAuthActivity);
    }
}
