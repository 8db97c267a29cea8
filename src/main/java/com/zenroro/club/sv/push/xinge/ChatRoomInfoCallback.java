package com.zenroro.club.sv.push.xinge;

import android.content.Intent;
import android.os.Bundle;

import com.zenroro.club.sv.bean.HallMasterData;
import com.zenroro.club.sv.bean.http.chatroom.ChatRoomUserInfoResponse;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.common.utils.LogUtil2;
import com.zenroro.club.sv.room.activity.RoomPlayerNewActivity;

class ChatRoomInfoCallback extends JsonResponseHandler {
    final ChatRoomInfoTask task;

    ChatRoomInfoCallback(ChatRoomInfoTask task, Class cls) {
        super(cls);
        this.task = task;
    }

    @Override
    public void onSuccess(HttpBaseResponse response) {
        if (response.getResult() == 1) {
            ChatRoomUserInfoResponse chatRoomUserInfoResponse = (ChatRoomUserInfoResponse) response;
            if (chatRoomUserInfoResponse.getData() != null) {
                ChatRoomUserInfoResponse.ChatRoomUserInfo chatRoomUserInfo = chatRoomUserInfoResponse.getData();
                HallMasterData hallMasterData = new HallMasterData();
                hallMasterData.setRoomid(chatRoomUserInfo.getRoomid());
                hallMasterData.setNumid(chatRoomUserInfo.getNumid());
                hallMasterData.setAppface(chatRoomUserInfo.getMasterIcon());
                hallMasterData.setNickname(chatRoomUserInfo.getMasterName());
                hallMasterData.setRoomname(chatRoomUserInfo.getRoomname());
                hallMasterData.setChatRoomid(chatRoomUserInfo.getChatRoomid());
                hallMasterData.setPull_stream(chatRoomUserInfo.getPushStream());
                hallMasterData.setRoombg(chatRoomUserInfo.getRoombg());
                Bundle extraBundle = new Bundle();
                extraBundle.putSerializable("hall_master_data", hallMasterData);
                if (task.appAlive) {
                    LogUtil2.getInstance().error("LC", "getUserChatRoomInfo:true");
                    Intent intent = new Intent(this.task.context, RoomPlayerNewActivity.class);
                    intent.putExtra("hall_master_bundle", extraBundle);
                    this.task.receiver.showNotification(task.context, task.title, task.content, task.title, intent);
                } else {
                    LogUtil2.getInstance().error("LC", "getUserChatRoomInfo:false");
                    //如果进程不存在,重新打开应用
                    Intent intent = this.task.context.getPackageManager()
                            .getLaunchIntentForPackage(this.task.context.getPackageName());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    Bundle intentExtraBundle = new Bundle();
                    intentExtraBundle.putInt("notification_type", task.type);
                    intentExtraBundle.putBundle("hall_master_bundle", extraBundle);
                    intent.putExtra("notification_extra_bundle", intentExtraBundle);
                    this.task.receiver.showNotification(task.context, task.title, task.content, task.title, intent);
                }
            }
        }
    }

    @Override
    public void onFailure(Throwable error) {

    }
}
