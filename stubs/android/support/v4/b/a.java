// Stand-in for the support library's ActivityCompat under its shrunk name; hands on to android.app.Activity.
package android.support.v4.b;

import android.app.Activity;

public class a {

    /** shouldShowRequestPermissionRationale. */
    public static boolean a(Activity activity, String permission) {
        // No API-level check here, unlike ActivityCompat.
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    /** requestPermissions. */
    public static void a(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
