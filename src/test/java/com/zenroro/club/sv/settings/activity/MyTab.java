package com.zenroro.club.sv.settings.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.adapter.ModularAdapter;
import com.zenroro.club.sv.home.activity.HomeActivity;

import server.Store;

/** The home screen's 我的 tab, and the way in to the settings screens through its module grid. */
public final class MyTab {
    private MyTab() {
    }

    /** 我的 on the home screen of the logged-in user. */
    public static HomeActivity open() {
        return AppHarness.launch(HomeActivity.class, new Intent(AppHarness.startApp(), HomeActivity.class).putExtra("tab", HomeActivity.TAB_MY));
    }

    /** 我的, once it shows the user's info (his nickname). */
    public static HomeActivity open(String nickname) {
        HomeActivity home = open();
        assertTrue(AppHarness.waitFor(() -> nickname.equals(((TextView) home.findViewById(R.id.my_nickname)).getText().toString()), 5000));
        return home;
    }

    /** Taps the module of 我的's grid with this title. */
    public static void tapModule(Activity home, String title) {
        RecyclerView grid = home.findViewById(R.id.rv_my_modular);
        ModularAdapter modules = (ModularAdapter) grid.getAdapter();
        int at = 0;
        while (!title.equals(modules.getData().get(at).getTitle())) {
            at++;
        }
        // The grid sits below the tab's header, past the host's small screen: lay it out as if scrolled to.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 2000);
        int position = at;
        assertTrue(AppHarness.loopUntil(() -> grid.findViewHolderForAdapterPosition(position) != null, 2000));
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Opens 我的 for this user (his info loaded), taps the module with this title and opens what it starts. */
    static Activity module(Store.User user, String title) throws Exception {
        Activity home = open(user.nickname);
        tapModule(home, title);
        return AppHarness.follow(1000);
    }

    /** Opens 设置 from 我的, then the row with this id. */
    static Activity settingsRow(Store.User user, int row) throws Exception {
        Activity settings = module(user, "设置");
        settings.findViewById(row).performClick();
        return AppHarness.follow(1000);
    }
}
