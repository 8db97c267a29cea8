/*
 * Runtime permission checks that report to one listener. checkPermission collects the requested
 * permissions not yet granted. If every permission is already granted, onSucceed receives the full
 * requested array. Otherwise a headless RequestFragment asks the system for the missing ones, then
 * removes itself and reports onSucceed or onFailed. If no usable FragmentActivity is available, or
 * its state is already saved, the missing permissions are reported as failed at once. The overlay
 * check only reads the current setting.
 */
package com.netease.nim.uikit.support.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 运行时权限检查：已全部授予时直接回调成功；否则向用户申请（需要 FragmentActivity），
 * 结果通过 listener 回报：onSucceed 带已授予的权限，onFailed 带被拒绝的权限。
 */
public class AndPermissionCheck {

    public interface AndPermissionCheckListener {
        void onSucceed(int requestCode, List<String> grantedPermissions);

        void onFailed(int requestCode, List<String> deniedPermissions);
    }

    private static final String FRAGMENT_TAG = "and_permission_check";

    private final AndPermissionCheckListener listener;

    /**
     * The listener may be null, in which case succeed and fail report nothing.
     */
    public AndPermissionCheck(AndPermissionCheckListener listener) {
        this.listener = listener;
    }

    public void checkPermission(Context context, int requestCode, String... permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            // A permission passed twice enters the denied list only once.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED
                    && !denied.contains(permission)) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            // Reports the arguments as given, duplicates included.
            succeed(requestCode, Arrays.asList(permissions));
            return;
        }
        // A context that is not a FragmentActivity, or one that is finishing, cannot host the
        // fragment, so the request fails without asking the user.
        if (!(context instanceof FragmentActivity) || ((FragmentActivity) context).isFinishing()) {
            fail(requestCode, denied);
            return;
        }
        FragmentManager manager = ((FragmentActivity) context).getSupportFragmentManager();
        // Adding a fragment after the state has been saved would throw, so this case also fails at
        // once.
        if (manager.isStateSaved()) {
            fail(requestCode, denied);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.check = this;
        fragment.requestCode = requestCode;
        // Only the permissions that are still missing are requested.
        fragment.permissions = denied.toArray(new String[0]);
        // commitNow runs the add synchronously instead of queueing it.
        manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitNow();
    }

    /**
     * 悬浮窗权限只能在系统设置里打开，这里只检查；未打开时回调 onFailed，由调用方引导去设置
     */
    public void checkSystemAlertWindowPermission(Context context, int requestCode) {
        List<String> permission = Collections.singletonList(Manifest.permission.SYSTEM_ALERT_WINDOW);
        // Below API 23 there is no overlay permission to grant, so the check reports it as
        // granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)) {
            succeed(requestCode, permission);
        } else {
            fail(requestCode, permission);
        }
    }

    private void succeed(int requestCode, List<String> granted) {
        if (listener != null) {
            listener.onSucceed(requestCode, granted);
        }
    }

    private void fail(int requestCode, List<String> denied) {
        if (listener != null) {
            listener.onFailed(requestCode, denied);
        }
    }

    /**
     * 不可见的 fragment，代为申请权限并接收结果，之后移除自己
     */
    public static class RequestFragment extends Fragment {
        /**
         * The three fields are set by checkPermission before the fragment is added and are not
         * saved. An instance recreated by the system therefore has check null.
         */
        AndPermissionCheck check;
        int requestCode;
        String[] permissions;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (check == null) {
                // 由系统重建的实例没有回调对象，直接移除
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            // Masking to the low 16 bits keeps the code within the range requestPermissions
            // accepts; for example, 0x12345 becomes 0x2345. The listener still receives the
            // unmasked requestCode kept in the field.
            requestPermissions(permissions, requestCode & 0xffff);
        }

        @Override
        public void onRequestPermissionsResult(int code, @NonNull String[] names, @NonNull int[] results) {
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            for (int i = 0; i < names.length; i++) {
                // A name with no matching entry in results counts as denied.
                if (i < results.length && results[i] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(names[i]);
                } else {
                    denied.add(names[i]);
                }
            }
            // An empty result, as when the request is interrupted, reports every requested
            // permission as denied.
            if (names.length == 0) {
                denied.addAll(Arrays.asList(permissions));
            }
            // The fragment is removed before reporting. commitAllowingStateLoss avoids an
            // exception if the host's state has been saved in the meantime.
            if (isAdded()) {
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            // An instance without check reports nothing.
            if (check != null) {
                if (denied.isEmpty()) {
                    check.succeed(requestCode, granted);
                } else {
                    check.fail(requestCode, denied);
                }
            }
        }
    }
}
