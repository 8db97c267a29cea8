/*
 * Receives telephony broadcasts and passes the phone state of ACTION_PHONE_STATE_CHANGED intents
 * to the CallStateManager singleton. The action and the state extra are logged for every
 * broadcast.
 */
package com.zenroro.club.sv.msg.avchat.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.zenroro.club.sv.common.utils.LogUtil2;

public class IncomingCallReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtil2.getInstance().debug("RPCallStateObserver", "IncomingCallReceiver-->action:" + action);

        // The state extra is read and logged before the action is checked, so it may be null for
        // other actions.
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        LogUtil2.getInstance().debug("RPCallStateObserver", "IncomingCallReceiver-->state:" + state);

        // Only phone-state broadcasts are forwarded, the state string possibly null. The call-state
        // notifier (call.phone.CallStateNotifier) is CallStateManager under another name.
        if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
            CallStateManager.getInstance().onPhoneStateChanged(state);
        }
    }

}
