/*
 * A clickable text span that opens BannerWebViewActivity with a fixed title and the string given
 * at construction under the hall_master_data extra.
 */
package com.zenroro.club.sv.widget.span;

import android.content.Context;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.zenroro.club.sv.live.activity.BannerWebViewActivity;

public class InviteGiftSpan extends ClickableSpan {
    private Context context;
    private String data;

    public InviteGiftSpan(Context context, String data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(context, BannerWebViewActivity.class);
        intent.putExtra("title", "邀请有礼");
        intent.putExtra("hall_master_data", data);
        // Started from the stored context, not the clicked view's.
        context.startActivity(intent);
    }
}
