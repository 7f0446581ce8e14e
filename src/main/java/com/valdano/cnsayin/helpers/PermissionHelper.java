package com.valdano.cnsayin.helpers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple helper class for checking Android M Permissions
 */
public class PermissionHelper {
    /**
     * Check the list of permission in the permissions array
     *
     * @param context app context
     * @param permissions array of permission strings
     * @return true if all permission are granted
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        // Below API 23, or with a null context or array, this reports true without checking
        // anything.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Build array of permissions that are not granted yet
     *
     * @param context app context
     * @param permissions permission strings
     * @return String array of permissions
     */
    public static String[] buildPermissionArray(Context context, String... permissions) {
        List<String> permissionList = new ArrayList<>();

        // Unlike hasPermissions, this has no version or null guard, so a null array throws here.
        for(String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }

        // Returns an empty array when everything is already granted.
        return permissionList.toArray(new String[permissionList.size()]);
    }
}
