// Stand-in for the support library's ContextCompat under its shrunk name; hands on to android.content.Context.
package android.support.v4.c;

import android.content.Context;

public class a {

    /** checkSelfPermission. */
    public static int a(Context context, String permission) {
        // The API 23 call; ContextCompat also works on earlier levels.
        return context.checkSelfPermission(permission);
    }
}
