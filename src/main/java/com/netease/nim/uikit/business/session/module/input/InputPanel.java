/*
 * Wires the chat input bar. The constructor finds the views, hides the gift and call buttons when
 * sending to many, and builds one button per BaseAction after giving each action the shared
 * Container. Taps on the fixed buttons go through onClick to the container's ModuleProxy, which
 * does the sending and calling. The gift dialog is created on first use and forwards chosen gifts
 * to the same proxy. reload swaps the container and re-points every action, and activity results
 * go to all actions, which filter by their own request codes.
 */
package com.netease.nim.uikit.business.session.module.input;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.bean.EnergyQMDBean;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.popuwindow.GiftDialog;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.wealove.chat.R;

import java.util.List;

/**
 * The bar under a conversation: the text field and its send button, the gift panel, audio and
 * video calls (not when sending to many), and a row of the screen's actions behind "+".
 */
public class InputPanel implements View.OnClickListener {
    private final Activity activity;
    private final List<BaseAction> actions;
    private final EditText messageEdit;
    private final View actionsLayout;
    /**
     * Not final: reload replaces it, and every proxy call reads the current one.
     */
    private Container container;
    /**
     * Null until the first gift tap, then reused for later openings.
     */
    private GiftDialog giftDialog;

    public InputPanel(Container container, View rootView, List<BaseAction> actions, Activity activity) {
        this.container = container;
        this.actions = actions;
        this.activity = activity;
        messageEdit = rootView.findViewById(R.id.editTextMessage);
        actionsLayout = rootView.findViewById(R.id.input_actions_layout);
        rootView.findViewById(R.id.buttonSendMessage).setOnClickListener(this);
        View more = rootView.findViewById(R.id.input_more_btn);
        more.setOnClickListener(this);
        // With no actions there is nothing behind "+", so the button is hidden.
        more.setVisibility(actions.isEmpty() ? View.GONE : View.VISIBLE);
        // These three buttons act on a single peer, so isSendMany hides all of them.
        int[] sessionButtons = {R.id.input_gift_btn, R.id.input_audio_call_btn, R.id.input_video_call_btn};
        for (int id : sessionButtons) {
            View button = rootView.findViewById(id);
            button.setOnClickListener(this);
            button.setVisibility(container.proxy.isSendMany() ? View.GONE : View.VISIBLE);
        }
        ViewGroup row = (ViewGroup) actionsLayout;
        for (final BaseAction action : actions) {
            // Each action gets the container before it can be tapped, since BaseAction reads the
            // activity, account and proxy from it.
            action.setContainer(container);
            // Inflated against the row for its layout params but not attached, then added
            // explicitly below.
            TextView button = (TextView) activity.getLayoutInflater().inflate(R.layout.nim_input_action_item, row, false);
            button.setText(action.getTitleId());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    action.onClick();
                }
            });
            row.addView(button);
        }
    }

    /** The panel's actions came with it; a customization brings nothing else it shows. */
    public void setCustomization(SessionCustomization customization) {
    }

    public void reload(Container container, SessionCustomization customization) {
        this.container = container;
        // Actions hold their own container reference, so each is re-pointed; otherwise they would
        // keep acting on the old conversation.
        for (BaseAction action : actions) {
            action.setContainer(container);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.buttonSendMessage) {
            // The text is trimmed, so whitespace-only input sends nothing. The field is not
            // cleared here; that is left to clearInputText.
            String text = messageEdit.getText().toString().trim();
            if (!TextUtils.isEmpty(text)) {
                container.proxy.sendMessage(MessageBuilder.createTextMessage(container.account, container.sessionType, text), null);
            }
        } else if (id == R.id.input_more_btn) {
            onBarClick();
        } else if (id == R.id.input_gift_btn) {
            showGiftDialog();
        } else if (id == R.id.input_audio_call_btn) {
            container.proxy.startAudioVideoCall(AVChatType.AUDIO);
        } else if (id == R.id.input_video_call_btn) {
            container.proxy.startAudioVideoCall(AVChatType.VIDEO);
        }
    }

    private void showGiftDialog() {
        if (giftDialog == null) {
            // Built on the first tap with the account of the container at that moment, then kept
            // for later taps.
            giftDialog = new GiftDialog(activity, container.account, true);
            giftDialog.setListener(new GiftDialog.GiftItemClickListener() {
                @Override
                public void sendGift(String giftId, int count, int price, String giftName, boolean fromBag) {
                    container.proxy.sendGiftMessage(giftId, count, price, giftName, fromBag);
                }
            });
        }
        // Coins are refreshed before every show, so reopening the panel shows the latest balance.
        updateGiftCoin();
        giftDialog.show();
    }

    /** The gift panel shows the coins of the conversation's balances. */
    public void updateGiftCoin() {
        EnergyQMDBean balances = container.proxy.getIMEnergyQMDBean();
        // Until the balances load, the proxy returns null and the dialog keeps its previous coin
        // value.
        if (giftDialog != null && balances != null) {
            giftDialog.updateCoin(balances.getCoin());
        }
    }

    public void updateBackpack(String giftId, int num) {
        // Ignored until the gift dialog has been opened once.
        if (giftDialog != null) {
            giftDialog.updateBackpack(giftId, num);
        }
    }

    /** "+": shows or hides the action row. */
    public void onBarClick() {
        // Toggles the row: visible becomes gone, and gone or invisible becomes visible.
        actionsLayout.setVisibility(actionsLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    public void showQuweiLayout() {
        // The keyboard goes down and the row is forced open rather than toggled.
        hideKeyboard();
        actionsLayout.setVisibility(View.VISIBLE);
    }

    public void switchToTextLayout(boolean showKeyboard) {
        actionsLayout.setVisibility(View.GONE);
        // The field takes focus before showSoftInput, which shows the keyboard for a focused view.
        messageEdit.requestFocus();
        if (showKeyboard) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(messageEdit, 0);
        }
    }

    public void clearInputText() {
        messageEdit.setText("");
    }

    /** This panel records no voice. */
    public boolean isRecording() {
        return false;
    }

    /** Hides the keyboard and the action row; true when the row was open. */
    public boolean collapse(boolean immediately) {
        hideKeyboard();
        // Visibility is read before hiding, so the result tells the caller whether the row was
        // open.
        boolean open = actionsLayout.getVisibility() == View.VISIBLE;
        actionsLayout.setVisibility(View.GONE);
        return open;
    }

    private void hideKeyboard() {
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every action sees every result and filters by its own request code, as ImageAction does.
        for (BaseAction action : actions) {
            action.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onPause() {
        // Hides the keyboard when the screen pauses.
        hideKeyboard();
    }

    /** Closes the gift panel; the emoji keyboard (BQMM) is not part of this panel. */
    public void releaseBQMM() {
        // The dialog exists only after a gift tap; otherwise there is nothing to close.
        if (giftDialog != null) {
            giftDialog.dismiss();
        }
    }
}
