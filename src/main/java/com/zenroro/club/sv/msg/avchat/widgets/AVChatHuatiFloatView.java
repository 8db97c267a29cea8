/*
 * Shows a call's topic hint bar. setMsg sets the text and makes the bar visible. The close button
 * calls close, which takes the bar off screen according to how it was attached. close then clears
 * AvChatCache's float view, but only if that stored view is this one, so a newer bar registered
 * there is left alone.
 */
package com.zenroro.club.sv.msg.avchat.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenroro.club.sv.avchat.AvChatCache;
import com.wealove.chat.R;

/**
 * 通话中的话题提示条：一行话题文字和关闭按钮。作为悬浮窗加入时，关闭即移出窗口。
 */
public class AVChatHuatiFloatView extends FrameLayout {
    private final TextView contentView;
    private final View closeView;

    public AVChatHuatiFloatView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.avchat_huati_float_layout, this, true);
        contentView = (TextView) findViewById(R.id.chatting_huati_content);
        closeView = findViewById(R.id.chatting_huati_close);
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    public void setMsg(String msg) {
        contentView.setText(msg);
        setVisibility(VISIBLE);
    }

    public String getMsg() {
        return contentView.getText().toString();
    }

    private void close() {
        if (getParent() != null && !(getParent() instanceof View)) {
            // 作为悬浮窗加入的（父级是窗口）
            WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            try {
                // removeView throws when the view is no longer attached to the window, for example
                // on a second close; that exception is caught and ignored.
                windowManager.removeView(this);
            } catch (RuntimeException ignored) {
            }
        } else {
            // A bar that sits inside a normal layout, or has no parent at all, is only hidden, so
            // a later setMsg can show it again.
            setVisibility(GONE);
        }
        if (AvChatCache.getInstance().getFloatView() == this) {
            AvChatCache.getInstance().setFloatView(null);
        }
    }
}
