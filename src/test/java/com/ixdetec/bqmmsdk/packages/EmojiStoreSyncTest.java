package com.ixdetec.bqmmsdk.packages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.start.activity.StartActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import server.AppServer;

/**
 * Once the privacy terms are accepted the store starts and syncs: the preloaded package lands
 * in the database and in front of the shown list, the recommended ones are offered; a second sync
 * adds no copies; a failed category or detail request changes nothing and lets the next sync run.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EmojiStoreSyncTest {
    @After
    public void stopServer() {
        AppHarness.stopServer();
    }

    private static List<String> guids(List<EmojiPackage> packages) {
        List<String> guids = new ArrayList<>();
        for (EmojiPackage p : packages) {
            guids.add(p.getGuid());
        }
        return guids;
    }

    /** Applies what a sync staged, waiting for it; true when it brought a change. */
    private static boolean applied(PackageManager2 manager) {
        int[] changes = {0};
        manager.addObserver((o, arg) -> changes[0]++);
        AppHarness.loopUntil(() -> {
            manager.applyPendingChanges();
            return changes[0] > 0;
        }, 3000);
        manager.deleteObservers();
        return changes[0] > 0;
    }

    @Test
    public void syncAfterPrivacyAccepted() throws Exception {
        AppHarness.startServer();
        AppHarness.launch(StartActivity.class, AppHarness.launcherIntent());
        Activity login = AppHarness.follow(5000);
        assertNull(EmojiManager.getInstance().getContext());
        Dialog privacy = ShadowDialog.getLatestDialog();
        privacy.findViewById(R.id.login_tip_confirm).performClick();

        PackageManager2 manager = PackageManager2.getInstance();
        assertTrue(applied(manager));
        assertEquals(List.of("bq_base", "bqmm_default_en"), guids(manager.getActivePackages()));
        assertEquals(List.of("bq_cat", "bq_dog"), guids(manager.getRemotePackages()));
        EmojiDatabase database = EmojiDatabase.getInstance();
        // the package row is written before its emojis, on the store's own thread
        assertTrue(AppHarness.waitFor(() -> database.getEmojisByPackage("bq_base").size() == 2, 3000));
        assertEquals(1, database.getAllPackages().size());
        assertEquals("bq_base", database.findEmojisByCode("base_ok").get(0).getPackageId());

        // a second sync merges into what is there
        manager.refreshRecommended();
        assertTrue(applied(manager));
        AppHarness.run(300);
        assertEquals(List.of("bq_base", "bqmm_default_en"), guids(manager.getActivePackages()));
        assertEquals(1, database.getAllPackages().size());
        assertEquals(2, database.getEmojisByPackage("bq_base").size());

        // the details fail: nothing is staged
        AppServer.store().failNext("/bqmm/package/detail");
        manager.refreshRecommended();
        assertFalse(applied(manager));
        assertEquals(List.of("bq_cat", "bq_dog"), guids(manager.getRemotePackages()));

        // the categories fail: the query ends and the next one is sent
        AppServer.store().failNext("/bqmm/category/detail");
        manager.refreshRecommended();
        assertTrue(manager.queryInProgress);
        assertTrue(AppHarness.waitFor(() -> !manager.queryInProgress, 3000));
        manager.refreshRecommended();
        assertTrue(applied(manager));
    }
}
