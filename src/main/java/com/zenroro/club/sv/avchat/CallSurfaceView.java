/*
 * Places the local and remote video renderers into a large and a small FrameLayout according to
 * two flags, connected and localInLarge, and shows or hides the name labels and covers around
 * them. onCallStateChanged sets those flags from the call state, creating renderers on demand and
 * registering them with AVChatManager; every rearrangement then goes through layoutRenders.
 * release unbinds both renderers from the SDK and drops them, and the released flag keeps resume
 * from reattaching until a video state arrives again.
 */
package com.zenroro.club.sv.avchat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenroro.club.sv.message.state.CallState;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.model.AVChatSurfaceViewRenderer;
import com.wealove.chat.R;

/**
 * 视频通话的画面：大窗和右上角小窗。呼叫/等待时大窗是自己的预览；接通后大窗是对方，小窗是自己。
 * 还显示对方名字、自己的名字，以及摄像头关闭 / 对方暂停视频的遮罩。
 */
public class CallSurfaceView {
    private final Context context;
    private final AVChatSessionController controller;
    private final View root;
    private final FrameLayout largeContainer;
    private final FrameLayout smallContainer;
    private final TextView remoteNameView;
    private final TextView localNameView;
    private final View localMutedCover;
    private final View remotePausedCover;

    private AVChatSurfaceViewRenderer localRender;
    private AVChatSurfaceViewRenderer remoteRender;
    private String remoteAccount;
    private boolean connected;
    /**
     * True while one's own picture fills the large window; the small-window click, the beauty
     * settings and state changes set it.
     */
    private boolean localInLarge = true;
    /**
     * Set by release and cleared by onCallStateChanged, so resume does nothing between the two.
     */
    private boolean released;

    public CallSurfaceView(Context context, AVChatSessionController controller, View root) {
        this.context = context;
        this.controller = controller;
        this.root = root;
        largeContainer = (FrameLayout) root.findViewById(R.id.avchat_surface_large);
        smallContainer = (FrameLayout) root.findViewById(R.id.avchat_surface_small);
        remoteNameView = (TextView) root.findViewById(R.id.avchat_surface_remote_name);
        localNameView = (TextView) root.findViewById(R.id.avchat_surface_local_name);
        localMutedCover = root.findViewById(R.id.avchat_surface_local_muted);
        remotePausedCover = root.findViewById(R.id.avchat_surface_remote_paused);
        smallContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 接通后点小窗交换大小窗
                if (connected) {
                    // Reached only once connected; before that the small window is hidden and
                    // holds no remote picture.
                    localInLarge = !localInLarge;
                    layoutRenders();
                }
            }
        });
    }

    public void onCallStateChanged(CallState state) {
        // Non-video states only hide the root; the renderers are left as they are.
        if (!CallState.isVideoMode(state)) {
            root.setVisibility(View.GONE);
            return;
        }
        root.setVisibility(View.VISIBLE);
        released = false;
        ensureLocalRender();
        // Only the connected VIDEO state shows the peer, remote large and local small; any other
        // video state is calling or waiting, with one's own preview large.
        if (state == CallState.VIDEO) {
            connected = true;
            localInLarge = false;
            ensureRemoteRender();
        } else {
            connected = false;
            localInLarge = true;
        }
        layoutRenders();
    }

    private void ensureLocalRender() {
        if (localRender == null) {
            localRender = new AVChatSurfaceViewRenderer(context);
            AVChatManager.getInstance().setupLocalVideoRender(localRender, false, 0);
        }
    }

    private void ensureRemoteRender() {
        String account = controller.getSessionAccount();
        // A new renderer is made when none exists or the session account has changed, and it is
        // bound to that account's stream.
        if (remoteRender == null || (account != null && !account.equals(remoteAccount))) {
            remoteAccount = account;
            remoteRender = new AVChatSurfaceViewRenderer(context);
            AVChatManager.getInstance().setupRemoteVideoRender(account, remoteRender, false, 0);
        }
    }

    private void layoutRenders() {
        // A view that still has a parent cannot be added to another ViewGroup, so both renderers
        // are detached before the containers are cleared and refilled.
        detach(localRender);
        detach(remoteRender);
        largeContainer.removeAllViews();
        smallContainer.removeAllViews();
        if (localRender != null) {
            // The renderer in the small window is marked as a media overlay so its SurfaceView
            // draws above the large one; e.g. localInLarge false gives local overlay true and
            // remote overlay false.
            localRender.setZOrderMediaOverlay(!localInLarge);
            (localInLarge ? largeContainer : smallContainer).addView(localRender, matchParent());
        }
        if (connected && remoteRender != null) {
            remoteRender.setZOrderMediaOverlay(localInLarge);
            (localInLarge ? smallContainer : largeContainer).addView(remoteRender, matchParent());
        }
        smallContainer.setVisibility(connected ? View.VISIBLE : View.GONE);
        localNameView.setVisibility(connected ? View.VISIBLE : View.GONE);
    }

    private static FrameLayout.LayoutParams matchParent() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private static void detach(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public void setRemoteName(String name) {
        remoteNameView.setText(name);
        remoteNameView.setVisibility(View.VISIBLE);
    }

    /**
     * 小窗上自己的名字
     */
    public void refreshRecord(String nickName) {
        localNameView.setText(nickName);
    }

    public void showVideoMuted() {
        localMutedCover.setVisibility(View.VISIBLE);
    }

    public void showVideoUnmuted() {
        localMutedCover.setVisibility(View.GONE);
    }

    /**
     * 对方关闭了视频
     */
    public void pauseVideo() {
        remotePausedCover.setVisibility(View.VISIBLE);
    }

    public void resumeVideo() {
        remotePausedCover.setVisibility(View.GONE);
    }

    /**
     * 打开美颜设置时把自己的画面放到大窗，方便看效果
     */
    public void onShowBeautySettings() {
        if (!localInLarge) {
            localInLarge = true;
            layoutRenders();
        }
    }

    /**
     * 重新挂上画面（例如审核截图之后）
     */
    public void resume() {
        if (released || root.getVisibility() != View.VISIBLE) {
            return;
        }
        // Renderers are recreated if they were dropped, so the pictures come back in the layout
        // the flags last chose.
        ensureLocalRender();
        if (connected) {
            ensureRemoteRender();
        }
        layoutRenders();
    }

    public void release() {
        released = true;
        detach(localRender);
        detach(remoteRender);
        if (localRender != null) {
            // Passing null renderers unbinds them in the SDK, using the account the remote one was
            // bound with.
            AVChatManager.getInstance().setupLocalVideoRender(null, false, 0);
        }
        if (remoteRender != null) {
            AVChatManager.getInstance().setupRemoteVideoRender(remoteAccount, null, false, 0);
        }
        localRender = null;
        remoteRender = null;
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isLocalInLarge() {
        return localInLarge;
    }
}
