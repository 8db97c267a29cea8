/*
 * Fills in a user's wealth, charm and intimacy data in the local store and then launches the level
 * screen. It waits for the values to be loaded, and checks the levels and the points still needed.
 * A click on a friend row must start that friend's profile with the friend's uid.
 */
package com.zenroro.club.sv.settings.activity;

import static com.zenroro.club.sv.AppHarness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.base.ui.view.pulltorefresh.PullToRefreshListView;
import com.zenroro.club.sv.my.activity.UserInfoActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import server.Store;

/**
 * The level centre (started by its Intent; nothing opens it): this period's wealth level (the higher of this
 * and the last period's) with the way to the next one, the charm level, the intimate friends; a
 * friend opens his profile.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StudyActivityTest {
    @After
    public void stopServer() {
        AppHarness.stopServer();
    }

    @Test
    public void levelsAndFriendsOpenProfile() throws Exception {
        AppHarness.startServer();
        Store.User user = AppHarness.saveSession("13800001961");
        // The asserts below fix the thresholds this data implies. 3400 wealth shows "Lv.3" this
        // period and 600 short of Lv.4, so Lv.4 starts at 4000. The big level shows Lv.4, taken
        // from lastWealthLevel since 4 > 3.
        user.wealthExp = 3400;
        user.lastWealthLevel = 4;
        // With 800 charm, the screen shows Lv.0 and 200 to go, which places the next charm level
        // at 1000.
        user.charmExp = 800;
        // Two intimacy entries give the "(2)" in the friends tip awaited below.
        user.intimacy.put(100004, 120);
        user.intimacy.put(100002, 350);
        Activity study = AppHarness.launch(StudyActivity.class, new Intent());

        // The screen fills in after launch, so the test waits for both the friends tip and the
        // wealth level, each for up to 5 s, before it reads any field.
        assertTrue(AppHarness.waitFor(() -> "亲密好友(2)".equals(text(study, R.id.study_charm_friends_tips)), 5000));
        assertTrue(AppHarness.waitFor(() -> "Lv.4".equals(text(study, R.id.study_energy)), 5000));
        assertEquals("本期消耗已达Lv.3", text(study, R.id.study_energy_current_level));
        assertEquals("距Lv.4差", text(study, R.id.study_energy_leave));
        assertEquals("600", text(study, R.id.study_energy_leave_num));
        assertEquals("Lv.0", text(study, R.id.study_charm));
        assertEquals("200", text(study, R.id.study_charm_leave_num));

        ListView list = ((PullToRefreshListView) study.findViewById(R.id.study_charm_friends_list)).getRefreshableView();
        // Position 1 is expected to hold the friend 100002, the one with 350 intimacy; the same
        // position is clicked below.
        assertTrue(AppHarness.describe(list.getAdapter().getView(1, null, list)).contains("小鹿"));
        list.performItemClick(null, 1, 1);
        Intent profile = AppHarness.nextStarted();
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(100002, profile.getIntExtra("touid", 0));
    }
}
