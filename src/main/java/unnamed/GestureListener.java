package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.welvitor.homecare.fragment.ZandraListFragment;

/** A fling up shows the next host, a fling down the previous one (when there is more than one host). */
public class GestureListener extends GestureDetector.SimpleOnGestureListener {
    private final ZandraListFragment fragment;

    public GestureListener(ZandraListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (ZandraListFragment.getItemViews(fragment).size() < 2 || Math.abs(velocityY) <= Math.abs(velocityX)) {
            return false;
        }
        if (velocityY < 0) {
            ZandraListFragment.showNextHost(fragment);
        } else {
            ZandraListFragment.showPreviousHost(fragment);
        }
        return true;
    }
}
