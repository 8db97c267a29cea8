/*
 * Viewer-side live room built on RoomBaseActivity. It adds the player fragment and reads the
 * intent to decide whether to start a new room or resume the one already playing in a floating
 * window. It then joins the chat room. The RoomState singleton holds the current room: anchor,
 * ids, stream URL and cached chat. handleIntent and refreshRoom reset and refill it for a new
 * room, while the fromWindow path keeps it and replays its cached chat in onEnterChatRoom.
 * onNewIntent switches rooms in place through refreshRoom. The anchor-off, dialog, tip and leave
 * callbacks stop the live session, and most also clear room state.
 */
package com.zenroro.club.sv.room.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.zenroro.club.sv.bean.HallMasterData;
import com.zenroro.club.sv.bean.RoomHonor;
import com.zenroro.club.sv.bean.http.chatroom.ChatRoomUserInfoResponse;
import com.zenroro.club.sv.chatroom.manager.ChatRoomManager;
import com.zenroro.club.sv.room.fragment.RoomPlayerFragment;
import com.zenroro.club.sv.room.state.MessageType;
import com.zenroro.club.sv.room.state.RoomState;
import com.zenroro.club.sv.room.ksyfloat.FloatWindowManager;
import com.zenroro.club.sv.room.view.RoomEnterDialog;
import com.zenroro.club.sv.room.view.RoomLoadingDialog;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;
import com.wealove.chat.R;

public class RoomPlayerActivity extends RoomBaseActivity {

    private RoomEnterDialog enterRoomDialog;
    private RoomLoadingDialog tipDialog;

    /**
     * True when the room shown is the one already held in RoomState, either from the "fromWindow"
     * extra or a matching room id. It decides whether onRoomInfoReceived joins the chat room or
     * reuses the current entry, and whether cached chat is replayed.
     */
    private boolean fromWindow;

    /**
     * A null intent or missing bundle returns with fromWindow still false and RoomState untouched,
     * while a bundle without master data finishes the activity.
     */
    private void handleIntent(Intent intent) {
        if(intent == null){
            return;
        }
        Bundle bundle = intent.getBundleExtra("hall_master_bundle");
        if(bundle == null){
            return;
        }
        HallMasterData masterData = (HallMasterData) bundle.getSerializable("hall_master_data");
        if(masterData == null){
            finish();
            return;
        }
        fromWindow = intent.getBooleanExtra("fromWindow", false);
        // An open floating window is removed whatever room it shows; fromWindow is forced true
        // only when the ids match as strings, e.g. roomid 1024 against a stored "1024".
        if(RoomState.getInstance().isFloatWindowShown()){
            if(RoomState.getInstance().getFloatWindow() != null) {
                RoomState.getInstance().removeFloatWindow(this);
            }
            if((masterData.getRoomid()+"").equals(RoomState.getInstance().getRoomId())){
                // 同一个直播间
                fromWindow = true;
            }
        }

        // For a different room, the previous chat room is left, RoomState is reset and the anchor
        // and stream fields are copied in, with the int room id stored as text.
        if(!fromWindow) {
            ChatRoomManager.getInstance().exitChatRoom(this);
            // 既为重新开启一个直播间
            RoomState.getInstance().reset();

            RoomState.getInstance().setAnchorFace(masterData.getAppface());

            RoomState.getInstance().setAnchorName(masterData.getNickname());
            RoomState.getInstance().setCoverUrl(masterData.getRoombg());
            RoomState.getInstance().setRoomId(masterData.getRoomid() + "");
            RoomState.getInstance().setChatRoomId(masterData.getChatRoomid());
            RoomState.getInstance().setPullUrl(masterData.getPull_stream());
        }
    }

    /**
     * The dialog is built once from the current RoomState values; Integer.valueOf needs the stored
     * room id to be numeric text, which handleIntent and refreshRoom write from an int. Any
     * exception from show is swallowed.
     */
    private void showEnterRoomDialog(){
        if(enterRoomDialog == null) {
            // 提示对话框
            enterRoomDialog = new RoomEnterDialog(this, Integer.valueOf(RoomState.getInstance().getRoomId()),
                    RoomState.getInstance().getAnchorFace(), RoomState.getInstance().getAnchorName());
            enterRoomDialog.setCancelable(false);
            enterRoomDialog.setCanceledOnTouchOutside(false);
            enterRoomDialog.setListener(this);
        }
        try {
            enterRoomDialog.show();
        } catch (Exception e){

        }
        // Playback stops and room state is cleared each time the dialog is requested, even if
        // showing it threw.
        playerFragment.stopLiveSession();
        clearRoomState();
    }

    @Override
    public void onExitRoom(){
        super.onExitRoom();
        if(playerFragment != null){
            playerFragment.exitRoom();
        }
    }

