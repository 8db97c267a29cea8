/*
 * Runnable scheduled after an IM login exception: it increments the manager's shared retry count,
 * then repeats the same login.
 */
package com.zenroro.club.sv.login;

class ImLoginRetryOnException implements Runnable {
    final NimLoginCallback callback;

    ImLoginRetryOnException(NimLoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.loginManager.retryCount++;
        callback.loginManager.loginNetease(callback.loginMode, callback.loginInfo, callback.data, callback.openId);
    }
}
