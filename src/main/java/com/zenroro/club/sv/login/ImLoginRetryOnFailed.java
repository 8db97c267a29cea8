/*
 * Scheduled after a failed IM login, it raises the manager's retry count, then repeats the login
 * with the callback's saved arguments.
 */
package com.zenroro.club.sv.login;

class ImLoginRetryOnFailed implements Runnable {
    final NimLoginCallback callback;

    ImLoginRetryOnFailed(NimLoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.loginManager.retryCount++;
        callback.loginManager.loginNetease(callback.loginMode, callback.loginInfo,callback.data,callback.openId);
    }
}
