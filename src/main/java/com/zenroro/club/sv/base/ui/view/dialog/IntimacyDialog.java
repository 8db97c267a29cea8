/*
 * Shows the intimacy level reached in a chat, the energy still needed for the next level, and
 * per-minute figures on the audio and video buttons. The constructor loads dialog_intimacy, sizes
 * the window to the screen width and caches its views. It then calls bindIntimacy, which fills
 * those views from the Intimacy object. The close button dismisses through onClick, while the
 * audio and video buttons act only through the listeners the caller passes to the chained setters.
 */
package com.zenroro.club.sv.base.ui.view.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenroro.club.sv.bean.http.IntimacyResponse;
import com.zenroro.club.sv.data.cache.DeviceInfo;
import com.zenroro.club.sv.util.ScreenMetrics;
import com.wealove.chat.R;

/********************************************************************
 类描述：弹出聊天弹窗亲密度
 ********************************************************************/
public class IntimacyDialog extends Dialog implements View.OnClickListener {

    private View closeButton;
    private View audioButton;
    private View videoButton;

    private TextView titleView;
    private TextView tipsView;
    private TextView audioButtonContent;
    private TextView videoButtonContent;
    private TextView bottomTextView;

    public IntimacyDialog(Context context, IntimacyResponse.Intimacy intimacy) {
        super(context, R.style.msDialogTheme);
        initViews();
        bindIntimacy(intimacy);
    }

    @SuppressLint("WrongViewCast")
    private void initViews() {
        Window window = getWindow();
        if (window!=null) {
            window.setContentView(R.layout.dialog_intimacy);

            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = (int) ScreenMetrics.screenWidth;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);

            closeButton = findViewById(R.id.dialog_intimacy_close);
            closeButton.setOnClickListener(this);

            titleView = findViewById(R.id.dialog_intimacy_title);
            tipsView = findViewById(R.id.dialog_intimacy_tips);
            audioButton = findViewById(R.id.dialog_intimacy_audio_btn);
            videoButton = findViewById(R.id.dialog_intimacy_video_btn);
            audioButtonContent = (TextView) findViewById(R.id.dialog_intimacy_audio_btn_content);
            videoButtonContent = (TextView) findViewById(R.id.dialog_intimacy_video_btn_content);
            bottomTextView = (TextView) findViewById(R.id.dialog_intimacy_bottom_text);
        }
    }

    public void bindIntimacy(IntimacyResponse.Intimacy intimacy) {
        // A null Intimacy leaves the layout's default texts in place.
        if (intimacy == null) return;

        // Html.fromHtml renders the level in the highlight color #ff156a inside the plain
        // congratulation text.
        titleView.setText(Html.fromHtml("恭喜你们达到<font color='#ff156a' >蜜友" + intimacy.getLevel() + "级</font>"));

        // Energy still missing for the next level; a nextscore of 500 and a score of 320 give 180.
        int score = intimacy.getNextscore() - intimacy.getScore();
        tipsView.setText(Html.fromHtml("(距蜜友<font color='#ff156a' >" + intimacy.getNextlevel() + "</font>级差<font color='#ff156a' >" + score + "</font>能量)"));

        // Sex 2 shows per-minute earnings from getBean; any other value shows per-minute
        // prices from getPrice. A missing sub-object clears both texts.
        if (DeviceInfo.getInstance().getSex() == 2) {
            if (intimacy.getBean() != null) {
                videoButtonContent.setText("(收益" + intimacy.getBean().getLive() + "蜜友豆/分钟)");
                audioButtonContent.setText("(收益" + intimacy.getBean().getVoice() + "蜜友豆/分钟)");
            } else {
                videoButtonContent.setText("");
                audioButtonContent.setText("");
            }

            // Each branch also sets its own fixed footer hint, so the footer matches the branch
            // taken.
            bottomTextView.setText("达到蜜友3级后，聊天收益会翻倍哦！");
        } else {
            if (intimacy.getPrice() != null) {
                videoButtonContent.setText("(" + intimacy.getPrice().getLive() + "能量/分钟)");
                audioButtonContent.setText("(" + intimacy.getPrice().getVoice() + "能量/分钟)");
            } else {
                videoButtonContent.setText("");
                audioButtonContent.setText("");
            }

            bottomTextView.setText("达到蜜友7级后文字聊天免费");
        }

    }

    public IntimacyDialog setAudioClickListener(View.OnClickListener listener) {
        // Replaces any earlier listener on the audio button; the dialog does not dismiss itself on
        // this click.
        audioButton.setOnClickListener(listener);
        return this;
    }

    public IntimacyDialog setVideoClickListener(View.OnClickListener listener) {
        videoButton.setOnClickListener(listener);
        return this;
    }

    @Override
    public void onClick(View v) {
        // Only the close button has this dialog as its listener, so other ids fall through.
        if (v.getId() == R.id.dialog_intimacy_close) {
            dismiss();
        }
    }
}
