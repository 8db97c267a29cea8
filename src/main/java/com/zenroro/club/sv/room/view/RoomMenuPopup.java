/*
 * Shows a menu popup whose entries forward to a RoomMenuListener. showMenu sets three toggle
 * labels from the flags passed in, shows or hides role-dependent entries from the presenter's room
 * type and the admin flag, then measures the content to place it right above the anchor view;
 * updateMenuState re-applies only the admin rule. onClick maps the tapped view's id to one
 * listener callback and, apart from the no-listener case, leaves closing to that callback.
 */
package com.zenroro.club.sv.room.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wealove.chat.R;

/**
 * 更多菜单 above the menu button. Which entries show depends on the room: the anchor (room type 2)
 * gets camera, beauty and link-mic settings, a viewer gets the small window; room settings show
 * for the anchor and for admins. Each entry reports to the RoomMenuListener; the listener closes
 * the popup.
 */
public class RoomMenuPopup extends PopupWindow implements View.OnClickListener {

    public interface RoomMenuListener {
        void onLianmaiSetting();

        void onSwitchCamera();

        void onBeauty();

        void onMediaOutput();

        void onShare();

        void onRoomSetting();

        void onToggleDanmu();

        void onFloatWindow();
    }

    private final LiveRoomView presenter;
    private final RoomMenuListener listener;
    private final TextView danmuItem;
    private final TextView mediaItem;
    private final TextView lianmaiItem;
    private final View switchCameraItem;
    private final View beautyItem;
    private final View floatWindowItem;
    private final View roomSettingItem;

    /**
     * Share is the only entry not kept as a field, since showMenu never changes its text or
     * visibility.
     */
    public RoomMenuPopup(Activity activity, LiveRoomView presenter, RoomMenuListener listener) {
        super(LayoutInflater.from(activity).inflate(R.layout.room_popup_menu, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.presenter = presenter;
        this.listener = listener;
        View root = getContentView();
        danmuItem = root.findViewById(R.id.room_menu_danmu);
        mediaItem = root.findViewById(R.id.room_menu_media_output);
        lianmaiItem = root.findViewById(R.id.room_menu_lianmai_setting);
        switchCameraItem = root.findViewById(R.id.room_menu_switch_camera);
        beautyItem = root.findViewById(R.id.room_menu_beauty);
        floatWindowItem = root.findViewById(R.id.room_menu_float_window);
        roomSettingItem = root.findViewById(R.id.room_menu_room_setting);
        root.findViewById(R.id.room_menu_share).setOnClickListener(this);
        danmuItem.setOnClickListener(this);
        mediaItem.setOnClickListener(this);
        lianmaiItem.setOnClickListener(this);
        switchCameraItem.setOnClickListener(this);
        beautyItem.setOnClickListener(this);
        floatWindowItem.setOnClickListener(this);
        roomSettingItem.setOnClickListener(this);
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
    }

    /**
     * @param danmuEnabled  barrages are on (the entry offers to close them)
     * @param isAdmin       the user manages the room
     * @param muted         the room sound is off (the entry offers to turn it on)
     * @param lianmaiOpen   viewers may apply for a link mic
     */
    public void showMenu(View anchor, boolean danmuEnabled, boolean isAdmin, boolean muted, boolean lianmaiOpen) {
        // Only room type 2 counts as an anchor room; a null presenter or any other type gives the
        // viewer layout.
        boolean anchorRoom = presenter != null && presenter.getRoomType() == 2;
        // Labels name the action a tap takes, so they read opposite to the current state: barrages
        // on shows the turn-off text, muted shows the turn-on text.
        danmuItem.setText(danmuEnabled ? R.string.room_menu_danmu_off : R.string.room_menu_danmu_on);
        mediaItem.setText(muted ? R.string.room_menu_sound_on : R.string.room_menu_sound_off);
        lianmaiItem.setText(lianmaiOpen ? R.string.room_menu_lianmai_opened : R.string.room_menu_lianmai_closed);
        switchCameraItem.setVisibility(anchorRoom ? View.VISIBLE : View.GONE);
        beautyItem.setVisibility(anchorRoom ? View.VISIBLE : View.GONE);
        lianmaiItem.setVisibility(anchorRoom ? View.VISIBLE : View.GONE);
        floatWindowItem.setVisibility(anchorRoom ? View.GONE : View.VISIBLE);
        // Room settings shows for an anchor room or an admin, e.g. an admin viewer sees both it
        // and the small-window entry.
        roomSettingItem.setVisibility(anchorRoom || isAdmin ? View.VISIBLE : View.GONE);
        View content = getContentView();
        // Visibility is set first so GONE entries drop out of the measured height; without
        // measuring, getMeasuredHeight would still be 0 before the first show.
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // y is the anchor's top minus the menu height, so the menu's bottom edge sits on the
        // anchor's top edge, left-aligned with it.
        showAtLocation(anchor, Gravity.NO_GRAVITY, location[0],
                location[1] - content.getMeasuredHeight());
    }

    /**
     * The admin flag changed while the menu is open.
     */
    public void updateMenuState(boolean isAdmin) {
        // Uses the same rule as showMenu so the entry follows an admin change while the menu is
        // up; the other entries are left untouched.
        boolean anchorRoom = presenter != null && presenter.getRoomType() == 2;
        roomSettingItem.setVisibility(anchorRoom || isAdmin ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Without a listener any tap only closes the menu.
        if (listener == null) {
            dismiss();
            return;
        }
        int id = v.getId();
        if (id == R.id.room_menu_share) {
            listener.onShare();
        } else if (id == R.id.room_menu_danmu) {
            listener.onToggleDanmu();
        } else if (id == R.id.room_menu_media_output) {
            listener.onMediaOutput();
        } else if (id == R.id.room_menu_lianmai_setting) {
            listener.onLianmaiSetting();
        } else if (id == R.id.room_menu_switch_camera) {
            listener.onSwitchCamera();
        } else if (id == R.id.room_menu_beauty) {
            listener.onBeauty();
        } else if (id == R.id.room_menu_float_window) {
            listener.onFloatWindow();
        } else if (id == R.id.room_menu_room_setting) {
            listener.onRoomSetting();
        }
    }
}
