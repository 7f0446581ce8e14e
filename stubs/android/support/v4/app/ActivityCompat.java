/*
 * Stand-in for the runtime-permission members of the support library's ActivityCompat, which the
 * r7 support-v4 served by the registry lacks; this copy comes first on the classpath.
 */
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.os.Process;

public class ActivityCompat {
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // The support library answers the request itself below API 23; this always calls the
        // platform.
        activity.requestPermissions(permissions, requestCode);
    }
}
