/*
 * Lays its children out side by side as horizontal pages and lets the user swipe between them.
 * onInterceptTouchEvent sees each touch first and takes over the gesture once a horizontal drag
 * passes the touch slop. onTouchEvent then drags the content and, on release, picks the target
 * page from the fling speed or the nearest page. snapToScreen starts a Scroller animation that
 * computeScroll advances frame by frame, and currentScreen records the page the view is settling
 * on. After each snap, a MainRouterFragment set from outside is told the current page.
 */
package com.talletia.smartrouter.Adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.talletia.smartrouter.fragment.MainRouterFragment;
import com.welvitor.homecare.utils.Log.NewLog;

public class ScrollLayout extends ViewGroup {

    public static final String TAG = "ScrollLayout";

    public VelocityTracker velocityTracker;

    public final Scroller scroller;

    public final int initialScreen;

    public float lastMotionX, lastMotionY;

    public static final int TOUCH_STATE_REST = 0;
    public static final int TOUCH_STATE_SCROLLING = 1;

    /**
     * Holds TOUCH_STATE_REST or TOUCH_STATE_SCROLLING. While scrolling, move events are
     * intercepted at once instead of reaching the children.
     */
    public int touchState;
    public int touchSlop;
    /**
     * Fling threshold in pixels per second, since onTouchEvent computes velocity over 1000 ms.
     */
    public static final int SNAP_VELOCITY = 600;
    public int currentScreen;
    public MainRouterFragment mainFragment;

    public ScrollLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialScreen = 0;
        touchState = TOUCH_STATE_REST;
        scroller = new Scroller(context);
        currentScreen = 0;
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public void computeScroll() {
        // Runs on each redraw while an animation is in progress. postInvalidate asks for the next
        // frame until computeScrollOffset reports the scroller done.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    public int getCurScreen() {
        return currentScreen;
    }

    public MainRouterFragment getMainFragment() {
        return mainFragment;
    }

    public float getmLastMotionY() {
        return lastMotionY;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
    	NewLog.debug(TAG, "onInterceptTouchEvent-slop:" + touchSlop);
        final int eAction = ev.getAction();

        if ((eAction == MotionEvent.ACTION_MOVE) && (touchState != TOUCH_STATE_REST)) {
            return true;
        }
        boolean result = false;
        final float x = ev.getX();
        final float y = ev.getY();
        switch (eAction) {
            case MotionEvent.ACTION_DOWN:
                lastMotionX = x;
                setmLastMotionY(y);
                // A down that lands while a snap animation is still running counts as a scroll, so
                // the user can catch the moving page.
                touchState = scroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
                break;
            case MotionEvent.ACTION_MOVE:
                final int xDiff = (int) Math.abs(lastMotionX - x);
                // Only horizontal distance counts. For example, with a slop of 16 px, a finger
                // that has moved 20 px sideways from the down point claims the gesture.
                if (xDiff > touchSlop) {
                    touchState = TOUCH_STATE_SCROLLING;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                touchState = TOUCH_STATE_REST;
                break;
        }

        result = touchState != TOUCH_STATE_REST;

        return result;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
    	NewLog.debug(TAG, "onLayout");
        int childLeft = 0;
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View childView = getChildAt(i);
            if (childView.getVisibility() != View.GONE) {
                final int childWidth = childView.getMeasuredWidth();
                // Visible pages are placed at x = 0, then w0, then w0 + w1 and so on; GONE
                // children take no slot.
                childView.layout(childLeft, 0, childLeft + childWidth, childView.getMeasuredHeight());
                childLeft += childWidth;
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	NewLog.debug(TAG, "onMeasure");
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            // Each child gets this view's own specs, so every page is as wide as this view.
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }
        // Re-aligns the scroll to the current page after a size change; for example, page 2 at
        // width 1080 scrolls to 2160.
        scrollTo(currentScreen * width, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
        	velocityTracker = VelocityTracker.obtain();
        }

        velocityTracker.addMovement(event);

        final int action = event.getAction();
        final float x = event.getX();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
            	NewLog.debug(TAG, "event down!");
            	if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                lastMotionX = x;
                break;

            case MotionEvent.ACTION_MOVE:
                // Content moves opposite to the finger: dragging left by 30 px gives a deltaX of
                // 30 and scrolls the content 30 px to the right.
                final int deltaX = (int) (lastMotionX - x);
                lastMotionX = x;
                scrollBy(deltaX, 0);
                break;

            case MotionEvent.ACTION_UP:
            	NewLog.debug(TAG, "event : up");
            	VelocityTracker tracker = velocityTracker;
                tracker.computeCurrentVelocity(1000);
                final int velocityX = (int) tracker.getXVelocity();
                NewLog.debug(TAG, "velocityX:" + velocityX);
                // A positive velocity means the finger moved right, which reveals the previous
                // page. For example, 900 px/s on page 1 snaps to page 0, while 400 px/s falls
                // through to the nearest-page rule.
                if (velocityX > SNAP_VELOCITY && currentScreen > 0) {
                	NewLog.debug(TAG, "snap left");
                    snapToScreen(currentScreen - 1);
                } else if (velocityX < -SNAP_VELOCITY && currentScreen < getChildCount() - 1) {
                	NewLog.debug(TAG, "snap right");
                    snapToScreen(currentScreen + 1);
                } else {
                    snapToDestination();
                }
                // The tracker is released after each lift and obtained again at the next touch
                // event.
                if (velocityTracker != null) {
                	velocityTracker.recycle();
                	velocityTracker = null;
                }
                touchState = TOUCH_STATE_REST;
                break;

            case MotionEvent.ACTION_CANCEL:
                touchState = TOUCH_STATE_REST;

            default:
                break;
        }

        return true;
    }

    public void setMainFragment(MainRouterFragment mainFragment) {
        this.mainFragment = mainFragment;
    }

    public void setToScreen(int whichScreen) {
    	// Clamps to the valid page range and applies the page at once, with no animation and no
    	// call to the fragment.
    	currentScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        scrollTo(currentScreen * getWidth(), 0);
    }

    public void setmLastMotionY(float mLastMotionY) {
        this.lastMotionY = mLastMotionY;
    }

    public void snapToDestination() {
        final int screenWidth = getWidth();
        // Rounds to the nearest page. At width 1080, scrollX 600 gives (600 + 540) / 1080 = 1,
        // while scrollX 500 gives 1040 / 1080 = 0.
        final int destScreen = (getScrollX() + screenWidth / 2) / screenWidth;
        snapToScreen(destScreen);
    }
    

    public void snapToScreen(int whichScreen) {
    	// Requests out of range clamp to the first or last page.
    	whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
    	
    if (getScrollX() != (whichScreen * getWidth())) {
    	final int delta = whichScreen * getWidth() - getScrollX();
    	// Duration is 2 ms per pixel of travel, so moving from 0 to page 1 at width 1080 takes
    	// 2160 ms.
    	scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
    	currentScreen = whichScreen;
    	invalidate();
    }
    // Runs even when no animation started, so the fragment hears the page on every snap.
    if(mainFragment != null) {
    	mainFragment.setPageCurlImageEnable(currentScreen);
    }
    }

}
