// Stand-in for the support library's FragmentStatePagerAdapter under its shrunk name. It keeps one
// fragment a page, made by a(int) when the page is first shown, in the pager through the fragment manager.
package android.support.v4.b;

import android.app.FragmentTransaction;
import android.view.ViewGroup;

public abstract class s {

    private final o fragmentManager;
    private j[] pages;
    private ViewGroup container;
    private int shown;

    public s(o fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /** getItem. */
    public abstract j a(int position);

    /** getCount. */
    public abstract int b();

    /** getItemPosition: -1 keeps the page's fragment, -2 has it made again. */
    public int a(Object object) {
        return -1;
    }

    /** notifyDataSetChanged: replaces the fragments that a(Object) no longer places. */
    public void c() {
        if (container == null) return;
        FragmentTransaction transaction = fragmentManager.manager.beginTransaction();
        for (int position = 0; position < pages.length; position++) {
            if (pages[position] != null && a(pages[position]) == -2) {
                transaction.remove(pages[position]);
                pages[position] = null;
            }
        }
        transaction.commitNowAllowingStateLoss();
        show(container, shown);
    }

    /** Called by the ViewPager stand-in: shows the page's fragment in the container and hides the others. */
    public void show(ViewGroup container, int position) {
        if (pages == null) pages = new j[b()];
        this.container = container;
        shown = position;
        FragmentTransaction transaction = fragmentManager.manager.beginTransaction();
        // Unlike the real adapter, which removes pages beyond the off-screen limit and saves their
        // state, every fragment made here stays added and is only hidden.
        for (j page : pages) {
            if (page != null && page != pages[position]) transaction.hide(page);
        }
        if (pages[position] == null) {
            pages[position] = a(position);
            transaction.add(container.getId(), pages[position]);
        } else {
            transaction.show(pages[position]);
        }
        transaction.commitNowAllowingStateLoss();
    }
}
