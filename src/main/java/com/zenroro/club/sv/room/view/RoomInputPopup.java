/*
 * Runs a focusable text-entry popup: show may prefill a mention, places the window and raises the
 * keyboard; send hands the trimmed text with type 1 or 0 from the barrage box to
 * presenter.showErrorTip; dismiss hides the keyboard first. The Activity is held weakly, so toasts
 * and keyboard calls are skipped once it is gone.
 */
package com.zenroro.club.sv.room.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.zenroro.club.sv.room.view.LiveRoomView;
import com.zenroro.club.sv.util.CommonUtil;
import com.wealove.chat.R;

import java.lang.ref.WeakReference;

/**
 * 聊天输入框 above the keyboard. Send passes the text to the room as a chat line (type 0) or, with
 * the barrage box ticked, as a barrage (type 1), then clears and closes. A nickname given to show
 * starts the text with "@nickname ".
 */
public class RoomInputPopup extends PopupWindow {

    private final LiveRoomView presenter;
    private final WeakReference<Activity> activityRef;
    private final EditText input;
    private final CheckBox barrageBox;

    public RoomInputPopup(Activity activity, LiveRoomView presenter, WeakReference<Activity> activityRef) {
        // The final true makes the popup focusable, which the EditText needs to receive
        // keystrokes.
        super(LayoutInflater.from(activity).inflate(R.layout.room_popup_input, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.presenter = presenter;
        this.activityRef = activityRef;
        View root = getContentView();
        input = root.findViewById(R.id.room_input_edit);
        barrageBox = root.findViewById(R.id.room_input_barrage);
        root.findViewById(R.id.room_input_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        // Resize mode together with INPUT_METHOD_NEEDED keeps the popup above the soft keyboard
        // rather than under it.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setInputMethodMode(INPUT_METHOD_NEEDED);
    }

    public void show(View parent, int gravity, int x, int y, String nickName) {
        // An empty nickname leaves any earlier draft as it is; a non-empty one replaces it, e.g.
        // "abc" gives "@abc " with the cursor after the space.
        if (!TextUtils.isEmpty(nickName)) {
            input.setText("@" + nickName + " ");
            input.setSelection(input.getText().length());
        }
        showAtLocation(parent, gravity, x, y);
        // Focus and the keyboard request follow showAtLocation, since the field must be in a shown
        // window to take input.
        input.requestFocus();
        Activity activity = activityRef.get();
        if (activity != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    private void send() {
        String text = input.getText().toString().trim();
        // Whitespace-only text trims to empty, so it only raises a toast and the popup stays open
        // with its text.
        if (TextUtils.isEmpty(text)) {
            Activity activity = activityRef.get();
            if (activity != null) {
                CommonUtil.showToast(activity, activity.getString(R.string.room_input_empty));
            }
            return;
        }
        presenter.showErrorTip(barrageBox.isChecked() ? 1 : 0, text);
        input.setText("");
        dismiss();
    }

    @Override
    public void dismiss() {
        // A send and a tap outside both end here, so the keyboard is hidden along with the popup
        // while the Activity is still alive.
        Activity activity = activityRef.get();
        if (activity != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
            }
        }
        super.dismiss();
    }
}
