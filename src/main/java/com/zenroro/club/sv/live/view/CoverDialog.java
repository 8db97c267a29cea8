package com.zenroro.club.sv.live.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.zenroro.club.sv.common.utils.PreferenceHelper;
import com.wealove.chat.R;

/**
 * What a good live cover looks like, shown on the cover screen until the user asks not to see it
 * again ("live_cover" in file_settings).
 */
public class CoverDialog extends Dialog {

    public CoverDialog(final Context context) {
        super(context, R.style.LiveDialog);
        setContentView(R.layout.live_dialog_cover);
        findViewById(R.id.cover_tips_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.cover_tips_never).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceHelper.getInstance(context, "file_settings").put("live_cover", true);
                dismiss();
            }
        });
    }
}
