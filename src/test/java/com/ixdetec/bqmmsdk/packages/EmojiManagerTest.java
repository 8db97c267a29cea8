/*
 * Logs in through the chat helpers with the privacy terms already accepted, waits for the store to
 * sync, opens a chat, and feeds it incoming emoji messages built from JSON. The pictures helper
 * counts the ImageSpans a message's text ends up with. The GIF part checks the file the download
 * writes under the cache folder, then calls preloadWebGifs(true) and waits for that file and the
 * package's GIF list in PackageSettings to be gone.
 */
package com.ixdetec.bqmmsdk.packages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixdetec.bqmmsdk.StoreHarness;
import com.ixdetec.bqmmsdk.ui.recommend.CollectionEntries;
import com.ixdetec.bqmmsdk.utils.PackageSettings;
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.bqmm.BQMMContent;
import com.zenroro.club.sv.message.chat.ChatHarness;
import com.zenroro.club.sv.message.custom.attachment.BqmmAttachment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.util.List;
import java.util.Map;

import server.AppServer;

/**
 * In a chat, a sticker message's code resolves to the synced emoji and is drawn as its
 * picture, an unknown code stays text; a GIF message is downloaded into the cache and shown (one
 * the server does not have shows nothing); a long press collects either; the cache sweep
 * (GifCacheTask) drops the GIF. An emoji's detail page shows it large.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EmojiManagerTest {
    @After
    public void stopServer() {
        AppHarness.stopServer();
    }

    /**
     * Set once the chat is opened; arrives delivers into it, so it must be set before the first
     * message.
     */
    private P2PMessageActivity chat;

    /**
     * Gson accepts the unquoted keys and single quotes the tests use. The message arrives in the
     * chat, and the row view it is shown in is returned.
     */
    private View arrives(String content) {
        return ChatHarness.arrives(chat, null, new BqmmAttachment(new Gson().fromJson(content, BQMMContent.class)));
    }

    /**
     * Plain text without spans counts 0. For example, 好的[base_bye]还有[nope] counts 1, since only
     * base_bye is a synced code.
     */
    private static int pictures(TextView view) {
        CharSequence text = view.getText();
        return text instanceof Spanned ? ((Spanned) text).getSpans(0, text.length(), ImageSpan.class).length : 0;
    }

    @Test
    public void stickerAndGifMessagesShowThroughTheStore() throws Exception {
        // The privacy flag must be stored before the app starts, so that the store starts along
        // with it.
        AppHarness.writePreferences("user_xy", Map.of("user_privacy", true));
        Activity home = ChatHarness.startAs("13800001515", 1, 100);
        // Waits until bq_base and its two emojis are in the database, so the codes below can
        // resolve.
        assertTrue(StoreHarness.synced());
        chat = ChatHarness.open(home, 100002);

        // Type 2 carries a single code in content; the loop gives the picture time to load.
        TextView sticker = arrives("{type:2, content:'base_ok'}").findViewById(R.id.message_item_bqmm_text);
        assertTrue(AppHarness.loopUntil(() -> pictures(sticker) == 1, 3000));
        sticker.performLongClick();
        assertTrue(AppHarness.loopUntil(() -> CollectionEntries.items().size() == 1, 3000));
        EmojiManager.getInstance().openEmojiDetail(chat, "base_ok");
        // follow picks up the screen that openEmojiDetail started. The first child of its content
        // is the TextView whose picture is counted.
        TextView detail = (TextView) ((ViewGroup) AppHarness.follow(2000).findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(AppHarness.loopUntil(() -> pictures(detail) == 1, 3000));
        TextView text = arrives("{type:1, content:'好的[base_bye]还有[nope]'}").findViewById(R.id.message_item_bqmm_text);
        assertTrue(AppHarness.loopUntil(() -> pictures(text) == 1 && text.getText().toString().contains("[nope]"), 3000));

        String url = AppServer.baseUrl() + "/images/chat_1.gif";
        ImageView gif = arrives("{type:3, strImage:'" + url + "', imageId:'chat_1', width:300, height:200}").findViewById(R.id.chat_item_content_dt_image);
        assertTrue(AppHarness.loopUntil(() -> gif.getDrawable() != null, 3000));
        // For imageId chat_1 the cached file is IMAGE_chat_1gif in the websticker_main_package
        // folder.
        File cached = new File(chat.getCacheDir(), "mmemoji_cache/websticker_main_package/IMAGE_chat_1gif");
        assertTrue(cached.isFile());
        gif.performLongClick();
        assertTrue(AppHarness.loopUntil(() -> CollectionEntries.items().size() == 2, 3000));
        ImageView missing = arrives("{type:3, strImage:'" + AppServer.baseUrl() + "/uploads/none.gif', imageId:'none', width:300, height:200}")
                .findViewById(R.id.chat_item_content_dt_image);
        // The missing GIF gets 500 ms; no drawable after that means the failed download shows
        // nothing.
        AppHarness.run(500);
        assertNull(missing.getDrawable());

        EmojiManager.getInstance().preloadWebGifs(true);
        assertTrue(AppHarness.waitFor(() -> !cached.exists(), 3000));
        assertEquals(List.of(), PackageSettings.getInstance().getWebGifs("websticker_main_package"));
        // After the sweep, the cached chat_1 file, the package's GIF list and any file for none
        // are all absent.
        assertFalse(new File(cached.getParentFile(), "IMAGE_nonegif").exists());
    }
}
