/* Stand-in for AndPermission 1.1.2 (its alertdialog dependency is not served): the setting dialog only. */
package com.yanzhenjie.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/** A plain AlertDialog; its positive button opens the app's details page in the system settings. */
public class SettingDialog {
    private final Context context;
    private final int requestCode;
    private final AlertDialog.Builder builder;
    private String positiveText = "去设置";
    private String negativeText = "取消";
    private DialogInterface.OnClickListener negativeListener;

    SettingDialog(Context context, int requestCode) {
        this.context = context;
        this.requestCode = requestCode;
        this.builder = new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle("权限申请失败")
                .setMessage("我们需要的一些权限被您拒绝或者系统发生错误申请失败，请您到设置页面手动授权，否则功能无法正常使用！");
    }

    public SettingDialog setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public SettingDialog setTitle(int title) {
        builder.setTitle(title);
        return this;
    }

    public SettingDialog setMessage(String message) {
        builder.setMessage(message);
        return this;
    }

    public SettingDialog setMessage(int message) {
        builder.setMessage(message);
        return this;
    }

    public SettingDialog setPositiveButton(String text) {
        positiveText = text;
        return this;
    }

    public SettingDialog setPositiveButton(int text) {
        positiveText = context.getString(text);
        return this;
    }

    public SettingDialog setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        negativeText = text;
        negativeListener = listener;
        return this;
    }

    public SettingDialog setNegativeButton(int text, DialogInterface.OnClickListener listener) {
        return setNegativeButton(context.getString(text), listener);
    }

    public void show() {
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openSettings();
            }
        });
        builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (negativeListener != null) {
                    negativeListener.onClick(dialog, which);
                }
            }
        });
        builder.show();
    }

    private void openSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        if (context instanceof Activity) {
            if (requestCode >= 0) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent);
            }
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
