/*
 * Shows a stack of swipe cards that is loaded once in onCreate from /social/im/swipe_card. The
 * adapter's own data list is handed to CardTouchHelper, so loadCards clears and refills that same
 * list object in place. Each card swiped out triggers a follow or a pass request, chosen by the
 * swipe direction. When the stack runs out, the empty view appears. Leaving the screen always
 * reports RESULT_OK to the caller.
 */
package com.zenroro.club.sv.msg.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lin.cardlib.CardSetting;
import com.lin.cardlib.touchui.CardTouchHelper;
import com.loopj.android.http.RequestParams;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.cardswipelayout.MyCardLayoutManager;
import com.zenroro.club.sv.bean.http.MsgSwipeCardResponse;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.friend.adapter.SwipeCardAdapter;
import com.zenroro.club.sv.message.chat.ChatLauncher;
import com.zenroro.club.sv.my.activity.UserInfoActivity;
import com.zenroro.club.sv.util.CommonUtil;
import com.wealove.chat.R;

import java.util.HashMap;
import java.util.List;

/**
 * The people who want to know the user (the message tab's "想认识你的人" entry, for men when the
 * swipe cards are on), a card each from /social/im/swipe_card with the last message he sent (IM).
 * Swiping the top card right follows him back (/live/fans/follow: they are friends then, and his
 * chat joins the message list); swiping it left passes him (/social/im/swipe_card/pass). A card's
 * check button or voice message opens the chat, its video button the profile.
 */
public class MsgSwipeCardActivity extends BaseActivity implements CardSetting.OnSwipeCardListener<MsgSwipeCardResponse.Msg> {
    /**
     * The adapter's data list is the one list of cards that both the adapter and the touch helper
     * work on.
     */
    private SwipeCardAdapter adapter;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_swipe_card);
        ((TextView) findViewById(R.id.top_title)).setText("想认识你的人");
        findViewById(R.id.top_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        emptyView = findViewById(R.id.swipe_card_empty);
        adapter = new SwipeCardAdapter();
        // The video button (iv_bofang_sp) opens the profile; any other child view the adapter
        // reports opens the chat.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                MsgSwipeCardResponse.Msg card = MsgSwipeCardActivity.this.adapter.getData().get(position);
                if (view.getId() == R.id.iv_bofang_sp) {
                    Intent intent = new Intent(MsgSwipeCardActivity.this, UserInfoActivity.class);
                    intent.putExtra("touid", Integer.valueOf(card.uid));
                    intent.putExtra("appface", card.appface);
                    startActivity(intent);
                } else {
                    // The P2P session's unread count is cleared before the chat opens, so that
                    // conversation's badge resets.
                    NIMClient.getService(MsgService.class).clearUnreadCount(card.uid, SessionTypeEnum.P2P);
                    ChatLauncher.startChat(MsgSwipeCardActivity.this, card.uid, null, card.nickname);
                }
            }
        });
        CardSetting<MsgSwipeCardResponse.Msg> setting = new CardSetting<>();
        setting.setSwipeListener(this);
        // The touch helper gets the adapter's list itself, not a copy, so it sees the cards that
        // loadCards adds later.
        CardTouchHelper<MsgSwipeCardResponse.Msg> touchHelper = new CardTouchHelper<>(setting, adapter.getData(), adapter);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.swipe_card_list);
        recyclerView.setLayoutManager(new MyCardLayoutManager(touchHelper, setting));
        recyclerView.setAdapter(adapter);
        touchHelper.attachToRecyclerView(recyclerView);
        loadCards();
    }

    private void loadCards() {
        HttpRequestHelper.post(ServerConfig.getUrl("/social/im/swipe_card"), new RequestParams(CommonUtil.getLoginParams()),
                new JsonResponseHandler(MsgSwipeCardResponse.class) {
                    @Override
                    public void onFailure(Throwable error) {
                        CommonUtil.showToast(MsgSwipeCardActivity.this, getString(R.string.fail_to_net));
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        if (response.getResult() != 1) {
                            CommonUtil.showToast(MsgSwipeCardActivity.this, response.getMsg());
                            return;
                        }
                        // The data or its list may be null; in that case the stack stays empty and
                        // the empty view shows.
                        MsgSwipeCardResponse.SwipeCards data = ((MsgSwipeCardResponse) response).getData();
                        List<MsgSwipeCardResponse.Msg> cards = adapter.getData();
                        // The list is cleared before it is refilled, so a reload replaces the old
                        // cards instead of adding to them.
                        cards.clear();
                        if (data != null && data.getList() != null) {
                            for (MsgSwipeCardResponse.Msg card : data.getList()) {
                                // Each card is given the last message stored locally in the NIM
                                // session with that user. This is a synchronous lookup done for
                                // every card on this thread.
                                card.contact = NIMClient.getService(MsgService.class).queryLastMessage(card.uid, SessionTypeEnum.P2P);
                                cards.add(card);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        emptyView.setVisibility(cards.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
    }

    @Override
    public void onSwipedOut(MsgSwipeCardResponse.Msg card, int direction) {
        HashMap<String, String> params = CommonUtil.getLoginParams();
        String url;
        if (direction == CardSetting.SWIPED_RIGHT) {
            url = "/live/fans/follow";
            params.put("follow_uid", card.uid);
        } else {
            url = "/social/im/swipe_card/pass";
            params.put("touid", card.uid);
        }
        HttpRequestHelper.post(ServerConfig.getUrl(url), new RequestParams(params), new JsonResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                CommonUtil.showToast(MsgSwipeCardActivity.this, getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() != 1) {
                    CommonUtil.showToast(MsgSwipeCardActivity.this, response.getMsg());
                }
            }
        });
    }

    @Override
    public void onSwipedClear() {
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }
}
