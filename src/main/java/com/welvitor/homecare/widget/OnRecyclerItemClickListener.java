/*
 * Feeds every touch event of a RecyclerView to a gesture detector driven by
 * ItemTouchHelperGestureListener, which calls the subclass's onHeadClick with the tapped item's
 * layout position and x.
 */
package com.welvitor.homecare.widget;

import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.MotionEvent;

/**
 * RecyclerView给每一个item添加点击事件
 */
public abstract class OnRecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public final RecyclerView recyclerView;
    public final GestureDetectorCompat gestureDetector;

    public OnRecyclerItemClickListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.gestureDetector = new GestureDetectorCompat(recyclerView.getContext(),
                new ItemTouchHelperGestureListener(recyclerView, this));
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // The gesture is fed before deciding, and returning true for touches in the top 40 dp band
        // claims the rest of that gesture, so it reaches onTouchEvent instead of the item views.
        gestureDetector.onTouchEvent(e);
        // 点击坐标在head区域内
        return e.getY() < (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP
                , 40, recyclerView.getContext().getResources().getDisplayMetrics());
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public abstract void onHeadClick(int position, float x);

}
