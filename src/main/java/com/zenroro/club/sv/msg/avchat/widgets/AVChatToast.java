/*
 * Builds a Toast on the application context, centred on the screen, and returns it without showing
 * it, so the caller decides when to call show.
 */
package com.zenroro.club.sv.msg.avchat.widgets;

import android.view.Gravity;
import android.widget.Toast;

import com.zenroro.club.sv.message.AppContext;

/**
 * 通话结束后的提示（例如本次通话花费），用应用 context 显示，界面关闭后也能看到。
 */
public class AVChatToast {

    public static Toast makeText(String text, int duration) {
        Toast toast = Toast.makeText(AppContext.getContext(), text, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        return toast;
    }
}
