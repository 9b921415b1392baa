/*
 * Passes each touch event first to a ScaleGestureDetector, then handles one-finger drags itself.
 * Pinches call changeSurfaceScale, which clamps the value and tells the listener only when it
 * actually changes. The layout resizes nothing itself, so the listener has to apply the zoom.
 * Drags move every child by translation, but only while the scale is above 1x.
 */
package com.welvitor.homecare.Directionkey;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

import org.videolan.libijk.VideoPlayControl;

/**
 * Frame around the video surface: pinch zooms (1x to 4x, reported to the OnScaleListener as old
 * and new scale with the focus point), a drag moves the zoomed picture. setMarginLeft keeps a
 * left offset the owner places the picture at; Integer.MAX_VALUE means none.
 */
public class MyScaleMgrFrameLayout extends FrameLayout {

    public interface OnScaleListener {
        void onScaleChange(float oldScale, float newScale, float focusX, float focusY);
    }

    /**
     * The upper limit used by changeSurfaceScale; the lower limit is 1.
     */
    public static final float MAX_SCALE = 4.0f;

    public OnScaleListener scaleListener;
    public VideoPlayControl videoPlayControl;
    /**
     * dragging is true from the first move that drags until the finger lifts or the gesture is
     * cancelled.
     */
    public boolean scalable, dragable, dragging;
    /**
     * lastX and lastY hold the pointer's previous position, which each move subtracts to get the
     * drag distance.
     */
    public float scale = 1.0f, visibleWPct = 1.0f, visibleHPct = 1.0f, lastX, lastY;
    public int marginLeft = Integer.MAX_VALUE;
    public final ScaleGestureDetector detector;

    public MyScaleMgrFrameLayout(Context context) {
        this(context, null);
    }

    public MyScaleMgrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The one-argument constructor chains here with null attrs, so the detector is always
        // created.
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                if (scalable) {
                    // getScaleFactor is relative to the previous scale event, so multiplying
                    // builds the total zoom: scale 2 times factor 1.1 gives 2.2.
                    changeSurfaceScale(scale * d.getScaleFactor(), d.getFocusX(), d.getFocusY());
                }
                return true;
            }
        });
    }

    public void setScaleListener(OnScaleListener scaleListener) {
        this.scaleListener = scaleListener;
    }

    public void setVideoPlayControlListener(VideoPlayControl control) {
        this.videoPlayControl = control;
    }

    public void setScalable(boolean scalable) {
        this.scalable = scalable;
    }

    public void setDragable(boolean dragable) {
        this.dragable = dragable;
    }

    public boolean isDragging() {
        return dragging;
    }

    public void setVisibleWPct(float pct) {
        visibleWPct = pct;
    }

    public void setVisibleHPct(float pct) {
        visibleHPct = pct;
    }

    public int getMarginLeft() {
        return marginLeft;
    }

    public void setMarginLeft(int marginLeft) {
        this.marginLeft = marginLeft;
    }

    public float getScale() {
        return scale;
    }

    public void resetScale() {
        // Resetting reports the change with the focus at the centre, and only if the scale was not
        // already 1. Child translations are left as they are.
        changeSurfaceScale(1.0f);
    }

    public void changeSurfaceScale(float newScale) {
        changeSurfaceScale(newScale, getWidth() / 2f, getHeight() / 2f);
    }

    public void changeSurfaceScale(float newScale, float focusX, float focusY) {
        // Out-of-range requests are clamped, e.g. 5 becomes 4 and 0.5 becomes 1. A request of 0.8
        // while at 1 clamps to the same value, so no callback is made.
        newScale = Math.max(1.0f, Math.min(MAX_SCALE, newScale));
        float old = scale;
        scale = newScale;
        if (old != newScale && scaleListener != null) {
            scaleListener.onScaleChange(old, newScale, focusX, focusY);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event, even when scaling is off; in that case onScale just
        // ignores it.
        detector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a single pointer drags, so a pinch never moves the picture. A move from x
                // 100 to 130 adds 30 to every child's translationX.
                if (dragable && scale > 1.0f && event.getPointerCount() == 1) {
                    dragging = true;
                    for (int i = 0; i < getChildCount(); i++) {
                        getChildAt(i).setTranslationX(getChildAt(i).getTranslationX() + event.getX() - lastX);
                        getChildAt(i).setTranslationY(getChildAt(i).getTranslationY() + event.getY() - lastY);
                    }
                }
                // The last position is updated on every move, even without a drag, so the next
                // distance starts from where the finger is now.
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When one of two fingers lifts, tracking switches to the remaining one so the
                // next move does not jump. For example, lifting index 0 keeps index 1.
                int keep = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(keep);
                lastY = event.getY(keep);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                break;
        }
        // Returning true claims the gesture so further moves keep arriving. With both scaling and
        // dragging off, the default handling decides.
        return scalable || dragable || super.onTouchEvent(event);
    }
}
