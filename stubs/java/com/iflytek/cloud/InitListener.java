/* Stand-in for the iFlytek speech SDK (not served here): reports the end of engine creation. */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
