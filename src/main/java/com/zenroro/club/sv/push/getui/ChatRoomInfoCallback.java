/*
 * Handles the room-info response for one ChatRoomInfoTask. On a result of 1 with data, it copies
 * the room fields into a HallMasterData and wraps that in a bundle. It then asks the task's
 * Notifier to show a notification, and the notification's intent depends on whether the app
 * process was alive.
 */
package com.zenroro.club.sv.push.getui;

import android.content.Intent;
import android.os.Bundle;

import com.zenroro.club.sv.bean.HallMasterData;
import com.zenroro.club.sv.bean.http.chatroom.ChatRoomUserInfoResponse;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.common.utils.LogUtil2;
import com.zenroro.club.sv.room.activity.RoomPlayerNewActivity;

class ChatRoomInfoCallback extends JsonResponseHandler {

    /**
     * Source of the context, message text, type and alive flag, and of the Notifier that posts the
     * notification.
     */
    final ChatRoomInfoTask task;

    ChatRoomInfoCallback(ChatRoomInfoTask task, Class clazz) {
        super(clazz);
        this.task = task;
    }

    @Override
    public void onSuccess(HttpBaseResponse response) {
        if(response.getResult() == 1){
            // The cast holds because ChatRoomInfoTask builds this callback with
            // ChatRoomUserInfoResponse.class.
            ChatRoomUserInfoResponse response1 = (ChatRoomUserInfoResponse)response;
            if(response1.getData() != null){
                ChatRoomUserInfoResponse.ChatRoomUserInfo userInfo = response1.getData();
                HallMasterData userData = new HallMasterData();
                userData.setRoomid(userInfo.getRoomid());
                userData.setNumid(userInfo.getNumid());
                userData.setAppface(userInfo.getMasterIcon());
                userData.setNickname(userInfo.getMasterName());
                userData.setRoomname(userInfo.getRoomname());
                userData.setChatRoomid(userInfo.getChatRoomid());
                userData.setPull_stream(userInfo.getPushStream());
                userData.setRoombg(userInfo.getRoombg());
                Bundle bundle = new Bundle();
                bundle.putSerializable("hall_master_data",userData);
                // Alive process: tapping opens RoomPlayerNewActivity directly, with the room
                // bundle under hall_master_bundle.
                if(task.appAlive){
                    LogUtil2.getInstance().error(GetuiIntentService.TAG,"getUserChatRoomInfo:true");
                    Intent intent = new Intent(task.context, RoomPlayerNewActivity.class);
                    intent.putExtra("hall_master_bundle",bundle);
                    task.service.showNotification(task.context,task.title,task.content,task.title,intent);
                }else {
                    LogUtil2.getInstance().error(GetuiIntentService.TAG,"getUserChatRoomInfo:false");
                    // Dead process: the app starts from its launch intent. The room bundle and
                    // message type are nested inside notification_extra_bundle for whatever reads
                    // that intent.
                    Intent intent = task.context.getPackageManager().getLaunchIntentForPackage(task.context.getPackageName());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    Bundle bundle1 = new Bundle();
                    bundle1.putInt("notification_type",task.type);
                    bundle1.putBundle("hall_master_bundle", bundle);
                    intent.putExtra("notification_extra_bundle",bundle1);
                    task.service.showNotification(task.context,task.title,task.content,task.title,intent);
                }
            }
        }
    }

    /**
     * A failed request posts no notification and logs nothing.
     */
    @Override
    public void onFailure(Throwable error) {

    }
}
