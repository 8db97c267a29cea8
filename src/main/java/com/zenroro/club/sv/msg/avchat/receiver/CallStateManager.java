/*
 * Keeps the last phone state reported to it and, when a system call starts ringing or is picked up
 * from idle, tells every registered observer to hang up. It is one lazily created instance; the
 * observer list and the state are guarded by the instance lock. Observers are called on the main
 * thread through a Handler, using a copy of the list taken under the lock.
 */
package com.zenroro.club.sv.msg.avchat.receiver;

import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.zenroro.club.sv.common.utils.LogUtil2;
import com.netease.nimlib.sdk.Observer;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统电话状态。音视频通话中来了系统电话（响铃或接起），通知观察者挂断当前通话。
 */
public class CallStateManager {
    /** 通知给观察者的原因：系统电话打断 */
    public static final int CLOSE_CODE_PHONE_CALL = 1;

    private static CallStateManager instance;

    /**
     * Bound to the main looper, so observers run on the main thread whatever thread reports the
     * state change.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Observer<Integer>> autoHangUpObservers = new ArrayList<>();
    /**
     * Starts as IDLE, so the first RINGING or OFFHOOK that is reported triggers a notification.
     */
    private String phoneState = TelephonyManager.EXTRA_STATE_IDLE;

    private CallStateManager() {
    }

    public static synchronized CallStateManager getInstance() {
        if (instance == null) {
            instance = new CallStateManager();
        }
        return instance;
    }

    public synchronized void observeAutoHangUp(Observer<Integer> observer, boolean register) {
        if (observer == null) {
            return;
        }
        if (register) {
            // An observer that registers twice is stored once and is notified once.
            if (!autoHangUpObservers.contains(observer)) {
                autoHangUpObservers.add(observer);
            }
        } else {
            autoHangUpObservers.remove(observer);
        }
    }

    /**
     * 由 IncomingCallReceiver 传入 TelephonyManager.EXTRA_STATE，可能为 null
     */
    public void onPhoneStateChanged(String state) {
        if (state == null) {
            return;
        }
        String previous;
        final List<Observer<Integer>> observers;
        synchronized (this) {
            previous = phoneState;
            phoneState = state;
            // A copy of the list is taken under the lock so observers can register or unregister
            // while notifications are queued.
            observers = new ArrayList<>(autoHangUpObservers);
        }
        LogUtil2.getInstance().debug("CallStateManager", "phone state " + previous + " -> " + state);
        boolean interrupted = TelephonyManager.EXTRA_STATE_RINGING.equals(state)
                || TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state);
        // Only a move out of IDLE notifies. For example, IDLE to RINGING notifies, but the RINGING
        // to OFFHOOK that follows does not, so one system call hangs up the chat once.
        if (!interrupted || !TelephonyManager.EXTRA_STATE_IDLE.equals(previous)) {
            return;
        }
        for (final Observer<Integer> observer : observers) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    observer.onEvent(CLOSE_CODE_PHONE_CALL);
                }
            });
        }
    }

    public synchronized String getPhoneState() {
        return phoneState;
    }
}
