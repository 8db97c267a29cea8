package com.ixdetec.bqmmsdk;

import com.ixdetec.bqmmsdk.packages.EmojiDatabase;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.LoveClubApplication;

import java.util.Map;

/**
 * The emoji store as the app starts it for a user who accepted the privacy terms, synced with the
 * server stand-in (the preloaded package "bq_base" and its emojis are in the database).
 */
public final class StoreHarness {
    private StoreHarness() {
    }

    public static void start() throws Exception {
        AppHarness.startServer();
        AppHarness.writePreferences("user_xy", Map.of("user_privacy", true));
        ((LoveClubApplication) AppHarness.startApp()).initThirdPartySdks();
        if (!synced()) {
            throw new AssertionError("the store did not sync");
        }
    }

    /** Waits until "bq_base" and both its emojis are written (the package row comes first). */
    public static boolean synced() {
        return AppHarness.waitFor(() -> EmojiDatabase.getInstance().getEmojisByPackage("bq_base").size() == 2, 5000);
    }
}
