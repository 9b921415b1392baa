/*
 * Turns single taps on a RecyclerView into header clicks. It uses a 40 dp band height matching the
 * space RecyclerViewItemDecoration reserves above items: one band for a group head and another for
 * a section title. A tap in that reserved space is mapped to the item below it by probing one or
 * two band heights lower. The item's layout position and the tap's x then go to onHeadClick.
 */
package com.welvitor.homecare.widget;

import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * {@link GestureDetector.SimpleOnGestureListener} implementation for
 * {@link OnRecyclerItemClickListener}.
 */
public class ItemTouchHelperGestureListener extends GestureDetector.SimpleOnGestureListener {

    public final RecyclerView recyclerView;

    public final OnRecyclerItemClickListener itemClickListener;

    public ItemTouchHelperGestureListener(RecyclerView recyclerView,
                                   OnRecyclerItemClickListener callback) {
        this.recyclerView = recyclerView;
        this.itemClickListener = callback;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        final int headHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP
                , 40, recyclerView.getContext().getResources().getDisplayMetrics());
        float y = e.getY();
        // 点击发生在空白区还是head与空白区之间/head上
        if (y < headHeight) {
            if (child == null) {
                View childTemp = recyclerView.findChildViewUnder(e.getX(), e.getY()
                        + headHeight);
                if (childTemp == null) {
                    childTemp = recyclerView.findChildViewUnder(e.getX(), e.getY()
                            + headHeight * 2);
                }
                if (childTemp != null) {
                    int pos = recyclerView.getChildLayoutPosition(childTemp);
                    itemClickListener.onHeadClick(pos, e.getX());
                }
            } else {
                int pos = recyclerView.getChildLayoutPosition(child);
                itemClickListener.onHeadClick(pos, e.getX());
            }
        } else {
            // Only when neither the tap point nor one band below it hits an item does a hit two
            // bands lower count as a header tap.
            if (child != null || recyclerView.findChildViewUnder(e.getX(), e.getY() + headHeight) != null) {
                // 点击落在item上，不处理
            } else {
                View childTemp = recyclerView.findChildViewUnder(e.getX(), e.getY()
                        + headHeight * 2);
                if (childTemp != null) {
                    int pos = recyclerView.getChildLayoutPosition(childTemp);
                    itemClickListener.onHeadClick(pos, e.getX());
                }
            }
        }
        // Returns true whether or not a header was hit.
        return true;
    }

}
