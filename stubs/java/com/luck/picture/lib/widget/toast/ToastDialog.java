/* Stand-in for the picture-selector fork's toast helper (not served here): shows a plain Android toast. */
package com.luck.picture.lib.widget.toast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastDialog {
    private static ToastDialog config;

    private Context context;

    public static synchronized ToastDialog createToastConfig() {
        if (config == null) {
            config = new ToastDialog();
        }
        return config;
    }

    /** A null context keeps the one set before; the application context is kept, not the activity. */
    public ToastDialog setContext(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        return this;
    }

    /** Shows the text for about the given milliseconds (short or long toast); empty text shows nothing. */
    public void ToastShow(final String message, final int durationMs) {
        final Context ctx = context;
        if (ctx == null || TextUtils.isEmpty(message)) {
            return;
        }
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ctx, message, durationMs > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
