/*
 * Shows a full-window comment box for a circle post and sends the comment to the post's owner as
 * an IM text message. onCreate reads "position", "receiverId" and the post JSON from the intent.
 * Pressing send builds a peer-to-peer message and passes it to checkAndSend, where
 * RechargeHelper.imCheck asks the server first and its listener either sends through the IM
 * service or shows recharge, verification or tip dialogs. After a successful send, the result is
 * reported with sendMessageKF and the comment text and position are returned to the caller. The
 * input area shares one handler, two runnables and the inputShown flag, which coordinate the soft
 * keyboard and the emoticon panel with short delays.
 */
package com.zenroro.club.sv.sweetcircle.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valnezo.store.widget.DTStoreEditView;
import com.valnezo.store.widget.DTStoreKeyboard;
import com.google.gson.Gson;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.RechargeDialogActivity;
import com.zenroro.club.sv.base.ui.view.dialog.CommonDialog;
import com.zenroro.club.sv.base.ui.view.dialog.RealNameAuthDialog;
import com.zenroro.club.sv.base.ui.view.loading.LoadingDialog;
import com.zenroro.club.sv.base.ui.view.loading.LoadingDialogs;
import com.zenroro.club.sv.bean.sweetcircle.SweetCircleDynamic;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.utils.LogUtil2;
import com.zenroro.club.sv.message.AppContext;
import com.zenroro.club.sv.message.model.MessageType;
import com.zenroro.club.sv.my.view.SweetTipsDialog;
import com.zenroro.club.sv.settings.activity.VerifyActivity;
import com.zenroro.club.sv.util.CommonUtil;
import com.zenroro.club.sv.videoauth.activity.VideoAuthActivity;
import com.netease.nim.uikit.business.session.helper.RechargeHelper;
import com.netease.nim.uikit.common.util.string.StringUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.wealove.chat.R;

import java.lang.ref.WeakReference;

public class SweetCircleCommentActivity extends BaseActivity {

