// Stand-in for the support library's FragmentManager under its shrunk name; wraps android.app.FragmentManager.
package android.support.v4.b;

import android.app.FragmentManager;

public class o {

    final FragmentManager manager;

    o(FragmentManager manager) {
        this.manager = manager;
    }
}
