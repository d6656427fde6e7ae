// Stand-in for the support library's Fragment under its shrunk name; hands on to android.app.Fragment.
// The framework's callbacks call the shrunk methods, so subclasses that override those run.
package android.support.v4.b;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class j extends Fragment {

    /**
     * These are final here, unlike the support Fragment, so subclasses override the shrunk methods
     * instead.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    @Override
    public final void onAttach(Activity activity) {
        a(activity);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        a(savedInstanceState);
    }

    @Override
    public final void onResume() {
        o();
    }

    /** onCreateView. */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /** onAttach. */
    public void a(Activity activity) {
        super.onAttach(activity);
    }

    /** onCreate. */
    public void a(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /** setUserVisibleHint. */
    public void d(boolean visible) {
        super.setUserVisibleHint(visible);
    }

    /** onResume. */
    public void o() {
        super.onResume();
    }

    /** setArguments. */
    public void g(Bundle args) {
        setArguments(args);
    }

    /** getArguments. */
    public Bundle g() {
        return getArguments();
    }

    /** getActivity. */
    public Activity h() {
        return getActivity();
    }

    /** getResources. */
    public android.content.res.Resources i() {
        return getResources();
    }

    /** getString. */
    public String a(int resId) {
        return getString(resId);
    }
}
