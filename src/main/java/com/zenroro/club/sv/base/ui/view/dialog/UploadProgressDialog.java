/*
 * Non-cancelable circular progress dialog for uploads. setMessage sets the text and shows the
 * dialog, and show resets the progress to 0. setProgress only moves the bar forward and, on
 * reaching 100, swaps the upload text for the publishing text.
 */
package com.zenroro.club.sv.base.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenroro.club.sv.base.ui.view.CustomCircleProgressBar;
import com.wealove.chat.R;

/********************************************************************
 类描述：上传进度
 ********************************************************************/

public class UploadProgressDialog extends Dialog {

    private CustomCircleProgressBar progressBar;
    private TextView messageView;

    public UploadProgressDialog(Context context) {
        super(context, R.style.msDialogTheme);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView() {
        Window window = getWindow();
        if (window!=null) {
            window.setContentView(R.layout.dialog_circle_progress);

            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);

            progressBar = (CustomCircleProgressBar) findViewById(R.id.dialog_circle_progressbar);
            messageView = (TextView) findViewById(R.id.dialog_circle_progressbar_text);
            progressBar.setProgress(0);
        }
    }

    public void setMessage(String msg) {
        messageView.setText(msg);
        // Setting a message also shows the dialog, so this call is how a caller opens it.
        show();
    }

    public void setProgress(int progress) {
        // Lower or equal values are ignored: after 40, a late 30 leaves the bar at 40.
        if (progress > progressBar.getProgress()) {
            progressBar.setProgress(progress);

            if (progress == 100) {
                // The posted swap runs on the UI thread and changes the text only if the message
                // still reads the upload text.
                messageView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (messageView.getText().equals("正在上传...")){
                            messageView.setText("动态发布中...");
                        }
                    }
                });
            }
        }
    }

    @Override
    public void show() {
        super.show();

        // Runs after super.show, so each showing restarts from 0 and a new upload can raise it
        // again.
        progressBar.setProgress(0);
    }
}