    /**
     * The listener must be set before imCheck, because the check result is delivered only through
     * it; each call replaces any earlier listener.
     */
    private void checkAndSend(final IMMessage message) {
        final LoadingDialog loading = LoadingDialogs.create(SweetCircleCommentActivity.this, "正在发送中", true);
        rechargeHelper.setRechargeResultListener(new RechargeHelper.RechargeResultListener() {
            @Override
            public void result(HttpBaseResponse response) {
                // A null response is treated as a network failure, and the typed comment is
                // cleared.
                if (response == null) {
                    clearInput();
                    CommonUtil.showToastWithAppContext("您的网络不稳定哟");
                } else {
                    if (response.getResult() == 1) {
                        // Push is turned off on the message before it goes to the IM service.
                        disablePush(message);
                        sendMessageToServer(message);
                    } else if (response.getResult() == -5) {
                        // Result -5 closes this screen and opens the recharge dialog activity.
                        goToRecharge();
                    } else if (response.getResult() == 12) {
                        // Result 12 shows the tips dialog for the receiver with mode 2, holding
                        // this activity only through a weak reference.
                        new SweetTipsDialog(new WeakReference<>(SweetCircleCommentActivity.this), receiverId, 2, new SweetTipsDialog.SendSuccessListener() {
                            @Override
                            public void sendSuccess() {
                                CommonUtil.showToastWithAppContext("恭喜你成为Ta的密友");
                            }
                        }).show();
                    } else if (response.getResult() == 20) {
                        // Result 20 asks the user to verify, and "去认证" opens VerifyActivity while
                        // the other button only dismisses.
                        final CommonDialog dialog = new CommonDialog(SweetCircleCommentActivity.this);
                        dialog.setMessage("为保护账户安全，你需完成芝麻认证/实名认证/视频认证中的任意一项后，才可发送消息。");
                        dialog.setPositiveButton("去认证", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                Intent intent = new Intent(SweetCircleCommentActivity.this, VerifyActivity.class);
                                startActivity(intent);
                            }
                        });
                        dialog.setNegativeButton("取消", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    } else if (response.getResult() == -10015) {
                        // Result -10015 shows the server message with a button leading to
                        // VideoAuthActivity; any other code only shows a toast with the message.
                        new RealNameAuthDialog(SweetCircleCommentActivity.this, "去视频认证", response.getMsg(), VideoAuthActivity.class).show();
                    } else {
                        CommonUtil.showToastWithAppContext(response.getMsg());
                    }
                }
            }
        });
        // The loading dialog is handed to the helper, which drives it during the check.
        rechargeHelper.imCheck(loading, receiverId, null, message, 0);
    }

    protected ImageView expressionButton;
    protected Button sendButton;
    protected DTStoreEditView editText;
    protected FrameLayout emoticonLayout;
    protected DTStoreKeyboard emoticonKeyboard;

    private void updateSendButton(EditText text) {
        // The button is shown only when the text has non-blank content after removeBlanks and the
        // field has focus; nothing here hides it again.
        if (TextUtils.isEmpty(StringUtil.removeBlanks(text.getText().toString())) || !text.hasFocus()) {
            return;
        }
        sendButton.setVisibility(View.VISIBLE);
    }

    private void hideEmoticonPanel() {
        //先把这个Runnable移除掉, 等到显示键盘的时候在把这个Runnable取出来执行
        handler.removeCallbacks(showKeyboardRunnable);
        // The keyboard view is null-checked, but emoticonLayout is assumed to exist whenever the
        // keyboard does.
        if (emoticonKeyboard != null) {
            emoticonKeyboard.setVisibility(View.GONE);
            emoticonLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Posted by showInput to open the emoticon keyboard; hideEmoticonPanel removes it so a pending
     * open is cancelled when the user returns to typing.
     */
    private Runnable showKeyboardRunnable = new Runnable() {
        @Override
        public void run() {
            emoticonKeyboard.showKeyboard();
        }
    };

    /**
     * Posted 300 ms after showEmoticonPanel to bring up the soft keyboard; hideKeyboard removes it
     * so a pending show cannot reopen the keyboard.
     */
    private Runnable focusRunnable = new Runnable() {
        @Override
        public void run() {
            showSoftInput(editText);
        }
    };

    /**
     * Starts true and is set false when the soft keyboard is hidden; showInput reads it for its
     * delay and showSoftInput for cursor placement.
     */
    private boolean inputShown = true;

    private void hideKeyboard() {
        inputShown = false;
        handler.removeCallbacks(focusRunnable);
        // Any exception from the input method manager is only printed, and focus is still cleared
        // afterwards.
        try {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        editText.clearFocus();
    }

    private void goToRecharge() {
        // Calls the overridden finish first, which hides the keyboard and plays the slide-out,
        // before the recharge activity starts.
        finish();
        startActivity(new Intent(this, RechargeDialogActivity.class));
        overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
    }

    /**
     * Only ACTION_DOWN triggers the switch back to text input; returning false lets the EditText
     * still handle the touch for focus and cursor placement.
     */
    private boolean onEditTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                showEmoticonPanel();
                break;
        }
        return false;
    }

    private RechargeHelper rechargeHelper;
    private ImageView topAppFace;
    private SweetCircleDynamic dynamic;
    private int position;
    private String receiverId;
    protected Handler handler;

    private void showInput() {
        // Read before hideKeyboard sets the flag false: with the soft keyboard shown the panel
        // waits 300 ms for it to close, otherwise it opens at once (0 ms).
        int delay = inputShown == true ? 300 : 0;
        hideKeyboard();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                editText.requestFocus();
                setExpressionIcon(true);
                emoticonLayout.setVisibility(View.VISIBLE);
                // Posted rather than called, so hideEmoticonPanel can still cancel it if the user
                // taps the text first.
                handler.postDelayed(showKeyboardRunnable, 0);
            }
        }, delay);
    }

    private void showSoftInput(EditText text) {
        text.requestFocus();
        // Move the cursor to the end when the keyboard was hidden before
        if (!inputShown) {
            text.setSelection(text.getText().length());
            inputShown = true;
        }
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(text, 0);
    }

    private void toggleEmoticonPanel() {
        // Only opens the panel; a click while it is visible does nothing, and a missing keyboard
        // view still goes through showInput.
        if (emoticonKeyboard == null || emoticonKeyboard.getVisibility() == View.GONE) {
            showInput();
        }
    }

    @Override
    public void finish() {
        // The keyboard is hidden and the parent made invisible before finishing, so the slide-out
        // animation runs on an empty window.
        hideKeyboard();
        findViewById(R.id.sweet_circle_comment_parent).setVisibility(View.INVISIBLE);
        super.finish();
        overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
    }

    @Override
    public void onBackPressed() {
        // Back goes through the overridden finish so it gets the same keyboard hiding and
        // animation.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            // Layout, full-size window attributes and initView are applied only when a window
            // exists, so the view fields stay null otherwise.
            window.setContentView(R.layout.activity_sweet_circle_comment_layout);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
            setFinishOnTouchOutside(true);
            initView();
        }
        rechargeHelper = new RechargeHelper();
        // Defaults to -1 when absent and is returned unchanged in the result intent.
        position = getIntent().getIntExtra("position", -1);
        receiverId = getIntent().getStringExtra("receiverId");
        String dynamicJson = getIntent().getStringExtra("sweetCircleDynamic");
        // Gson returns null for a null JSON string, so a missing extra leaves dynamic null, and
        // then the avatar is not loaded and the report sends no post id.
        dynamic = new Gson().fromJson(dynamicJson, SweetCircleDynamic.class);
        if (dynamic != null) {
            CommonUtil.loadImageTransform(AppContext.getContext(), dynamic.getAppface(), R.drawable.default_newblogfaceico, topAppFace);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        // The handler is created here, so every runnable post depends on initView having run.
        handler = new Handler();
        topAppFace = findViewById(R.id.im_top_appface);
        // Tapping the background view closes the screen like Back.
        findViewById(R.id.v_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        expressionButton = (ImageView) findViewById(R.id.im_bottom_expression_btn);
        sendButton = (Button) findViewById(R.id.buttonSendMessage);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = editText.getText().toString();
                // The raw text is checked, so a whitespace-only comment passes here even though
                // updateSendButton ignores blanks.
                if (TextUtils.isEmpty(content)) {
                    CommonUtil.showToastWithAppContext("请输入评论");
                    return;
                }
                IMMessage message = createTextMessage(content);
                checkAndSend(message);
            }
        });

        editText = (DTStoreEditView) findViewById(R.id.editTextMessage);
        // Plain text that may wrap over several lines.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        editText.setOnTouchListener((v, event) -> onEditTouch(v, event));
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateSendButton(editText);
            }
        });
        emoticonLayout = (FrameLayout) findViewById(R.id.emoticon_picker_layout);
        emoticonKeyboard = (DTStoreKeyboard) findViewById(R.id.emoticon_picker_view);
        expressionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleEmoticonPanel();
            }
        });
        initEmoticons();
    }

    private void initEmoticons() {
    }

    public void clearInput() {
        editText.setText("");
    }

    protected IMMessage createTextMessage(String content) {
        // A peer-to-peer text message addressed to the post owner from the intent.
        return MessageBuilder.createTextMessage(receiverId, SessionTypeEnum.P2P, content);
    }

    public void disablePush(IMMessage imMessage) {
        CustomMessageConfig config = new CustomMessageConfig();
        // A new config object is set, with only the push flag changed from its defaults.
        config.enablePush = false;
        imMessage.setConfig(config);
    }

    private void sendMessageToServer(final IMMessage message) {
        NIMClient.getService(MsgService.class).sendMessage(message, false).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                CommonUtil.showToastWithAppContext("评论已发出");
                // Replaces the check listener from checkAndSend, so the report result arrives
                // here; only non-1 results and network failures are shown.
                rechargeHelper.setRechargeResultListener(new RechargeHelper.RechargeResultListener() {
                    @Override
                    public void result(HttpBaseResponse response) {
                        if (response == null) {
                            CommonUtil.showToastWithAppContext(getString(R.string.fail_to_net));
                        } else {
                            if (response.getResult() != 1) {
                                CommonUtil.showToastWithAppContext(response.getMsg());
                            }
                        }
                    }
                });
                // The category comes from the message type, and the post id is null when the post
                // JSON did not parse.
                rechargeHelper.sendMessageKF(receiverId, rechargeHelper.getCatergory(MessageType.typeOf(message).getValue()), message.getUuid(), message, 0, dynamic == null ? null : dynamic.getDynamic_id());
                // The caller receives the comment text and list position to update its row.
                Intent data = new Intent();
                data.putExtra("msg", message.getContent());
                data.putExtra("position", position);
                // The caller gets the comment text and the list position.
                setResult(RESULT_OK, data);
                finish();
            }

            @Override
            public void onFailed(int code) {
                LogUtil2.getInstance().debug("onFailed:" + code);
                if (code == 7101) {
                    //被拉黑
                    CommonUtil.showToastWithAppContext("你已被对方拉黑, 不能聊天");
                } else {
                    // Every other failure code is reported as an unstable network.
                    CommonUtil.showToastWithAppContext("您的网络不稳定哟");
                }
            }

            @Override
            public void onException(Throwable exception) {
                LogUtil2.getInstance().error(exception);
                CommonUtil.showToastWithAppContext("您的网络不稳定哟");
            }
        });
    }

    /**
     * 设置表情按钮的状态
     */
    private void setExpressionIcon(boolean expressionChecked) {
        if (expressionChecked) {
            expressionButton.setImageResource(R.drawable.im_expression_selected);
        } else {
            expressionButton.setImageResource(R.drawable.im_expression_default);
        }
    }

    /**
     * Despite its name, this hides the emoticon panel, resets the icon and schedules the soft
     * keyboard 300 ms later; it is called on each touch-down in the text field.
     */
    public void showEmoticonPanel() {
        hideEmoticonPanel();
        setExpressionIcon(false);
        editText.setVisibility(View.VISIBLE);
        handler.postDelayed(focusRunnable, 300);
    }

}
