package com.zenroro.club.sv.login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.home.activity.HomeActivity;
import com.zenroro.club.sv.login.LoginManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * GuideActivity (nothing opens it in the code; started by its Intent): three pages, the
 * enter button on the last one only; it leads home while the saved session is logged in, to the
 * login screen after a logout.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GuideActivityTest {
    @After
    public void stopServer() {
        AppHarness.stopServer();
    }

    @Test
    public void lastPageEntersHomeOrLogin() throws Exception {
        AppHarness.startServer();
        AppHarness.saveSession("13800000031");
        assertTrue(enter() instanceof HomeActivity);

        LoginManager.getInstance().logout();
        assertTrue(enter() instanceof LoginActivity);
    }

    private static Activity enter() throws Exception {
        Activity guide = AppHarness.launch(GuideActivity.class, new Intent());
        ViewPager pager = guide.findViewById(R.id.guide_viewpager);
        View enter = guide.findViewById(R.id.go_to_hall);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.GONE, enter.getVisibility());
        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, enter.getVisibility());
        pager.setCurrentItem(1);
        assertEquals(View.GONE, enter.getVisibility());
        pager.setCurrentItem(2);
        enter.performClick();
        assertTrue(guide.isFinishing());
        return AppHarness.follow(1000);
    }
}
