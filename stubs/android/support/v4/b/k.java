// Stand-in for the support library's FragmentActivity under its shrunk name; hands on to android.app.Activity.
package android.support.v4.b;

import android.app.Activity;

public class k extends Activity {

    /** getSupportFragmentManager. */
    public o e() {
        // A new wrapper on every call, unlike the one manager per activity.
        return new o(getFragmentManager());
    }
}
