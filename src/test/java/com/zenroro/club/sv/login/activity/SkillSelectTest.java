/*
 * Exercises the skill grid, SkillSelectActivity, against the test server in two flows.
 * signUpSkills reaches it from PerfectDataActivity twice. The first time it must lead home with
 * isfirstapp set; after the store is told to require real-name checks, it must lead to
 * NewRealNameActivity. Next, the same user's edit screen opens the grid for a result, and the test
 * picks up to the three-item limit and saves. The result is then handed back so the edit screen's
 * skill chips can be checked. loadedGrid and pick wait for laid-out rows before touching them.
 */
package com.zenroro.club.sv.login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.home.activity.HomeActivity;
import com.zenroro.club.sv.my.activity.EditUserAlbumActivity;
import com.zenroro.club.sv.my.activity.EditUserAlbumTest;
import com.zenroro.club.sv.my.activity.NewRealNameActivity;
import com.zenroro.club.sv.settings.activity.MyTab;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import server.AppServer;
import server.Store;

/**
 * After sign-up (PerfectDataActivity) the skill grid (/u/skill/cfg) goes on to
 * the real-name check: home (a first launch) or, when the server asks for it, the real-name screen,
 * and only that one. From the edit screen it takes at most three picks, returns there, and the
 * saved skills show.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SkillSelectTest {
    @After
    public void stopServer() {
        AppHarness.stopServer();
    }

    private static RecyclerView loadedGrid(Activity screen) {
        RecyclerView grid = screen.findViewById(R.id.activity_skill_select_list);
        // Positions 0 to 3 are tapped later, so at least four rows must be on screen; the grid
        // fills only after its config loads.
        assertTrue(AppHarness.loopUntil(() -> grid.getChildCount() >= 4, 5000));
        return grid;
    }

    /** Taps a label once the grid has laid out its latest change. */
    private static void pick(RecyclerView grid, int position) {
        // A view holder exists only for a laid-out row, so after a pick changes the grid this
        // waits for the relayout instead of using a missing holder.
        assertTrue(AppHarness.loopUntil(() -> grid.findViewHolderForAdapterPosition(position) != null, 2000));
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.new_like_top_skill_item_layout).performClick();
    }

    @Test
    public void skillGridFromEditScreenAndAfterSignUp() throws Exception {
        AppHarness.startServer();
        // The returned user is kept so the skills the server stores for it can be read directly.
        Store.User user = AppHarness.saveSession("13800001731");
        // Written before startApp, so the value is already in place when the app starts.
        AppHarness.writePreferences("file_settings", Collections.singletonMap("gril_optimization", true));
        Application app = AppHarness.startApp();

        Activity home = signUpSkills(app);
        assertTrue(home instanceof HomeActivity);
        // The default false means a missing isfirstapp extra fails the check.
        assertTrue(home.getIntent().getBooleanExtra("isfirstapp", false));
        // Picking position 1 saved sid 2: at these positions the sid is one more than the
        // position, which the later picks also follow.
        assertEquals(Collections.singletonList(2), user.skills);

        // From here the store requires a real-name check, so the same sign-up must end on the
        // real-name screen.
        AppServer.store().setRealnameRequired(true);
        Activity realName = signUpSkills(app);
        assertTrue(realName instanceof NewRealNameActivity);
        assertTrue(realName.getIntent().getBooleanExtra("toHome", false));
        // The default given is true, so only an explicit false passes.
        assertFalse(realName.getIntent().getBooleanExtra("isBack", true));

        EditUserAlbumActivity edit = EditUserAlbumTest.openEdit(MyTab.open(), user);

        edit.findViewById(R.id.activity_userinfo_edit_skill_btn).performClick();
        // The grid's request intent is captured and launched directly, so that its result can be
        // handed back by hand afterwards.
        Intent request = shadowOf(edit).getNextStartedActivityForResult().intent;
        SkillSelectActivity skills = AppHarness.launch(SkillSelectActivity.class, request);
        // Opened from the edit screen, the grid hides its OK button; saving goes through
        // top_right_text instead.
        assertEquals(View.GONE, skills.findViewById(R.id.activity_skill_select_ok).getVisibility());
        RecyclerView grid = loadedGrid(skills);
        // The skill saved at sign-up (sid 2) comes ticked; with two more a fourth is refused.
        pick(grid, 0);
        pick(grid, 2);
        pick(grid, 3);
        // Ticked so far: sid 2 (saved), then 1 and 3 from positions 0 and 2. The tap on position 3
        // would make a fourth, so only the toast appears.
        assertEquals("请选择最适合你的3项", ShadowToast.getTextOfLatestToast());
        // Position 1 again unticks sid 2, leaving {1, 3}, so the next tap on position 3 is
        // accepted, giving {1, 3, 4}.
        pick(grid, 1);
        pick(grid, 3);
        skills.findViewById(R.id.top_right_text).performClick();
        // The save is a server round trip, after which the grid finishes.
        assertTrue(AppHarness.waitFor(skills::isFinishing, 5000));
        assertEquals(Arrays.asList(1, 3, 4), user.skills);

        // The grid's result code and intent are passed to the edit screen, answering the request
        // it started.
        shadowOf(edit).receiveResult(request, shadowOf(skills).getResultCode(), shadowOf(skills).getResultIntent());
        ViewGroup chips = edit.findViewById(R.id.activity_userinfo_edit_skill_layout);
        assertTrue(AppHarness.waitFor(() -> chips.getChildCount() == 3, 5000));
        // The third of the three chips, for the last saved skill, sid 4, reads 情感咨询.
        assertEquals("情感咨询", ((TextView) chips.getChildAt(2)).getText().toString());
    }

    /** Sign-up ends with PerfectDataActivity, which opens the skill grid; one pick is saved. */
    private static Activity signUpSkills(Application app) throws Exception {
        // Launched directly with newIntent's nickname and an empty second argument, as the end of
        // sign-up.
        PerfectDataActivity perfect = AppHarness.launch(PerfectDataActivity.class, PerfectDataActivity.newIntent(app, "新用户", ""));
        perfect.findViewById(R.id.perfect_done).performClick();
        Activity skills = AppHarness.follow(1000);
        assertTrue(skills instanceof SkillSelectActivity);
        // In the sign-up flow, the grid's title is hidden.
        assertEquals(View.GONE, skills.findViewById(R.id.activity_skill_title).getVisibility());
        // Position 1 holds sid 2, the single skill saved in this flow.
        pick(loadedGrid(skills), 1);
        skills.findViewById(R.id.activity_skill_select_ok).performClick();
        Activity next = AppHarness.follow(5000);
        assertTrue(skills.isFinishing());
        // The condition never holds, so this just lets 300 ms pass; its result is ignored, and a
        // late second start would then show in nextStarted.
        AppHarness.waitFor(() -> false, 300);
        // Only one screen may follow the grid: nothing remains queued after the one that follow
        // returned.
        assertNull(AppHarness.nextStarted());
        return next;
    }
}
