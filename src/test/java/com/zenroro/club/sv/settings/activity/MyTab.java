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

/** The way in to the settings screens: the home screen's 我的 tab and its module grid. */
final class MyTab {
    private MyTab() {
    }

    /** Opens 我的 for this user (his info loaded), taps the module with this title and opens what it starts. */
    static Activity module(Store.User user, String title) throws Exception {
        Activity home = AppHarness.launch(HomeActivity.class, new Intent(AppHarness.startApp(), HomeActivity.class).putExtra("tab", "my"));
        assertTrue(AppHarness.waitFor(() -> user.nickname.equals(((TextView) home.findViewById(R.id.my_nickname)).getText().toString()), 5000));
        RecyclerView grid = home.findViewById(R.id.rv_my_modular);
        ModularAdapter modules = (ModularAdapter) grid.getAdapter();
        int at = 0;
        while (!title.equals(modules.getData().get(at).getTitle())) {
            at++;
        }
        // The grid sits below the tab's header, past the host's small screen: lay it out as if scrolled to.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 2000);
        grid.findViewHolderForAdapterPosition(at).itemView.performClick();
        return AppHarness.follow(1000);
    }

    /** Opens 设置 from 我的, then the row with this id. */
    static Activity settingsRow(Store.User user, int row) throws Exception {
        Activity settings = module(user, "设置");
        settings.findViewById(row).performClick();
        return AppHarness.follow(1000);
    }
}
