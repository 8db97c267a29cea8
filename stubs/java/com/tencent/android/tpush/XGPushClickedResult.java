/* Stand-in for the Tencent push SDK (not served here): a tap on a notification the service showed; never sent here. */
package com.tencent.android.tpush;

public class XGPushClickedResult {
}
