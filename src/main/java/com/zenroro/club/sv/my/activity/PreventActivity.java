/*
 * Shows a fixed page of anti-fraud advice from its layout. The title comes from a string resource,
 * and the back button just closes the screen.
 */
package com.zenroro.club.sv.my.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.wealove.chat.R;

/**
 * 防骗提醒, opened from ConversationActivity (防骚扰): how to guard against harassment and fraud.
 */
public class PreventActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prevent);
        ((TextView) findViewById(R.id.top_title)).setText(R.string.prevent_title);
        findViewById(R.id.top_back).setOnClickListener(v -> finish());
    }
}
