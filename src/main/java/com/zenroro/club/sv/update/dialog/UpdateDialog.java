package com.zenroro.club.sv.update.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zenroro.club.sv.base.ui.view.dialog.CommonDialog;

/**
 * Tells of a new version: its number and notes, and "立即更新", which opens the download address
 * in the browser. Update type 2 may be put off ("以后再说"); a higher type is required, so the
 * dialog has no way to close.
 */
public class UpdateDialog extends CommonDialog {

    public UpdateDialog(final Context context, String version, String message, final int updateType, final String url) {
        super(context);
        setTopTitle("发现新版本 " + version);
        setMessage(message);
        setPositiveButton("立即更新", v -> {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            if (updateType == 2) {
                dismiss();
            }
        });
        if (updateType == 2) {
            setNegativeButton("以后再说", v -> dismiss());
        }
    }
}
