/* Stand-in for the Umeng analytics SDK: the served 9.5.6 classes carry no stack map frames and fail the JVM verifier, so they cannot load here. Nothing is collected or sent. */
package com.umeng.commonsdk.listener;

public interface OnGetOaidListener {
    void onGetOaid(String oaid);
}
