// Stand-in for the support library's ViewPager: shows the adapter's page for the current item,
// and moves to the next or previous page on a sideways fling.
package android.support.v4.view;

import android.content.Context;
import android.support.v4.b.s;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends FrameLayout {

    private s adapter;
    private int current = -1;
    private final List<j> listeners = new ArrayList<>();
    private final GestureDetector flings;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        flings = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
                if (Math.abs(velocityX) <= Math.abs(velocityY)) return false;
                // One page per fling; the real pager also scrolls with the finger while dragging.
                setCurrentItem(current + (velocityX < 0 ? 1 : -1));
                return true;
            }
        });
    }

    public void setAdapter(s adapter) {
        this.adapter = adapter;
    }

    /** Pages are shown once the pager is in a window, as the real one waits for its first layout. */
    public void setCurrentItem(int item) {
        if (adapter == null || item < 0 || item >= adapter.b() || item == current) return;
        current = item;
        if (isAttachedToWindow()) adapter.show(this, current);
        for (j listener : listeners) listener.a(item);
    }

    /** addOnPageChangeListener. */
    public void a(j listener) {
        listeners.add(listener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (current >= 0) adapter.show(this, current);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        flings.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /** SimpleOnPageChangeListener. */
    public static class j {

        /** onPageSelected. */
        public void a(int position) {
        }
    }
}
