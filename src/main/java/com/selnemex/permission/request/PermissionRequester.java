package com.selnemex.permission.request;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.selnemex.permission.check.PermissionChecker;

public final class PermissionRequester extends PermissionChecker {

    public static void requestPermissions(final Activity activity, final String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, 123);
        } else {
            if (activity instanceof PermissionCallback) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        final int[] grantResults = new int[permissions.length];
                        final PackageManager pkManager = activity.getPackageManager();
                        final String packageName = activity.getPackageName();
                        final int permissionCount = permissions.length;
                        for (int i = 0; i < permissionCount; i++) {
                            grantResults[i] = pkManager.checkPermission(permissions[i], packageName);
                        }
                    }
                });
            }
        }
    }

    /**
     * Checks if a particular permission has been denied and should show rationale.
     *
     * @param activity   Activity context.
     * @param permission Permission being queried
     * @return returns true if callee should show additional information otherwise false
     */
    public static boolean shouldShowRationale(Activity activity, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return activity.shouldShowRequestPermissionRationale(permission);
        return false;
    }
    public interface PermissionCallback {
    }

}