    /**
     * Does nothing until roomEventView exists. Otherwise it clears the old room, leaves its chat
     * room, refills RoomState from masterData, restores the player surface, posts the system
     * message and user card, and refreshes the room view.
     */
    public void refreshRoom(HallMasterData masterData) {
        if(roomEventView != null) {
            clearRoomState();
            fromWindow = false;
            // The dialog is dropped so the next showEnterRoomDialog builds a new one with the new
            // room id, face and name, since it only builds when the field is null.
            if(enterRoomDialog != null) {
                enterRoomDialog.dismiss();
                enterRoomDialog = null;
            }

            ChatRoomManager.getInstance().exitChatRoom(this);

            // 既为重新开启一个直播间
            RoomState.getInstance().reset();

            RoomState.getInstance().setAnchorFace(masterData.getAppface());
            RoomState.getInstance().setAnchorName(masterData.getNickname());
            RoomState.getInstance().setCoverUrl(masterData.getRoombg());
            RoomState.getInstance().setRoomId(masterData.getRoomid() + "");
            RoomState.getInstance().setChatRoomId(masterData.getChatRoomid());
            RoomState.getInstance().setPullUrl(masterData.getPull_stream());

            playerFragment.restoreSurface();

            roomEventView.showSystemMessage(MessageType.System, "", getString(R.string.room_system_title), getString(R.string.room_system_msg));
            roomEventView.showUserCard(masterData.getAppface(), masterData.getNickname());

            // 刷新UI
            refreshRoomView();
        }
    }

    @Override
    public boolean isConferenceActive(){
        if(playerFragment != null){
            return playerFragment.isConferenceActive();
        }
        return false;
    }

    @Override
    public void onAnchorOffMic() {
        // The message passed on here is ignored by this class's onShowEnterRoomDialog, which only
        // shows the dialog.
        runOnMicChange(new Runnable() {
            @Override
            public void run() {
                onShowEnterRoomDialog("主播下麦");
            }
        });
    }

    @Override
    protected void onShowEnterRoomDialog(String msg) {
        showEnterRoomDialog();
    }

    @Override
    protected void onLeaveRoom() {
        // Playback is stopped and state cleared before finish, which in turn marks the player
        // surface to be kept.
        playerFragment.stopLiveSession();
        clearRoomState();
        finish();
    }

    @Override
    protected void onRoomInfoReceived(int id, int roomId, int sex, String online, String userName, int level, String headPic,
            ChatRoomUserInfoResponse.EffectRank effectRank, RoomHonor roomHonor, int keepLove, int superId, String labelPic, int superType, int thunderId) {
        super.onRoomInfoReceived(id, roomId, sex, online, userName, level, headPic, effectRank, roomHonor, keepLove, superId, labelPic, superType, thunderId);

        // 进房间
        if(!isFromWindow()){
            if(id > 0){
                ChatRoomManager.getInstance().joinChatRoom(id);
            } else {
                ChatRoomManager.getInstance().enterChatRoom(roomId, sex, online, userName, level, headPic, effectRank, roomHonor, keepLove, superId, labelPic, superType, thunderId);
            }
        } else {
            onEnterChatRoom(null);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Runs on every finish, including the one from onLeaveRoom, and relies on playerFragment
        // having been set by initRoomFragment.
        playerFragment.setKeepSurface(true);
    }

    @Override
    public void onEnterChatRoom(EnterChatRoomResultData data) {
        super.onEnterChatRoom(data);
        // For a resumed room, the joined flag is set and the chat cached in RoomState is moved
        // into ChatRoomManager. The cache is then cleared so the same messages are not added
        // twice.
        if(fromWindow){
            roomJoined = true;
            // 将缓存的聊天记录加入到消息队列中
            ChatRoomManager.getInstance().addCachedMessages(RoomState.getInstance().getChatMessages());
            RoomState.getInstance().clearChatMessages();
        }
    }

    @Override
    protected void initRoomFragment() {
        // 加载播放器Fragment
        playerFragment = new RoomPlayerFragment();
        playerFragment.setRoomListener(this);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.room_main, playerFragment);
        transaction.commit();

        // 加载房间信息View
        initRoomViews();
    }

    @Override
    public boolean isFromWindow() {
        return fromWindow;
    }

    @Override
    protected void onRoomReady() {
        refreshRoomView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 处理传递过来的参数
        handleIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Unlike handleIntent, a missing bundle or missing master data here is ignored without
        // finishing; otherwise the room box is hidden and refreshRoom switches to the new room.
        Bundle bundle = intent.getBundleExtra("hall_master_bundle");
        if(bundle == null){
            return;
        }
        final HallMasterData masterData = (HallMasterData) bundle.getSerializable("hall_master_data");
        if(masterData == null){
            return;
        }

        if(roomEventView != null) {
            roomEventView.hideRoomBox();
        }
        refreshRoom(masterData);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        FloatWindowManager.getInstance().onActivityStop();
    }

    @Override
    protected void onRoomStateChanged(Integer state) {
        // State 0 stops the live session, state 1 shows the floating window with a null argument,
        // and other values do nothing.
        if(state.intValue() == 0) {
            playerFragment.stopLiveSession();
        } else if(state.intValue() == 1){
            FloatWindowManager.getInstance().showFloatWindow(null);
        }
    }

    @Override
    protected void showTipDialog(String text) {
        // The loading dialog is built once and reused with new text; the live session is stopped
        // each time it is shown.
        if(tipDialog == null) {
            // 提示对话框
            tipDialog = new RoomLoadingDialog(this);
            tipDialog.setCancelable(false);
            tipDialog.setCanceledOnTouchOutside(false);
            tipDialog.setListener(this);
        }
        tipDialog.setMessage(text);
        tipDialog.show();
        playerFragment.stopLiveSession();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_room_player_layout;
    }
}
