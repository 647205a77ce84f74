/*
 * Checks a set of runtime permissions and either reports at once that all are held or asks the
 * system for just the missing ones.
 */
package com.torsavia.updateappmodule;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    /**
     * 检查多个权限，全部已授予时回调，否则向Activity申请未授予的权限
     */
    public static void checkAndRequestMorePermissions(Context context, String[] permissions, int requestCode,
                                                      PermissionRequestSuccessCallBack callBack) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        // An empty permissions array leaves the list empty, so the callback runs immediately.
        if (denied.isEmpty()) {
            callBack.onHasPermission();
        } else {
            // The context must be an Activity or this cast throws; the callback is not called on
            // this path, so the outcome arrives through the Activity's permission-result handling
            // for requestCode.
            ActivityCompat.requestPermissions((Activity) context, denied.toArray(new String[0]), requestCode);
        }
    }

    public interface PermissionRequestSuccessCallBack {
        void onHasPermission(); // 已拥有全部权限
    }
}
