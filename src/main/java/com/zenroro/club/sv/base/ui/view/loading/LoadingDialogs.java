package com.zenroro.club.sv.base.ui.view.loading;

import android.app.Activity;

/**
 * Shortcuts for the LoadingDialog: build one (create), build and show one (show), and close one
 * safely (dismiss).
 */
public class LoadingDialogs {

    /**
     * A loading dialog with message for activity, not shown yet (a request made with
     * HttpRequestHelper.postWithLoading shows it). cancelable lets back close it.
     */
    public static LoadingDialog create(Activity activity, String message, boolean cancelable) {
        LoadingDialog dialog = new LoadingDialog(activity, message);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /** As create, and shown at once unless the activity is finishing. */
    public static LoadingDialog show(Activity activity, String message, boolean cancelable) {
        LoadingDialog dialog = create(activity, message, cancelable);
        dialog.showLoading();
        return dialog;
    }

    /** Closes the dialog if it is showing; a null dialog or a gone window is ignored. */
    public static void dismiss(LoadingDialog dialog) {
        if (dialog == null) {
            return;
        }
        try {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            // The window was already detached with its activity.
        }
    }
}
