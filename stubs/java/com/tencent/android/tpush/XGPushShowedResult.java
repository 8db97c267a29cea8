/* Stand-in for the Tencent push SDK (not served here): a notification the service showed; never sent here. */
package com.tencent.android.tpush;

public class XGPushShowedResult {
}
