/*
 * A ViewFlipper that draws a row of page dots over its children and can pass touches to an
 * optional GestureDetector. dispatchDraw draws the children first and then one 5 px circle for
 * each child at y = 10, spaced 14 px apart, green for the displayed child and gray for the rest.
 * When the detector reports that it handled an event, the flipper also handles that event itself
 * and takes the touch from its children.
 */
package com.welvitor.homecare.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ViewFlipper;

public class ViewFlipperWithIndicator extends ViewFlipper {

    public GestureDetector gestureDetector;

    public final Paint paint = new Paint();

    public ViewFlipperWithIndicator(Context context) {
        super(context);
    }

    public ViewFlipperWithIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        paint.setAntiAlias(true);
        // The row starts half its width left of center: with 3 children in a 300 px view, 150 - 21
        // = 129, which puts the dots at 129, 143 and 157.
        float circleBaseXPosition = getWidth() / 2 - (getChildCount() * 14.0f) / 2;
        canvas.save();

        for (int i = 0; i < getChildCount(); i++) {
            if (i == getDisplayedChild()) {
                paint.setColor(Color.GREEN);
				canvas.drawCircle(circleBaseXPosition, 10, 5, paint);
            } else {
                paint.setColor(Color.GRAY);
				canvas.drawCircle(circleBaseXPosition, 10, 5, paint);
            }

			circleBaseXPosition += 14;
        }
        canvas.restore();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true intercepts the gesture, so its later events go to this view's
        // onTouchEvent and not to the child.
        if (gestureDetector != null && gestureDetector.onTouchEvent(ev)) {
            super.onTouchEvent(ev);
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }


    public void setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

}
