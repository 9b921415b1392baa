package com.welvitor.homecare.Directionkey;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * The pan/tilt pad: a touch reports onTouchDown, then the side of the pad it is on (top, bottom,
 * left, right) each time that side changes; lifting the finger reports onTouchLeave and onStop.
 * A touch near the centre reports onReset.
 */
public class CloudDirectionLayout extends FrameLayout {

    public interface OnSteerListener {
        void onStop();

        void onTopTouch();

        void onTouchLeave();

        void onReset();

        void onRightTouch();

        void onLeftTouch();

        void onBottomTouch();

        void onTouchDown();
    }

    public OnSteerListener listener;
    public int lastSide = -1;

    public CloudDirectionLayout(Context context) {
        super(context);
    }

    public CloudDirectionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(OnSteerListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastSide = -1;
                listener.onTouchDown();
                steer(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                steer(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastSide = -1;
                listener.onTouchLeave();
                listener.onStop();
                return true;
            default:
                return true;
        }
    }

    /** 0 top, 1 bottom, 2 left, 3 right, 4 centre (a fifth of the smaller side). */
    public void steer(float x, float y) {
        float dx = x - getWidth() / 2f, dy = y - getHeight() / 2f;
        int side;
        if (Math.hypot(dx, dy) < Math.min(getWidth(), getHeight()) / 10f) {
            side = 4;
        } else if (Math.abs(dy) >= Math.abs(dx)) {
            side = dy < 0 ? 0 : 1;
        } else {
            side = dx < 0 ? 2 : 3;
        }
        if (side == lastSide) {
            return;
        }
        lastSide = side;
        switch (side) {
            case 0: listener.onTopTouch(); break;
            case 1: listener.onBottomTouch(); break;
            case 2: listener.onLeftTouch(); break;
            case 3: listener.onRightTouch(); break;
            default: listener.onReset(); break;
        }
    }
}
