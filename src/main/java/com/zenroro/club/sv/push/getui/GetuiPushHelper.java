package com.zenroro.club.sv.push.getui;

import android.content.Context;
import android.util.Log;

import com.igexin.sdk.PushManager;
import com.zenroro.club.sv.common.utils.PreferenceHelper;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import com.zenroro.club.sv.common.utils.LogUtil2;
import com.zenroro.club.sv.data.cache.DeviceInfo;
import com.zenroro.club.sv.message.AppContext;

public class GetuiPushHelper {
    //绑定个推别名，每天最多绑定一次
    public static void bindGetuiAlias(Context context){
        PreferenceHelper file_settings = PreferenceHelper.getInstance(context, "file_settings");
        // Default 0 means never bound, so the first call always binds.
        Long bindTimeStamp = (Long) file_settings.get("getui_bind_time", 0L);
        if(!TimeUtil.isToday(bindTimeStamp)){
            int uid = DeviceInfo.getInstance().getUid();
            // Uid 0 skips binding without saving a time, so it is retried on the next client
            // id.
            if(uid == 0) return;
            // Alias is the uid as a decimal string, e.g. 3 becomes "3"; the time is
            // saved only when bindAlias returns true, so failed binds retry.
            if(PushManager.getInstance().bindAlias(context,uid + "")){
                file_settings.put("getui_bind_time",System.currentTimeMillis());
                Log.d("GetuiIntentService","--------------绑定成功----------------");
            }
        }
    }

    //绑定信鸽别名
    public static void bindXgAccount(Context context){
        int uid = DeviceInfo.getInstance().getUid();
        // Same rule as the Getui alias: uid 0 binds nothing.
        if(uid == 0) return;
        XGPushManager.bindAccount(context,uid + "");
    }

    //注册信鸽推送
    public static void registerXgPush(){
        try {
            int uid = DeviceInfo.getInstance().getUid();
            XGIOperateCallback xgCallback = new XGIOperateCallback() {
                @Override
                public void onSuccess(Object token, int flag) {
                    LogUtil2.getInstance().debug("TPush", "+++ register push sucess. token:" + token + "flag" + flag);
                    XGPushConfig.getToken(AppContext.getContext());
                }

                @Override
                public void onFail(Object token, int errCode, String msg) {
                    LogUtil2.getInstance().warn("TPush", "+++ register push fail. token:" + token
                            + ", errCode:" + errCode + ",msg:"
                            + msg);
                }
            };
            // Uid 0 registers without an account; any other value registers with its decimal
            // string.
            if(uid != 0){
                XGPushManager.registerPush(AppContext.getContext(), uid + "", xgCallback);
            }else {
                XGPushManager.registerPush(AppContext.getContext(), xgCallback);
            }

        }catch (Exception e){
            LogUtil2.getInstance().error(e);
        }
    }

    //解绑个推别名和信鸽账号
    public static void unbindAccount(Context context,String alias) {
        if(PushManager.getInstance().unBindAlias(context,alias,false)){
            Log.d("GetuiIntentService","--------------解绑成功----------------");
        }

        // Runs whatever the Getui unbind returned.
        XGPushManager.delAccount(context,alias);
    }
}
