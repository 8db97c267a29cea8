/* Stand-in for AndPermission 1.1.2 (its alertdialog dependency is not served): the setting dialog only. */
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.Context;

public class AndPermission {
    /** A dialog that sends the user to this app's settings; the result comes back with requestCode. */
    public static SettingDialog defaultSettingDialog(Activity activity, int requestCode) {
        return new SettingDialog(activity, requestCode);
    }

    /** A dialog that sends the user to this app's settings. */
    public static SettingDialog defaultSettingDialog(Context context) {
        return new SettingDialog(context, -1);
    }
}
