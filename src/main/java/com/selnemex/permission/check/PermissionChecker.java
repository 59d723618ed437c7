package com.selnemex.permission.check;

import android.content.Context;

public class PermissionChecker {

    private static final Object lock = new Object();

    public static int checkPermission(Context context, String permission) {
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
    }

}
