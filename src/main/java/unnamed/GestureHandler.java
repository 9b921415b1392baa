package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.welvitor.homecare.view.ZandraControlView;

/** A tap on the mode control: the left wedge is mode 0, the top half-disc 1, the right wedge 2; the control's listener gets it. */
public class GestureHandler extends GestureDetector.SimpleOnGestureListener {
    private final ZandraControlView view;

    public GestureHandler(ZandraControlView view) {
        this.view = view;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        int x = (int) e.getX(), y = (int) e.getY();
        int state = ZandraControlView.hitTestLeft(view, x, y) ? 0 : ZandraControlView.hitTestCenter(view, x, y) ? 1
                : ZandraControlView.hitTestRight(view, x, y) ? 2 : -1;
        if (state < 0 || view.getListener() == null) {
            return false;
        }
        view.getListener().onSelected(state);
        return true;
    }
}
