package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.welvitor.homecare.fragment.ZandraListFragment;

/** Hands the host flipper's touches to the list's gesture detector (a vertical fling changes host). */
public class TouchListener implements View.OnTouchListener {
    private final ZandraListFragment fragment;

    public TouchListener(ZandraListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return ZandraListFragment.getGestureDetector(fragment).onTouchEvent(event);
    }
}
