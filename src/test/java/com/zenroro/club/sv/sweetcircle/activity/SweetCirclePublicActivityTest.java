/*
 * Publishes a moment from the feed: a verified user picks two pictures, sets the audience to
 * 仅自己可见, types text and taps publish. The request to /feed/dynamic/add must carry both uploaded
 * paths and the audience value, and the returned result must put the moment at the head of the
 * feed. The static helpers pick, pickPictures, publish and dialogText are package-visible and are
 * reused by SweetCircleRealNameGateTest.
 */
package com.zenroro.club.sv.sweetcircle.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.sweetcircle.SweetCircleHarness;
import com.zenroro.club.sv.sweetcircle.view.SweetCircleTipsDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

import server.AppServer;
import server.Store;

/**
 * A moment is written with pictures from the gallery, text and who may see it; each file is
 * uploaded, then the moment is published and heads the feed.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SweetCirclePublicActivityTest {
    /**
     * Stops the server that each test starts through SweetCircleHarness or AppHarness.
     */
    @After
    public void stopServer() {
        AppHarness.stopServer();
    }


    /** Taps the add cell and hands back pictures made here, as the gallery would. */
    static void pickPictures(SweetCirclePublicActivity screen, String... names) throws Exception {
        // After the pick, it waits for one child per name plus the add cell; two names means 3
        // children.
        pick(screen, "image/jpeg", names);
        RecyclerView media = screen.findViewById(R.id.sweet_circle_public_imgs);
        assertTrue(AppHarness.loopUntil(() -> media.getChildCount() == names.length + 1, 2000));
    }

    /** Taps the add cell and hands back files of this type made here. */
    static void pick(SweetCirclePublicActivity screen, String type, String... names) throws Exception {
        // Exactly one child, the add cell, must be showing, so pick only works on a screen with no
        // media picked yet.
        RecyclerView media = screen.findViewById(R.id.sweet_circle_public_imgs);
        assertTrue(AppHarness.loopUntil(() -> media.getChildCount() == 1, 2000));
        media.getChildAt(0).findViewById(R.id.sweet_circle_media_image).performClick();
        // The tap must start the picker for a result with ACTION_GET_CONTENT. Taking that Intent
        // here lets the result be sent back to the same request.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        ArrayList<LocalMedia> picked = new ArrayList<>();
        for (String name : names) {
            File file = new File(screen.getCacheDir(), name);
            // Each file is 3000 zero bytes in the screen's cache directory, so the path given to
            // the screen exists on disk.
            Files.write(file.toPath(), new byte[3000]);
            LocalMedia picture = new LocalMedia();
            picture.setPath(file.getPath());
            picture.setPictureType(type);
            picked.add(picture);
        }
        // The picked list goes back as RESULT_OK under PictureSelector.EXTRA_RESULT_SELECTION,
        // addressed to the exact picker request.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(PictureSelector.EXTRA_RESULT_SELECTION, picked));
    }

    /** Types the text and taps publish; each upload waits its minute (UploadManager2's delay) before it goes. */
    static void publish(SweetCirclePublicActivity screen, String text, java.util.function.BooleanSupplier done) {
        ((EditText) screen.findViewById(R.id.sweet_circle_public_content)).setText(text);
        screen.findViewById(R.id.sweet_circle_public_ok).performClick();
        // For up to 15 s of real time, each pass moves the main looper 61 s of simulated time
        // forward, so delayed uploads can run. It then polls done for up to 300 ms.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            AppHarness.loopUntil(done, 300);
        }
        // Fails the test if done never turned true within the time limit.
        assertTrue(done.getAsBoolean());
    }

    /**
     * Describes the newest dialog. When no dialog exists this may fail, so the gate test checks
     * for null before calling it.
     */
    static String dialogText() {
        return AppHarness.describe(ShadowDialog.getLatestDialog());
    }

    @Test
    public void picturesAreUploadedAndTheMomentHeadsTheFeed() throws Exception {
        Store.User user = SweetCircleHarness.startLoggedIn("13800001802");
        // Marks the user verified, so publishing is not refused, unlike in the gate test.
        AppServer.store().setVerified(user.uid, true);
        AppHarness.installGallery("*/*");
        // The feed must show 3 rows before publishing; the publish result later raises this to 4.
        SweetCircleListActivity feed = SweetCircleHarness.launchFeed(new Intent(AppHarness.startApp(), SweetCircleListActivity.class), 3);
        LRecyclerView list = feed.findViewById(R.id.sweet_circle_list_recyclerview);

        feed.findViewById(R.id.sweet_circle_list_publish).performClick();
        // The request is only peeked, not taken, so the same Intent can be answered at the end
        // with the publish screen's result.
        Intent request = shadowOf(feed).peekNextStartedActivityForResult().intent;
        SweetCirclePublicActivity screen = AppHarness.launch(SweetCirclePublicActivity.class, request);
        // The publish screen shows its tips dialog as it opens, and this dialog has to be closed
        // before media can be picked.
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips instanceof SweetCircleTipsDialog && tips.isShowing());
        tips.findViewById(R.id.dialog_sweet_circle_tips_ok).performClick();
        pickPictures(screen, "a.jpg", "b.jpg");

        // Only I may see it: the options screen hands back its pick.
        screen.findViewById(R.id.sweet_circle_public_look).performClick();
        // Robolectric does not pass a result between these activities on its own. So the options
        // screen is launched from the captured Intent, and its result code and Intent are handed
        // back by hand.
        Intent look = shadowOf(screen).getNextStartedActivityForResult().intent;
        SweetCircleOptionsActivity options = AppHarness.launch(SweetCircleOptionsActivity.class, look);
        ((android.view.ViewGroup) options.findViewById(R.id.sweet_circle_options_list)).getChildAt(1).performClick();
        shadowOf(screen).receiveResult(look, shadowOf(options).getResultCode(), shadowOf(options).getResultIntent());
        // Choosing child 1 of the options list must set the audience label to 仅自己可见.
        assertEquals("仅自己可见", ((TextView) screen.findViewById(R.id.sweet_circle_public_look_content)).getText().toString());

        // Publishing counts as done once the screen is finishing.
        publish(screen, "周末的花", screen::isFinishing);
        Map<String, String> add = AppServer.store().lastRequest("/feed/dynamic/add");
        // The paths are joined with "|", which split needs escaped. Two pictures give 2 paths,
        // each under /uploads/.
        String[] imgs = add.get("imgs").split("\\|");
        assertEquals(2, imgs.length);
        assertTrue(imgs[0].startsWith("/uploads/") && imgs[1].startsWith("/uploads/"));
        // The audience picked at child 1 is expected to be sent as visible=1.
        assertEquals("1", add.get("visible"));

        // Handing the publish result to the feed must add the moment as row 0, taking the count
        // from 3 to 4.
        shadowOf(feed).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals(4, AppHarness.rows(list).getItemCount());
        String head = AppHarness.describe(AppHarness.row(list, 0));
        assertTrue(head, head.contains("周末的花") && head.contains("仅自己可见"));
    }
}
