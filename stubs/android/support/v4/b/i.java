// Stand-in for the support library's DialogFragment under its shrunk name; hands on to android.app.DialogFragment.
package android.support.v4.b;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class i extends DialogFragment {

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    /** onCreateView. */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /** setStyle. */
    public void a(int style, int theme) {
        setStyle(style, theme);
    }

    /** show. */
    public void a(o manager, String tag) {
        // Shows through the framework's fragment manager, not a support one.
        show(manager.manager, tag);
    }
}
