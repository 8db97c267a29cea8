/*
 * Builds a dialog from the dialog_default layout and fills it through chained setters. The
 * constructor loads the layout, sizes the window to the screen width, caches the content area,
 * both buttons and the divider views, and applies ImmersionBar. Each button setter reveals its own
 * button, the bottom bar and the line above it. The divider between the buttons appears once both
 * are visible. setMessage and setCustomView both go through replaceContentView, which keeps only
 * one view in the content area.
 */
package com.zenroro.club.sv.base.ui.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenroro.club.sv.util.ScreenMetrics;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.wealove.chat.R;

/********************************************************************
 类描述：封装一个镶套的Dialog，携带顶部图片、顶部标题、中部文字说明以及底部按钮。
 ********************************************************************/
public class CommonDialog extends Dialog {

    //公共父框
    private LinearLayout contentLayout;
    //设置底部按钮，包含确定和取消按钮
    private LinearLayout bottomLayout = null;
    private LayoutInflater inflater = null;
    private DisplayMetrics metrics = null;
    /**
     * This one instance is given to both the content area and the bottom bar, so both stretch to
     * the dialog width and wrap their height.
     */
    private LinearLayout.LayoutParams fullWidthParams;
    private Button positiveButton;
    private Button negativeButton;
    private View buttonLine;
    private View bottomLine;
    private Window window;

    public CommonDialog(Context context) {
        super(context, R.style.msDialogTheme);
        fullWidthParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        initWindow(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The context must be an Activity; the cast throws ClassCastException for any other
        // context.
        com.gyf.immersionbar.ImmersionBar.with((Activity) context, this).init();
    }


    private void initWindow(final Context context, int width, int height) {
        window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setContentView(R.layout.dialog_default);
        metrics = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        WindowManager.LayoutParams lp = window.getAttributes();
        // The window spans the width reported by ScreenMetrics, while its height wraps the
        // content.
        lp.width = (int) ScreenMetrics.screenWidth;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        // Kept for setMessage, which inflates the message's TextView with it.
        inflater = LayoutInflater.from(context);

        contentLayout = (LinearLayout) findViewById(R.id.dialog_content_main);
        contentLayout.setLayoutParams(fullWidthParams);
        positiveButton = (Button) findViewById(R.id.dialog_positive_button);
        negativeButton = (Button) findViewById(R.id.dialog_negative_button);
        buttonLine = findViewById(R.id.dialog_button_line);
        bottomLine = findViewById(R.id.dialog_bottom_line);

        bottomLayout = (LinearLayout) findViewById(R.id.dialog_bottom);
        bottomLayout.setLayoutParams(fullWidthParams);

        ImageView topImg = (ImageView) findViewById(R.id.dialog_top_img);

    }

    public CommonDialog setMessage(CharSequence content) {
        // The inflated TextView is placed through setCustomView, so it gets the same width as any
        // custom content.
        TextView textView = (TextView) inflater.inflate(R.layout.dialog_textview, null);
        textView.setText(content);
        setCustomView(textView);
        return this;
    }

    /**
     * 生成Dialog之前先执行此操作，设置Dialog底部取消按钮的点击事件。
     */
    public CommonDialog setNegativeListener(View.OnClickListener listener) {
        negativeButton.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
        bottomLine.setVisibility(View.VISIBLE);
        negativeButton.setOnClickListener(listener);
        // The divider between buttons shows only when both are visible, so whichever setter runs
        // second turns it on; calling the negative setter and then the positive one shows it
        // during the positive call.
        if (positiveButton.getVisibility() == View.VISIBLE) {
            buttonLine.setVisibility(View.VISIBLE);
        }
        return this;
    }

    /**
     * 生成Dialog之前先执行此操作，设置Dialog底部取消按钮的文字信息。
     */
    public CommonDialog setNegativeButton(CharSequence text, View.OnClickListener listener) {
        negativeButton.setText(text);
        setNegativeListener(listener);
        return this;
    }

    /**
     * 生成Dialog之前先执行此操作，设置Dialog底部确定按钮的点击事件。
     */
    public CommonDialog setPositiveListener(View.OnClickListener listener) {
        positiveButton.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
        bottomLine.setVisibility(View.VISIBLE);
        // Mirrors setNegativeListener, so the order in which the two setters are called does not
        // change the final divider state.
        if (negativeButton.getVisibility() == View.VISIBLE) {
            buttonLine.setVisibility(View.VISIBLE);
        }
        positiveButton.setOnClickListener(listener);
        return this;
    }

    /**
     * 生成Dialog之前先执行此操作，设置Dialog底部确定按钮的文字信息。
     */
    public CommonDialog setPositiveButton(CharSequence text, View.OnClickListener listener) {
        positiveButton.setText(text);
        setPositiveListener(listener);
        return this;
    }

    /**
     * 生成Dialog之前先执行此操作，设置Dialog顶部的文字信息，在顶部图片之下。
     */
    public CommonDialog setTopTitle(CharSequence text) {
        // The title view is looked up on each call rather than cached like the buttons.
        TextView topTitle = (TextView) findViewById(R.id.dialog_top_title);
        topTitle.setText(text);
        topTitle.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * 调用该方法，需要自己生成中间的ContentView。
     */
    public CommonDialog setCustomView(View view) {
        // The content is as wide as the screen minus 90dp, and its height wraps.
        replaceContentView(view, new LinearLayout.LayoutParams((int) ScreenMetrics.screenWidth - ScreenUtil.dip2px(90),  LinearLayout.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public CommonDialog replaceContentView(View alertDialogCustomView,
                                           LinearLayout.LayoutParams params) {

        contentLayout.setVisibility(View.VISIBLE);
        // Clearing first means each call replaces the earlier message or custom view instead of
        // stacking under it.
        contentLayout.removeAllViews();
        contentLayout.addView(alertDialogCustomView, params);
        return this;
    }



}
