/*
 * Plays the room in a small window floating over other apps and lets the user reopen or close the
 * room from it. When the TextureView's surface becomes available, it is handed to
 * FloatWindowManager, which points the shared player at it. The surface is forgotten and released
 * when the texture goes away. Dragging moves the window by rewriting the x and y of the layout
 * params that setWindowParams received. A tap without a drag rebuilds the room's HallMasterData
 * from RoomState and starts RoomPlayerNewActivity. setWindowParams must be given the params the
 * view was added with, or drags do nothing.
 */
package com.zenroro.club.sv.room.ksyfloat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenroro.club.sv.bean.HallMasterData;
import com.zenroro.club.sv.common.utils.LogUtil2;
import com.zenroro.club.sv.room.activity.RoomPlayerNewActivity;
import com.zenroro.club.sv.room.state.RoomState;

/**
 * The small window that keeps playing the room outside it. It can be dragged; a tap opens the
 * room again (fromWindow), the close mark closes the room.
 */
public class KSYFloatingWindowView extends FrameLayout {

    /**
     * Taken from the application context; moveTo uses it to push the changed x and y to the
     * window.
     */
    private final WindowManager windowManager;
    private final TextureView textureView;
    /**
     * The same object the window was added with: moveTo changes it in place and hands it back to
     * updateViewLayout.
     */
    private WindowManager.LayoutParams windowParams;
    private Surface surface;
    /**
     * Touch and window positions captured at ACTION_DOWN; each move is measured from these, not
     * from the previous event, so truncation does not add up over a drag.
     */
    private float downRawX;
    private float downRawY;
    private int downX;
    private int downY;
    private boolean dragging;

    public KSYFloatingWindowView(Context context) {
        super(context);
        windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // 120 by 213 dp is close to a 9:16 portrait frame; at density 2.0 this is 240 by 426 px.
        int width = dp(120);
        int height = dp(213);
        setLayoutParams(new LayoutParams(width, height));
        setBackgroundColor(Color.BLACK);

        textureView = new TextureView(context);
        addView(textureView, new LayoutParams(width, height));
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int w, int h) {
                // A new Surface is made each time a texture arrives; FloatWindowManager sets it on
                // a live player at once and keeps it for a player built later.
                surface = new Surface(texture);
                FloatWindowManager.getInstance().setFloatSurface(surface);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int w, int h) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                // Forgets the surface first so a player built later does not take the one released
                // below; returning true lets the TextureView release the texture itself.
                FloatWindowManager.getInstance().setFloatSurface(null);
                if (surface != null) {
                    surface.release();
                    surface = null;
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });

        TextView closeView = new TextView(context);
        closeView.setText("关闭");
        closeView.setTextColor(Color.WHITE);
        closeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        closeView.setBackgroundColor(0x99000000);
        closeView.setPadding(dp(6), dp(2), dp(6), dp(2));
        LayoutParams closeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
        addView(closeView, closeParams);
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close label does not touch the player; it hands the whole close to RoomState
                // with this window's context.
                RoomState.getInstance().closeRoom(getContext());
            }
        });
    }

    public void setWindowParams(WindowManager.LayoutParams params) {
        this.windowParams = params;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_DOWN returns true so the view receives the rest of the gesture, and it resets
        // dragging.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downX = windowParams == null ? 0 : windowParams.x;
                downY = windowParams == null ? 0 : windowParams.y;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // Once the slop is passed, dragging stays true, so small moves later still move
                // the window. With a slop of 16 px, a 10 px move does nothing, while a 20 px move
                // jumps the window by the full 20.
                if (dragging || Math.abs(dx) > slop || Math.abs(dy) > slop) {
                    dragging = true;
                    moveTo(downX + (int) dx, downY + (int) dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Only a gesture that never passed the slop counts as a tap.
                if (!dragging) {
                    openRoom();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveTo(int x, int y) {
        // With no parent the view is not in the window, so there is no layout to update.
        if (windowParams == null || getParent() == null) {
            return;
        }
        windowParams.x = x;
        windowParams.y = y;
        try {
            windowManager.updateViewLayout(this, windowParams);
        } catch (Exception e) {
            LogUtil2.getInstance().error(e);
        }
    }

    /**
     * Back to the room that plays here, with the room data RoomState keeps for it.
     */
    private void openRoom() {
        RoomState state = RoomState.getInstance();
        // Without a room id there is no room to reopen.
        if (TextUtils.isEmpty(state.getRoomId())) {
            return;
        }
        HallMasterData data = new HallMasterData();
        try {
            // A room id that is not an integer is logged and the tap does nothing.
            data.setRoomid(Integer.parseInt(state.getRoomId()));
        } catch (NumberFormatException e) {
            LogUtil2.getInstance().error(e);
            return;
        }
        data.setAppface(state.getAnchorFace());
        data.setNickname(state.getAnchorName());
        data.setRoombg(state.getCoverUrl());
        data.setChatRoomid(state.getChatRoomId());
        data.setPull_stream(state.getPullUrl());
        Bundle bundle = new Bundle();
        bundle.putSerializable("hall_master_data", data);
        // The room data travels serialized in a Bundle inside the intent, together with the
        // fromWindow flag.
        Intent intent = new Intent(getContext(), RoomPlayerNewActivity.class);
        intent.putExtra("hall_master_bundle", bundle);
        intent.putExtra("fromWindow", true);
        // Needed because this view's context need not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    private int dp(float value) {
        // The pixel value is truncated, not rounded.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
