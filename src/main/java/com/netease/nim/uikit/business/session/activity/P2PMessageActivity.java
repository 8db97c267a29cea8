package com.netease.nim.uikit.business.session.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.audio.MessageAudioControl;
import com.netease.nim.uikit.business.session.fragment.MessageFragment;
import com.wealove.chat.R;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.message.chat.ChatLauncher;

/**
 * The one-to-one chat screen: the peer's name on top and the chat (MessageFragment) under it. Its
 * extras are the fragment's arguments: account, and optionally title, toStartType (1 starts an
 * audio call, 2 a video call once the balances are in), anchor and customization.
 */
public class P2PMessageActivity extends BaseActivity {
    private MessageFragment fragment;
    private View earIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nim_message_activity);
        String title = getIntent().getStringExtra(ChatLauncher.EXTRA_TITLE);
        if (!TextUtils.isEmpty(title)) {
            // the peer's name as the caller loaded it, for the kit's screens (UserInfoHelper)
            NimUIKit.putUserInfo(getIntent().getStringExtra(ChatLauncher.EXTRA_ACCOUNT), title, null);
        }
        ((TextView) findViewById(R.id.top_title)).setText(TextUtils.isEmpty(title)
                ? getIntent().getStringExtra(ChatLauncher.EXTRA_ACCOUNT) : title);
        findViewById(R.id.top_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        earIcon = findViewById(R.id.message_ear_icon);
        setEarIcon();
        if (savedInstanceState == null) {
            fragment = new MessageFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.message_fragment_container, fragment).commitNow();
        } else {
            fragment = (MessageFragment) getSupportFragmentManager().findFragmentById(R.id.message_fragment_container);
        }
    }

    /** The ear mark shows while voice messages play by the earpiece. */
    public void setEarIcon() {
        earIcon.setVisibility(MessageAudioControl.getInstance().isEarPhoneModeEnable() ? View.VISIBLE : View.GONE);
    }

    /** What a screen started by an input panel action (the picture picker) answers goes on to the chat. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (!fragment.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
