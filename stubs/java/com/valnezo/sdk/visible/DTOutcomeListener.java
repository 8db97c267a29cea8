/* Stand-in for the emoji SDK's outcome callback (not served): told whether an action (a load, a collect) worked. */
package com.valnezo.sdk.visible;

public interface DTOutcomeListener {
    void onSuccess();

    void onFailure(int code, String message);
}
