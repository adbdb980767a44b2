/*
 * Wraps the permission check and request; hasPermission passes the running process's own pid and
 * uid, so it reports this application's grant.
 */
package com.fendavel.justeuncalendrier.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

/**
 * Runtime permission check and request. Before Android 6 permissions are granted at install.
 */
public class PermissionUtils {

    public static boolean hasPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The answer comes back in the activity's onRequestPermissionsResult with requestCode.
     */
    public static void requestPermission(Activity activity, String permission, int requestCode) {
        // Below M nothing is requested and onRequestPermissionsResult is never called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(new String[]{permission}, requestCode);
        }
    }
}
