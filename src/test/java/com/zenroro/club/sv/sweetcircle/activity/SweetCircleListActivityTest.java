package com.zenroro.club.sv.sweetcircle.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.google.gson.Gson;
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.bean.sweetcircle.SweetCircleDynamic;
import com.zenroro.club.sv.message.chat.ChatHarness;
import com.zenroro.club.sv.message.custom.attachment.SweetCircleGiftAttachment;
import com.zenroro.club.sv.sweetcircle.SweetCircleHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import server.AppServer;
import server.Store;

/**
 * The feed (started by the Intent of MyFragment's module 1, which none of its module lists
 * holds) lists the moments newest first, ten a page, each with its last gift and comment lines,
 * under the row of the likes not read yet; that row opens the likes, and a like opens its moment,
 * as does the bubble of a gift to it in a chat. An empty circle shows its empty row.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SweetCircleListActivityTest {
    @After
    public void stopServer() {
        AppHarness.stopServer();
    }

    @Test
    public void feedPagesMomentsUnderTheNewLikes() throws Exception {
        Store.User user = SweetCircleHarness.startLoggedIn("13800001801");
        int mine = AppServer.store().addMoment(user.uid, "我的第一条");
        AppServer.store().likeMoment(mine, 100003);
        AppServer.store().likeMoment(mine, 100004);
        for (int i = 1; i <= 9; i++) {
            AppServer.store().addMoment(100003, "第" + i + "条");
        }
        Intent intent = new Intent(AppHarness.startApp(), SweetCircleListActivity.class);
        LRecyclerView list = SweetCircleHarness.openFeed(intent, 11);
        assertTrue(AppHarness.describe(AppHarness.row(list, 0)).contains("2条点赞信息"));
        String first = AppHarness.describe(AppHarness.row(list, 1));
        assertTrue(first, first.contains("阿杰") && first.contains("第9条"));

        list.scrollToPosition(AppHarness.rows(list).getItemCount() + 1);
        AppHarness.run(100);
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        assertTrue(AppHarness.waitFor(() -> AppHarness.rows(list).getItemCount() == 14, 5000));
        assertEquals("2", AppServer.store().lastRequest("/feed/dynamic/list").get("page"));
        String oldest = AppHarness.describe(AppHarness.row(list, 13));
        assertTrue(oldest, oldest.contains("小鹿") && oldest.contains("今晚十点电台见～") && oldest.contains("阿杰:  来了来了")
                && oldest.contains("晴天:  送Ta“爱心”X1") && oldest.contains("查看更多评论"));
        assertFalse(oldest, oldest.contains("玫瑰"));
        assertEquals("已经全部为你加载完毕", ((TextView) list.getFootView()).getText().toString());

        AppHarness.row(list, 0).performClick();
        assertEquals(13, AppHarness.rows(list).getItemCount());
        SweetCircleMsgActivity likes = AppHarness.launch(SweetCircleMsgActivity.class, AppHarness.nextStarted());
        ListView likeList = likes.findViewById(R.id.sweet_circle_msg_list);
        assertTrue(AppHarness.waitFor(() -> likeList.getAdapter().getCount() == 2, 5000));
        String liked = AppHarness.describe(likeList.getAdapter().getView(0, null, likeList)) + AppHarness.describe(likeList.getAdapter().getView(1, null, likeList));
        assertTrue(liked, liked.contains("月亮 赞了你的动态") && liked.contains("阿杰 赞了你的动态"));
        likeList.performItemClick(likeList.getAdapter().getView(0, null, likeList), 0, 0);
        LRecyclerView detail = SweetCircleHarness.openFeed(AppHarness.nextStarted(), 1);
        assertTrue(AppHarness.describe(AppHarness.row(detail, 0)).contains("我的第一条"));
        assertEquals("2", ((TextView) AppHarness.row(detail, 0).findViewById(R.id.sweet_circle_item_like_count)).getText().toString());

        // 小鹿 gives a gift to that moment: its bubble in her chat opens the moment.
        P2PMessageActivity chat = ChatHarness.open(likes, 100002);
        SweetCircleDynamic dynamic = new Gson().fromJson("{\"dynamic_id\":\"" + mine + "\",\"type\":\"pic\",\"content\":\"我的第一条\",\"imgs\":[]}", SweetCircleDynamic.class);
        ChatHarness.receive("100002", null, new SweetCircleGiftAttachment("1", 1, dynamic));
        assertTrue(AppHarness.loopUntil(() -> chat.findViewById(R.id.message_item_sweet_circle_gift_top) != null, 3000));
        chat.findViewById(R.id.message_item_sweet_circle_gift_top).performClick();
        Intent bubble = AppHarness.started(SweetCircleListActivity.class);
        assertEquals("" + mine, bubble.getStringExtra("dynamic_id"));
        assertTrue(AppHarness.describe(AppHarness.row(SweetCircleHarness.openFeed(bubble, 1), 0)).contains("我的第一条"));

        // Read likes no longer head the feed; an empty circle shows its empty row.
        assertTrue(AppHarness.describe(AppHarness.row(SweetCircleHarness.openFeed(intent, 10), 0)).contains("第9条"));
        AppServer.store().clearMoments();
        assertTrue(AppHarness.describe(AppHarness.row(SweetCircleHarness.openFeed(intent, 1), 0)).contains("还没有动态，快去发布第一条吧～"));
    }
}
