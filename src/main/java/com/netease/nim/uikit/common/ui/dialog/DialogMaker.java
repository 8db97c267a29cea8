/*
 * Keeps at most one progress dialog in a static field. showProgressDialog first dismisses the
 * previous one, then builds a dialog in code and shows it; the dialog is stored only if show
 * succeeds. dismissProgressDialog closes it and clears the field, and isShowing reads that same
 * field.
 */
package com.netease.nim.uikit.common.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 全局唯一的等待框：转圈和一行文字。再次显示时替换上一个。
 */
public class DialogMaker {
    private static Dialog progressDialog;

    public static Dialog showProgressDialog(Context context, String message) {
        dismissProgressDialog();
        // A finishing activity gets null and no dialog, but the previous dialog has already been
        // dismissed.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return null;
        }
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // 16 dp in pixels: at a density of 2, that is 32 px.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        // A null or empty message falls back to the default text.
        text.setText(TextUtils.isEmpty(message) ? "请稍候…" : message);
        text.setPadding(padding, 0, 0, 0);
        layout.addView(text);
        dialog.setContentView(layout);
        // Back does not close it; only dismissProgressDialog does.
        dialog.setCancelable(false);
        try {
            dialog.show();
        } catch (RuntimeException e) {
            // If show throws, null is returned and nothing is stored.
            return null;
        }
        progressDialog = dialog;
        return dialog;
    }

    public static void dismissProgressDialog() {
        if (progressDialog != null) {
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (RuntimeException ignored) {
            }
            // Cleared even when dismiss threw, so the next call starts fresh.
            progressDialog = null;
        }
    }

    public static boolean isShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }
}
